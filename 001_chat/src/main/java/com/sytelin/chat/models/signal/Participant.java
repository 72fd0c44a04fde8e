/*
 * Describes one call participant: two identifiers, a presenter flag, four media flags and two
 * state enums. Identity rests on id alone, which both equals and hashCode use. Only id, clientId
 * and presenter can change after construction. The nested Builder supplies defaults, so callers
 * set only the values that differ.
 */
package com.sytelin.chat.models.signal;

import androidx.annotation.NonNull;

import java.util.Objects;

public class Participant {
    /**
     * These three fields are not final and have setters; the remaining fields are final and are
     * fixed by the constructor.
     */
    private String id;
    private String clientId;
    private boolean presenter;
    private final boolean videoEnabled;
    private final boolean muted;
    private final boolean onHold;
    private final boolean screenSharing;
    private final ParticipantState state;
    private final MediaConnectionState mediaConnectionState;

    public Participant(String id, String clientId, boolean presenter, boolean videoEnabled,
                       boolean muted, boolean onHold, boolean screenSharing,
                       ParticipantState state, MediaConnectionState mediaConnectionState) {
        this.id = id;
        this.clientId = clientId;
        this.presenter = presenter;
        this.videoEnabled = videoEnabled;
        this.muted = muted;
        this.onHold = onHold;
        this.screenSharing = screenSharing;
        this.state = state;
        this.mediaConnectionState = mediaConnectionState;
    }

    public String getId() {
        return id;
    }

    /**
     * Changing id also changes which participants this one equals and what its hash code is, so
     * set it before the object goes into a HashSet or is used as a HashMap key.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public boolean isPresenter() {
        return presenter;
    }

    public void setPresenter(boolean presenter) {
        this.presenter = presenter;
    }

    public boolean isVideoEnabled() {
        return videoEnabled;
    }

    public boolean isMuted() {
        return muted;
    }

    public boolean isOnHold() {
        return onHold;
    }

    public boolean isScreenSharing() {
        return screenSharing;
    }

    public ParticipantState getState() {
        return state;
    }

    public MediaConnectionState getMediaConnectionState() {
        return mediaConnectionState;
    }

    @NonNull
    @Override
    public String toString() {
        return "Participant{" +
                "id='" + id + '\'' +
                ", clientId='" + clientId + '\'' +
                ", presenter=" + presenter +
                ", videoEnabled=" + videoEnabled +
                ", muted=" + muted +
                ", onHold=" + onHold +
                ", screenSharing=" + screenSharing +
                ", state=" + state +
                ", mediaConnectionState=" + mediaConnectionState +
                '}';
    }

    /**
     * Two participants are equal when their ids match, even if their flags or states differ. For
     * example, two snapshots of id "a", one muted and one not, compare equal. The getClass check
     * means an instance of a subclass never equals a plain Participant.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Participant that = (Participant) o;
        // Calls equals on this object's id, so id must be non-null here; a null id on the other
        // object simply gives false.
        return id.equals(that.id);
    }

    @Override
    public int hashCode() {
        // Hashes id alone, so equal participants, which share an id, get equal hash codes.
        return Objects.hash(id);
    }

    /**
     * Starts with an empty-string id and clientId, all flags false and both states Idle. Two
     * participants built without setting an id therefore both have id "" and compare equal.
     */
    public static class Builder {
        private String id = "";
        private String clientId = "";
        private boolean presenter;
        private boolean videoEnabled;
        private boolean muted;
        private boolean onHold;
        private boolean screenSharing;
        private ParticipantState state = ParticipantState.Idle;
        private MediaConnectionState mediaConnectionState = MediaConnectionState.Idle;

        public Builder id(String id) {
            this.id = id;
            return this;
        }

        public Builder clientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public Builder setPresenter(boolean presenter) {
            this.presenter = presenter;
            return this;
        }

        public Builder setVideoEnabled(boolean videoEnabled) {
            this.videoEnabled = videoEnabled;
            return this;
        }

        public Builder setMuted(boolean muted) {
            this.muted = muted;
            return this;
        }

        public Builder setOnHold(boolean onHold) {
            this.onHold = onHold;
            return this;
        }

        public Builder screenSharing(boolean screenSharing) {
            this.screenSharing = screenSharing;
            return this;
        }

        public Builder state(ParticipantState state) {
            this.state = state;
            return this;
        }

        public Builder mediaConnectionState(MediaConnectionState mediaConnectionState) {
            this.mediaConnectionState = mediaConnectionState;
            return this;
        }

        /**
         * Passes the builder's current values to the constructor. The builder can be reused, and
         * each call creates a new Participant from the values it holds at that moment.
         */
        public Participant build() {
            return new Participant(id, clientId, presenter, videoEnabled, muted, onHold,
                    screenSharing, state, mediaConnectionState);
        }
    }
}
