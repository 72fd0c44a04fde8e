/*
 * Holds a mute flag and a till value; the Builder converts a duration given in seconds into
 * milliseconds.
 */
package com.sytelin.chat.models.settings;

public class Mute {
    private boolean muted;
    private long till;

    public Mute(boolean muted, long till) {
        this.muted = muted;
        this.till = till;
    }

    public boolean isMuted() {
        return muted;
    }

    public long getTill() {
        return till;
    }

    public static class Builder {
        private boolean muted;
        private long till;

        public Builder setMuted(boolean muted) {
            this.muted = muted;
            return this;
        }

        /**
         * Multiplies by 1000, so 3600 seconds gives 3,600,000; the public constructor, by
         * contrast, stores till unchanged.
         */
        public Builder setDuration(long sec) {
            this.till = sec * 1000L;
            return this;
        }

        public Mute build() {
            return new Mute(muted, till);
        }

    }
}
