/*
 * Read-only holder for a mute flag, a mute expiry timestamp and an upload size limit, all fixed at
 * construction.
 */
package com.sytelin.chat.models.settings;

import java.util.Date;

public class Settings {
    private boolean muted;
    private long muteTimestamp;
    private long uploadSizeLimit;

    public boolean getMuted() {
        return muted;
    }

    /**
     * Reads muteTimestamp as milliseconds since the epoch and builds a new Date on each call, so
     * zero gives the epoch itself.
     */
    public Date getExpireDate() {
        return new Date(muteTimestamp);
    }

    public long getUploadSizeLimit() {
        return uploadSizeLimit;
    }

    public Settings(boolean isMuted, long muteTimestamp, long uploadSizeLimit) {
        this.muted = isMuted;
        this.muteTimestamp = muteTimestamp;
        this.uploadSizeLimit = uploadSizeLimit;
    }
}
