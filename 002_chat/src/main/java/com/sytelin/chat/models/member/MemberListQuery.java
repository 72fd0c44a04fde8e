/*
 * Pages through the members of one channel using a chosen filter, sort key and direction. The
 * Builder's enum choices are stored as ordinals, and the getters turn them back into enums through
 * values(). loadNext hands this query to ClientWrapper.getMembers. Its callback moves the offset
 * past the members returned and then recomputes hasNext from the page total. isLoading is true
 * from the call until just before the result or error reaches the caller.
 */
package com.sytelin.chat.models.member;

import android.util.Log;

import com.sytelin.chat.ClientWrapper;
import com.sytelin.chat.callback.VMembersCallback;
import com.sytelin.chat.models.Status;
import com.sytelin.chat.models.channel.ChannelsPage;
import com.sytelin.chat.sytelin_callbacks.MembersCallback;

import java.util.Arrays;

public class MemberListQuery {

    public enum MemberListQueryType {
        MemberListQueryTypeAll,
        MemberListQueryTypePrivileged
    }

    public enum QueryOrderType {
        ListQueryOrderAscending,
        ListQueryOrderDescending
    }

    public enum MemberListOrder {
        MemberListQueryOrderKeyUserName,
        MemberListQueryOrderKeyFirstName,
        MemberListQueryOrderKeyLastName;
    }

    private static final String TAG = MemberListQuery.class.getSimpleName();

    private int position = 0;
    private int totalCount;

    private int limit;

    private boolean hasNext = true;
    private boolean isLoading;
    private ChannelsPage membersPage;
    /**
     * These are held as ordinals, so each getter maps the value back through values(); for
     * example, orderType 1 gives ListQueryOrderDescending.
     */
    private final int queryType;
    private final int orderType;
    private final int orderKey;
    private final long channelId;

    public static class Builder {
        /**
         * Defaults are all members, sorted by user name in ascending order, limit 10 and offset 0.
         */
        private MemberListQueryType queryType = MemberListQueryType.MemberListQueryTypeAll;
        private QueryOrderType orderType = QueryOrderType.ListQueryOrderAscending;
        private MemberListOrder order = MemberListOrder.MemberListQueryOrderKeyUserName;
        private int limit = 10;
        private int position = 0;
        private long channelId;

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

        public Builder type(MemberListQueryType queryType) {
            this.queryType = queryType;
            return this;
        }

        public Builder order(MemberListOrder order) {
            this.order = order;
            return this;
        }

        public Builder orderType(QueryOrderType orderType) {
            this.orderType = orderType;
            return this;
        }

        public MemberListQuery build() {
            return new MemberListQuery(this);
        }
    }

    /**
     * Passing null to type, order or orderType makes ordinal() throw a NullPointerException here.
     */
    private MemberListQuery(Builder builder) {
        this.queryType = builder.queryType.ordinal();
        this.orderType = builder.orderType.ordinal();
        this.orderKey = builder.order.ordinal();
        this.channelId = builder.channelId;
        this.limit = builder.limit;
        this.position = builder.position;
    }

    /**
     * Each call starts a new request from the current offset, so callers can check loading() and
     * hasNext() first so that pages do not overlap.
     */
    public void loadNext(final MembersCallback membersCallback) {
        Log.i(TAG, "loadNext: channel members query started");
        isLoading = true;

        ClientWrapper.getMembers(this, new VMembersCallback() {
            @Override
            public void onResult(Member[] members, ChannelsPage page, Status status) {
                // A null status makes getError throw, and the catch ignores that, so the response
                // is then treated as a success.
                try {
                    if (status.getError() != null) {
                        isLoading = false;
                        membersCallback.onError(status.getError());
                        Log.e(TAG, "onResult: ", status.getError());
                        return;
                    }
                } catch (NullPointerException ignored) {
                }

                // A null array reports null to the caller and leaves the offset, total and hasNext
                // unchanged.
                if (members == null) {
                    isLoading = false;
                    membersCallback.onResult(null);
                } else {
                    // The offset moves past this page before the total is compared; for example,
                    // 20 members received at offset 15 give offset 35.
                    position += members.length;
                    updateMembersPage(page);
                    Log.i(TAG, "onResult: " + Arrays.asList(members).toString());
                    isLoading = false;
                    // Arrays.asList gives a fixed-size list backed by the array the client
                    // returned.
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

    public boolean loading() {
        return isLoading;
    }

    public MemberListQueryType getQueryType() {
        return MemberListQueryType.values()[queryType];
    }

    public QueryOrderType getOrderType() {
        return QueryOrderType.values()[orderType];
    }

    public MemberListOrder getOrderKey() {
        return MemberListOrder.values()[orderKey];
    }

    public long getChannelId() {
        return channelId;
    }

    /**
     * Returns the running position, which loadNext advances after each page.
     */
    public int getOffset() {
        return position;
    }

    public int getTotalCount() {
        return totalCount;
    }


    /**
     * position already points past the members returned, so hasNext holds while position <
     * totalCount. For example, position 35 and totalCount 45 give 35 < 45, so it is true.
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
     * Resets the cursor, and once a page has arrived it also writes fromIndex into that page and
     * recomputes hasNext, so offset 0 with totalCount 45 makes hasNext true again.
     */
    public void setOffset(int position) {
        this.position = position;
        if (this.membersPage != null) {
            this.membersPage.fromIndex = position;
            updateMembersPage(this.membersPage);
        }
    }
}
