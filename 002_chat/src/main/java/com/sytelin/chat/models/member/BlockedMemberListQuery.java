/*
 * Pages through the blocked members of one channel. A Builder fixes the channel id and sets the
 * page size and start offset. loadNext then hands this query, whose limit, position and channel id
 * are exposed through getters, to ClientWrapper.getBlockedChannelMembers. Its callback moves
 * position past the members returned and recomputes hasNext from the page total. The loading flag
 * is raised when a request starts and is cleared on every result path before the caller's callback
 * runs.
 */
package com.sytelin.chat.models.member;

import android.util.Log;

import com.sytelin.chat.ClientWrapper;
import com.sytelin.chat.callback.VMembersCallback;
import com.sytelin.chat.models.Status;
import com.sytelin.chat.models.channel.ChannelsPage;
import com.sytelin.chat.sytelin_callbacks.MembersCallback;

import java.util.Arrays;

/**
 * The BlockedMemberListQuery Class. can run member list queries.</p>
 *
 */
public class BlockedMemberListQuery {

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
        MemberListQueryOrderKeyLastName;
    }

    private static final String TAG = BlockedMemberListQuery.class.getSimpleName();

    private int position = 0;
    private int totalCount;

    private int limit;

    private boolean hasNext = true;
    private boolean loading;
    private ChannelsPage membersPage;
    private final long channelId;

    /**
     * Defaults to a page size of 10 starting at offset 0, and the channel id is fixed when the
     * Builder is created.
     */
    public static class Builder {

        private int limit = 10;
        private int position = 0;
        private final long channelId;

        public Builder(long id) {
            this.channelId = id;
        }

        public Builder limit(int limit) {
            this.limit = limit;
            return this;
        }

        public Builder offset(int position) {
            this.position = position;
            return this;
        }

        public BlockedMemberListQuery build() {
            return new BlockedMemberListQuery(this);
        }
    }

    private BlockedMemberListQuery(Builder builder) {
        this.channelId = builder.channelId;
        this.limit = builder.limit;
        this.position = builder.position;
    }

    /**
     * Each call starts a new request from the current position, so callers can check loading() and
     * hasNext() first to avoid fetching a page twice.
     */
    public void loadNext(final MembersCallback membersCallback) {
        Log.i(TAG, "loadNext: channel members query started");
        loading = true;

        ClientWrapper.getBlockedChannelMembers(this, new VMembersCallback() {
            @Override
            public void onResult(Member[] members, ChannelsPage page, Status status) {
                // A null status makes getError throw, and the catch ignores that, so the response
                // is then handled as a success.
                try {
                    if (status.getError() != null) {
                        loading = false;
                        membersCallback.onError(status.getError());
                        Log.e(TAG, "onResult: ", status.getError());
                        return;
                    }
                } catch (NullPointerException ignored) {
                }

                // A null array reports a null list and leaves position, totalCount and hasNext as
                // they were.
                if (members == null) {
                    loading = false;
                    membersCallback.onResult(null);
                } else {
                    // Position advances before updateMembersPage so that hasNext compares the new
                    // position with the total; for example, 10 members received at position 0 give
                    // position 10.
                    position += members.length;
                    updateMembersPage(page);
                    loading = false;
                    Log.i(TAG, "onResult: " + Arrays.asList(members).toString());
                    // Arrays.asList wraps the array as a fixed-size list, so the callback cannot
                    // add or remove members.
                    membersCallback.onResult(Arrays.asList(members));
                }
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
     * position already points past the members returned, so hasNext holds while position <
     * totalCount. For example, position 10 and totalCount 15 give 10 < 15, so it is true.
     */
    private void updateMembersPage(ChannelsPage membersPage) {
        this.membersPage = membersPage;
        totalCount = membersPage.totalCount;
        hasNext = position < totalCount;
    }


    public void setLimit(int limit) {
        this.limit = limit;
    }

    /**
     * Moves the cursor, and once a page has been received it writes the offset into that page and
     * recomputes hasNext; for example, offset 15 with totalCount 15 makes hasNext false.
     */
    public void setOffset(int position) {
        this.position = position;
        if (this.membersPage != null) {
            this.membersPage.fromIndex = position;
            updateMembersPage(this.membersPage);
        }
    }
}
