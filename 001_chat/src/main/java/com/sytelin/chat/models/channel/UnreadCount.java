/*
 * Holds six unread figures set in one constructor call and returns each through its own getter;
 * nothing here computes, checks or combines them.
 */
package com.sytelin.chat.models.channel;

public class UnreadCount {
    /**
     * The fields are package-private and not final, so other classes in this package can change
     * them after construction, and the getters return whatever value is current.
     */
    long unreadMessageCount;
    long unreadMentionCount;
    long unreadReactionCount;
    boolean markedAsUnread;
    long totalUnreadMessagesCount;
    long totalUnreadChannelCount;

    /**
     * The boolean comes fourth among five long values, so callers must keep this argument order
     * exactly.
     */
    public UnreadCount(long unreadMessageCount, long unreadMentionCount, long unreadReactionCount, boolean markedAsUnread, long totalUnreadMessagesCount, long totalUnreadChannelCount) {
        this.unreadMessageCount = unreadMessageCount;
        this.unreadMentionCount = unreadMentionCount;
        this.unreadReactionCount = unreadReactionCount;
        this.markedAsUnread = markedAsUnread;
        this.totalUnreadMessagesCount = totalUnreadMessagesCount;
        this.totalUnreadChannelCount = totalUnreadChannelCount;
    }

    public long getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public long getUnreadMentionCount() {
        return unreadMentionCount;
    }

    public long getUnreadReactionCount() {
        return unreadReactionCount;
    }

    public boolean isMarkedAsUnread() {
        return markedAsUnread;
    }

    public long getTotalUnreadMessagesCount() {
        return totalUnreadMessagesCount;
    }

    public long getTotalUnreadChannelCount() {
        return totalUnreadChannelCount;
    }
}
