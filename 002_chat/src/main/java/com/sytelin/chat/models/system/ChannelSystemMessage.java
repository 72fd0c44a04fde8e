/*
 * System message tied to one channel that adds a timestamp and three unread counters to the
 * inherited id. The constructor sets every value once. channelId and the two total counters are
 * public, while timestamp and unreadCount stay package-visible.
 */
package com.sytelin.chat.models.system;

public class ChannelSystemMessage extends SystemMessage {
    public long channelId = 0;
    long timestamp = 0;
    long unreadCount = 0;
    public long totalUnreadCount = 0;
    public long unreadChannelCount = 0;

    public ChannelSystemMessage(long id,
                                long channelId,
                                long timestamp,
                                long unreadCount,
                                long totalUnreadCount,
                                long unreadChannelCount) {
        super(id);
        this.channelId = channelId;
        this.timestamp = timestamp;
        this.unreadCount = unreadCount;
        this.totalUnreadCount = totalUnreadCount;
        this.unreadChannelCount = unreadChannelCount;
    }
}
