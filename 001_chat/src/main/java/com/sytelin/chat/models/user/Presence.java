/*
 * Holds a user's presence as a state, a status string and a last-active long, exposed through
 * getters and marked Serializable. It can be constructed directly or through the Builder, which
 * supplies defaults for any field left unset.
 */
package com.sytelin.chat.models.user;

import androidx.annotation.NonNull;

import java.io.Serializable;

public class Presence implements Serializable {

    PresenceState state;
    String status;
    /**
     * Stored exactly as given, with no conversion; the Builder's default is 0 when no time is set.
     */
    long lastActiveAt;

    public Presence(PresenceState state, String status, long lastActiveAt) {
        this.state = state;
        this.status = status;
        this.lastActiveAt = lastActiveAt;
    }

    public PresenceState getState() {
        return state;
    }

    public String getStatus() {
        return status;
    }

    public long getLastActiveAt() {
        return lastActiveAt;
    }

    @NonNull
    @Override
    public String toString() {
        return "Presence{" +
                "state=" + state +
                ", status='" + status + '\'' +
                ", lastActiveAt=" + lastActiveAt +
                '}';
    }

    public static class Builder {

        /**
         * With nothing set, the Builder yields state Offline, an empty status and lastActiveAt 0,
         * so build never passes a null state or status unless one is set explicitly.
         */
        private PresenceState state = PresenceState.Offline;
        private String status = "";
        private long lastActiveAt = 0;

        public Builder setState(PresenceState state) {
            this.state = state;
            return this;
        }

        public Builder setStatus(String status) {
            this.status = status;
            return this;
        }

        public Builder setLastActiveAt(long lastActiveAt) {
            this.lastActiveAt = lastActiveAt;
            return this;
        }

        public Presence build() {
            return new Presence(state, status, lastActiveAt);
        }
    }
}
