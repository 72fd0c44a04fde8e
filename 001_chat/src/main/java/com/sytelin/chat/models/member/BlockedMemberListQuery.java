/*
 * Pages through a channel's blocked members. A Builder fixes the channel and sets the page size
 * and starting offset. Each loadNext call passes this query to
 * ClientWrapper.getBlockedChannelMembers and gets a callback. On success, the callback advances
 * position by the number of members returned and records the server page and total count, which
 * sets hasNext. setOffset moves the cursor later and, once a page is known, recomputes hasNext
 * from it. loadNext does not check hasNext or loading, so callers must check them before each
 * call.
 */
package com.sytelin.chat.models.member;

import android.util.Log;

import com.sytelin.chat.callback.VMembersCallback;
import com.sytelin.chat.models.Status;
import com.sytelin.chat.models.channel.ChannelsPage;
import com.sytelin.chat.sytelin_callbacks.MembersCallback;
import com.sytelin.chat.wrapper.ClientWrapper;

import java.util.Arrays;

public class BlockedMemberListQuery {
    private static final String TAG = BlockedMemberListQuery.class.getSimpleName();
    /**
     * Last page returned by the server; null until the first successful load, and setOffset only
     * touches it once set.
     */
    private ChannelsPage membersPage;
    private int limit;
    private final long channelId;
    /**
     * Offset of the next member to fetch; each successful page adds its member count.
     */
    private int position = 0;
    private int totalCount;
    /**
     * Starts true so the first loadNext can run before any totalCount is known.
     */
    private boolean hasNext = true;
    /**
     * True from the start of loadNext until its callback finishes handling any reply.
     */
    private boolean loading;

    public enum MemberListQueryType {
        MemberListQueryTypeAll,
        MemberListQueryTypePrivileged
    }

    public enum QueryOrderType {
        ListQueryOrderChronological,
        ListQueryOrderAscending,
        ListQueryOrderDescending
    }

    public enum MemberListOrder {
        MemberListQueryOrderKeyUserName,
        MemberListQueryOrderKeyFirstName,
        MemberListQueryOrderKeyLastName
    }

    private BlockedMemberListQuery(Builder builder) {
        this.channelId = builder.channelId;
        this.limit = builder.limit;
        this.position = builder.position;
    }

    public static class Builder {
        /**
         * Default page size of 10 when limit() is not called.
         */
        private int limit = 10;
        private int position = 0;
        private final long channelId;

        public Builder(long groupChannelId) {
            this.channelId = groupChannelId;
        }

        public Builder limit(int val) {
            this.limit = val;
            return this;
        }

        public Builder offset(int val) {
            this.position = val;
            return this;
        }

        public BlockedMemberListQuery build() {
            return new BlockedMemberListQuery(this);
        }
    }

    /**
     * Issues one request with the current limit and position; a second call made while one is in
     * flight is not blocked here.
     */
    public void loadNext(MembersCallback membersCallback) {
        Log.i(TAG, "loadNext: channel members query started");
        loading = true;

        ClientWrapper.getBlockedChannelMembers(this,
                new VMembersCallback() {
                    @Override
                    public void onResult(Member[] data, ChannelsPage updatedMembersPage, Status status) {
                        // A null status throws inside this try, and the exception is swallowed, so
                        // processing continues as if there were no error.
                        try {
                            if (status.getError() != null) {
                                loading = false;
                                membersCallback.onError(status.getError());
                                Log.e(TAG, "onResult: ", status.getError());
                                return;
                            }
                        } catch (NullPointerException ignored) {
                        }

                        // A null page leaves position, totalCount and hasNext unchanged and
                        // reports a null list.
                        if (data == null) {
                            loading = false;
                            membersCallback.onResult(null);
                            return;
                        }

                        // Example: position 10, 10 members returned and totalCount 25 give
                        // position 20 and hasNext true; a following page of 5 gives 25 and hasNext
                        // false.
                        position += data.length;
                        updateMembersPage(updatedMembersPage);
                        // Cleared before the callback runs, so the callback can call loadNext
                        // again right away.
                        loading = false;

                        Log.i(TAG, "onResult: " + Arrays.asList(data).toString());
                        membersCallback.onResult(Arrays.asList(data));
                    }
                });

    }

    public boolean hasNext() {
        return hasNext;
    }

    public int getLimit() {
        return limit;
    }

    public long getChannelId() {
        return channelId;
    }

    public int getPosition() {
        return position;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public boolean loading() {
        return loading;
    }

    /**
     * updatedMembersPage must be non-null. position already points past the members returned, so
     * more remain while it is below totalCount.
     */
    private void updateMembersPage(ChannelsPage updatedMembersPage) {
        membersPage = updatedMembersPage;
        totalCount = updatedMembersPage.totalCount;

        hasNext = position < totalCount;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    /**
     * Example: with totalCount 25 and a stored page, setOffset(0) sets the page's fromIndex to 0
     * and hasNext to true; before the first load only position changes.
     */
    public void setOffset(int position) {
        this.position = position;
        if (membersPage != null) {
            membersPage.fromIndex = position;
            updateMembersPage(membersPage);
        }
    }
}
