/*
 * Holds a named marker placed on a set of message ids in one channel at one time.
 */
package com.sytelin.chat.models.message;

import java.util.ArrayList;
import java.util.List;

public class MessageListMarker {
    long[] messageIds;
    long channelId = 0;
    String name;
    long createdAt;

    public MessageListMarker(long[] messageIds, long channelId, String name, long createdAt) {
        this.messageIds = messageIds;
        this.channelId = channelId;
        this.name = name;
        this.createdAt = createdAt;
    }

    /**
     * Copies the primitive ids into a new boxed list on each call, so edits to the returned list
     * never reach the stored array.
     */
    public List<Long> getMessageIds() {
        List<Long> ids = new ArrayList<>();
        for (long id : messageIds) {
            ids.add(id);
        }
        return ids;
    }

    public long getChannelId() {
        return channelId;
    }

    public String getName() {
        return name;
    }

    public long getCreatedAt() {
        return createdAt;
    }
}
