/*
 * Holds three unread counts as package-private fields set once by the constructor; nothing here
 * derives one from another.
 */
package com.sytelin.chat.models.channel;

public class UnreadCount {
    long unreadCount;
    long totalUnreadMessagesCount;
    long totalUnreadChannelCount;

    public UnreadCount(long unreadCount, long totalUnreadMessagesCount, long totalUnreadChannelCount) {
        this.unreadCount = unreadCount;
        this.totalUnreadMessagesCount = totalUnreadMessagesCount;
        this.totalUnreadChannelCount = totalUnreadChannelCount;
    }
}
