/*
 * Plain holder for the paging totals of one channel-list reply. ChannelListQuery copies the counts
 * into its own fields and rewrites fromIndex when its offset is set.
 */
package com.sytelin.chat.models.channel;

public class ChannelsPage {
    public int fromIndex = 0;

    //频道总数
    public int totalCount = 0;

    //全部未读消息的数量
    public int totalUnread = 0;

    //有未读消息的频道数
    public int unreadChannelCount = 0;

    public ChannelsPage(int offset, int totalCount, int totalUnreadMessageCount, int uniqueChannelUnreadCount) {
        this.fromIndex = offset;
        this.totalCount = totalCount;
        this.totalUnread = totalUnreadMessageCount;
        this.unreadChannelCount = uniqueChannelUnreadCount;
    }
}
