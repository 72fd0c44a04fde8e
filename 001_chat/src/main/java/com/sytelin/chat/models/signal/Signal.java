/*
 * Models one signaling message: an event, the call, session, sender and recipient it concerns, and
 * payloads such as calls, participants, an SDP string, ICE data, metadata, TURN servers and an
 * error. The constructor is private, and the nested Builder assembles instances. The Builder keeps
 * lists and turns them into arrays in build(), and the getters turn those arrays back into lists.
 * Fields are not final because build() fills the array fields after the constructor has run.
 */
package com.sytelin.chat.models.signal;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class Signal implements Serializable {
    private SignalEvent event;
    private String callId;
    private String sessionId;
    private MediaFlow mediaFlow;
    private String from;
    private String to;
    private CallData[] calls;
    private Participant[] participants;
    private String sdp;
    private Ice ice;
    private Map<String, String> metadata;
    private TurnServer[] turnServers;
    private SignalError error;

    /**
     * Takes each value as given. build() passes null for the three array parameters and assigns
     * them right afterwards.
     */
    private Signal(SignalEvent event, String callId, String sessionId, MediaFlow mediaFlow,
                   String from, String to, CallData[] calls, Participant[] participants,
                   String sdp, Ice ice, Map<String, String> metadata,
                   TurnServer[] turnServers, SignalError error) {
        this.event = event;
        this.callId = callId;
        this.sessionId = sessionId;
        this.mediaFlow = mediaFlow;
        this.from = from;
        this.to = to;
        this.calls = calls;
        this.participants = participants;
        this.sdp = sdp;
        this.ice = ice;
        this.metadata = metadata;
        this.turnServers = turnServers;
        this.error = error;
    }

    public SignalEvent getEvent() {
        return event;
    }

    public String getCallId() {
        return callId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public MediaFlow getMediaFlow() {
        return mediaFlow;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    /**
     * A non-null array comes back as a fixed-size view backed by it, so set changes this Signal
     * while add or remove throw. A null array gives a new, empty ArrayList on each call.
     */
    public List<CallData> getCalls() {
        return calls != null ? Arrays.asList(calls) : new ArrayList<>();
    }

    /**
     * Same array-to-list conversion as getCalls.
     */
    public List<Participant> getParticipants() {
        return participants != null ? Arrays.asList(participants) : new ArrayList<>();
    }

    public String getSdp() {
        return sdp;
    }

    public Ice getIce() {
        return ice;
    }

    /**
     * Returns the stored map itself, which is null unless setMetadata was given a map, because the
     * Builder has no metadata default.
     */
    public Map<String, String> getMetadata() {
        return metadata;
    }

    /**
     * Same array-to-list conversion as getCalls.
     */
    public List<TurnServer> getTurnServers() {
        return turnServers != null ? Arrays.asList(turnServers) : new ArrayList<>();
    }

    public SignalError getError() {
        return error;
    }

    @NonNull
    @Override
    public String toString() {
        return "Signal{" +
                "event=" + event +
                ", callId='" + callId + '\'' +
                ", sessionId='" + sessionId + '\'' +
                ", mediaFlow=" + mediaFlow +
                ", from='" + from + '\'' +
                ", to='" + to + '\'' +
                ", calls=" + Arrays.toString(calls) +
                ", participants=" + Arrays.toString(participants) +
                ", sdp='" + sdp + '\'' +
                ", ice=" + ice +
                ", metadata=" + metadata +
                ", turnServers=" + Arrays.toString(turnServers) +
                ", error=" + error +
                '}';
    }

    /**
     * Defaults: empty strings for callId, sessionId, from, to and sdp, empty lists, and an Ice
     * from a default Ice.Builder, while event, mediaFlow, metadata and error stay null. A Signal
     * built after only setEvent therefore has empty rather than null strings and lists.
     */
    public static class Builder {
        private SignalEvent event;
        private String callId = "";
        private String sessionId = "";
        private MediaFlow mediaFlow;
        private String from = "";
        private String to = "";
        private List<CallData> calls = new ArrayList<>();
        private List<Participant> participants = new ArrayList<>();
        private String sdp = "";
        private Ice ice = new Ice.Builder().build();
        private Map<String, String> metadata;
        private List<TurnServer> turnServers = new ArrayList<>();
        private SignalError error;

        public Builder setEvent(SignalEvent event) {
            this.event = event;
            return this;
        }

        public Builder setCallId(String callId) {
            this.callId = callId;
            return this;
        }

        public Builder setSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public Builder setMediaFlow(MediaFlow mediaFlow) {
            this.mediaFlow = mediaFlow;
            return this;
        }

        public Builder setFrom(String from) {
            this.from = from;
            return this;
        }

        public Builder setTo(String to) {
            this.to = to;
            return this;
        }

        /**
         * Keeps the list reference without copying, and its contents are read only when build()
         * runs. Passing null leaves the built Signal with a null array, which getCalls reports as
         * an empty list.
         */
        public Builder setCalls(List<CallData> calls) {
            this.calls = calls;
            return this;
        }

        public Builder setParticipants(List<Participant> participants) {
            this.participants = participants;
            return this;
        }

        public Builder setSdp(String sdp) {
            this.sdp = sdp;
            return this;
        }

        public Builder setIce(Ice ice) {
            this.ice = ice;
            return this;
        }

        public Builder setMetadata(Map<String, String> metadata) {
            this.metadata = metadata;
            return this;
        }

        public Builder setTurnServers(List<TurnServer> turnServers) {
            this.turnServers = turnServers;
            return this;
        }

        public Builder setError(SignalError error) {
            this.error = error;
            return this;
        }

        /**
         * Each non-null list is copied into an array with toArray, so edits made to a list after
         * build() don't reach the Signal. A list of two participants becomes a length-2 array, and
         * an empty list becomes a length-0 one.
         */
        public Signal build() {
            final Signal signal = new Signal(event, callId, sessionId, mediaFlow, from, to,
                    null, null, sdp, ice,
                    metadata, null, error);

            if (calls != null)
                signal.calls = calls.toArray(new CallData[0]);

            if (participants != null)
                signal.participants = participants.toArray(new Participant[0]);

            if (turnServers != null)
                signal.turnServers = turnServers.toArray(new TurnServer[0]);

            return signal;
        }
    }
}
