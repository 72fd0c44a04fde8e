/*
 * Holds one page's paging counters and a next-page token in public mutable fields;
 * HiddenChannelListQuery reads totalCount and overwrites fromIndex in place.
 */
package com.sytelin.chat.models.channel;

public class ChannelsPage {
    public int fromIndex;
    public int totalCount;
    public int totalUnread;
    public int unreadChannelCount;
    public String nextToken;


    public ChannelsPage(int fromIndex, int totalCount, int totalUnread, int unreadChannelCount, String nextToken) {
        this.fromIndex = fromIndex;
        this.totalCount = totalCount;
        this.totalUnread = totalUnread;
        this.unreadChannelCount = unreadChannelCount;
        this.nextToken = nextToken;
    }
}
