/*
 * Holds one call's description as a Serializable value: identifiers, the media flow, the creator,
 * string metadata and a participant array. Every field is final and set once by the constructor.
 * The getters return the stored objects, and the participant array is returned as a list.
 */
package com.sytelin.chat.models.signal;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class CallData implements Serializable {
    private final String id;
    private final String sessionId;
    private final MediaFlow mediaFlow;
    private final String createdBy;
    private final Map<String, String> metadata;
    private final Participant[] participants;

    /**
     * Stores each argument as given, with no copying or null checks, so the metadata map and the
     * participant array stay shared with whoever passed them in.
     */
    private CallData(String id, String sessionId, MediaFlow mediaFlow, String createdBy,
                     Map<String, String> metadata, Participant[] participants) {
        this.id = id;
        this.sessionId = sessionId;
        this.mediaFlow = mediaFlow;
        this.createdBy = createdBy;
        this.metadata = metadata;
        this.participants = participants;
    }

    public String getId() {
        return id;
    }

    public String getSessionId() {
        return sessionId;
    }

    public MediaFlow getMediaFlow() {
        return mediaFlow;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public Map<String, String> getMetadata() {
        return metadata;
    }

    /**
     * A non-null array comes back as a fixed-size Arrays.asList view: set writes through to the
     * array, while add or remove throw. A null array yields a new, detached, empty ArrayList
     * instead.
     */
    public List<Participant> getParticipants() {
        return participants != null ? Arrays.asList(participants) : new ArrayList<>();
    }

    @NonNull
    @Override
    public String toString() {
        return "CallData{" +
                "id='" + id + '\'' +
                ", sessionId='" + sessionId + '\'' +
                ", mediaFlow=" + mediaFlow +
                ", createdBy='" + createdBy + '\'' +
                ", metadata=" + metadata +
                ", participants=" + Arrays.toString(participants) +
                '}';
    }
}
