/*
 * Pages through a channel's members with filter and sort options. A Builder collects the member
 * type, sort key, ascending or descending order, role filter, page size and starting offset. The
 * enums are stored as ordinals and turned back into enums by the getters. Each loadNext call hands
 * this query to ClientWrapper.getMembers; the callback advances position by the members returned,
 * stores the server page and its total count, and sets hasNext from them. setOffset repositions
 * the cursor and recomputes hasNext once a page is held. loadNext itself does not check hasNext or
 * loading.
 */
package com.sytelin.chat.models.member;

import android.util.Log;

import com.sytelin.chat.callback.VMembersCallback;
import com.sytelin.chat.models.Status;
import com.sytelin.chat.models.channel.ChannelsPage;
import com.sytelin.chat.sytelin_callbacks.MembersCallback;
import com.sytelin.chat.wrapper.ClientWrapper;

import java.util.Arrays;

public class MemberListQuery {
    private static final String TAG = MemberListQuery.class.getSimpleName();
    /**
     * Last page returned by the server; null until a load succeeds, and setOffset updates it only
     * when set.
     */
    private ChannelsPage membersPage;
    private int limit;
    private final String role;
    /**
     * queryType, orderType and orderKey hold enum ordinals, and getQueryType, getOrderType and
     * getOrderKey map them back with values().
     */
    private final int queryType;
    private final int orderType;
    private final int orderKey;
    private final long channelId;
    /**
     * Offset of the next member to fetch; getOffset returns it, and each successful page adds its
     * member count.
     */
    private int position = 0;
    private int totalCount;
    /**
     * Starts true so the first loadNext can go ahead before any total is known.
     */
    private boolean hasNext = true;
    /**
     * True from loadNext until its reply has been handled.
     */
    private boolean loading;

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
        MemberListQueryOrderKeyLastName
    }

    private MemberListQuery(Builder builder) {
        // Passing null to type(), order() or orderType() makes build() throw a
        // NullPointerException when ordinal() is called here.
        this.queryType = builder.queryType.ordinal();
        this.orderType = builder.orderType.ordinal();
        this.orderKey = builder.order.ordinal();
        this.channelId = builder.channelId;
        this.limit = builder.limit;
        this.position = builder.position;
        this.role = builder.role;
    }

    public static class Builder {
        /**
         * Defaults: all members, ascending order, sorted by user name, 10 per page, offset 0, and
         * a non-null role.
         */
        private MemberListQueryType queryType = MemberListQueryType.MemberListQueryTypeAll;
        private QueryOrderType orderType = QueryOrderType.ListQueryOrderAscending;
        private MemberListOrder order = MemberListOrder.MemberListQueryOrderKeyUserName;
        private int limit = 10;
        private int position = 0;
        private long channelId;
        private String role = "";

        public Builder(long channelId) {
            this.channelId = channelId;
        }

        public Builder limit(int val) {
            this.limit = val;
            return this;
        }

        public Builder offset(int val) {
            this.position = val;
            return this;
        }

        public Builder type(MemberListQueryType val) {
            this.queryType = val;
            return this;
        }

        public Builder order(MemberListOrder memberOrder) {
            this.order = memberOrder;
            return this;
        }

        public Builder orderType(QueryOrderType val) {
            this.orderType = val;
            return this;
        }

        /**
         * A null passed here is stored as is, and getRole then returns null.
         */
        public Builder withRole(String role) {
            this.role = role;
            return this;
        }

        public MemberListQuery build() {
            return new MemberListQuery(this);
        }
    }

    /**
     * Sends one request built from this query's current settings; nothing here stops overlapping
     * calls.
     */
    public void loadNext(MembersCallback membersCallback) {
        Log.i(TAG, "loadNext: channel members query started");
        loading = true;

        ClientWrapper.getMembers(this,
                new VMembersCallback() {
                    @Override
                    public void onResult(Member[] data, ChannelsPage updatedMembersPage, Status status) {
                        // A null status throws inside this try, and the exception is ignored, so
                        // the reply is handled as a success.
                        try {
                            if (status.getError() != null) {
                                loading = false;
                                membersCallback.onError(status.getError());
                                Log.e(TAG, "onResult: ", status.getError());
                                return;
                            }
                        } catch (NullPointerException ignored) {
                        }

                        // A null page reports a null list and leaves position, totalCount and
                        // hasNext as they were.
                        if (data == null) {
                            loading = false;
                            membersCallback.onResult(null);
                            return;
                        }

                        // Example: with limit 10 and totalCount 23, the pages of 10, 10 and 3 move
                        // position through 10, 20 and 23, and hasNext becomes false after the
                        // third page.
                        position += data.length;
                        updateMembersPage(updatedMembersPage);
                        Log.i(TAG, "onResult: " + Arrays.asList(data).toString());
                        // Cleared before the callback so the callback may start the next loadNext.
                        loading = false;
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

    public boolean loading() {
        return loading;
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

    public int getOffset() {
        return position;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public String getRole() {
        return role;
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
     * Resets the cursor. With a stored page, it also sets fromIndex and recomputes hasNext against
     * the last known totalCount; for example, setOffset(0) after reaching the end makes hasNext
     * true again.
     */
    public void setOffset(int position) {
        this.position = position;
        if (membersPage != null) {
            membersPage.fromIndex = position;
            updateMembersPage(membersPage);
        }
    }
}
