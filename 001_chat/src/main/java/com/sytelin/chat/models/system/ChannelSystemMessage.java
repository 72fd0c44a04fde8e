/*
 * Extends a SystemMessage with a channel id, a timestamp and an UnreadCount, and passes the
 * message id to the parent constructor.
 */
package com.sytelin.chat.models.system;

import com.sytelin.chat.models.channel.UnreadCount;

public class ChannelSystemMessage extends SystemMessage {
    /**
     * channelId is public and can be reassigned, while timestamp and unreads are package-private
     * and are read outside the package through the getters.
     */
    public long channelId;
    long timestamp;
    UnreadCount unreads;

    public ChannelSystemMessage(long id, long channelId, long timestamp, UnreadCount unreads) {
        super(id);
        this.channelId = channelId;
        this.timestamp = timestamp;
        this.unreads = unreads;
    }

    public long getChannelId() {
        return channelId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public UnreadCount getUnreads() {
        return unreads;
    }
}
