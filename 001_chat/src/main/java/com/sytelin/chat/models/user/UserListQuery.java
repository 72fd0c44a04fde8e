/*
 * Pages through users matching a search string, with the ordering, filter type and optional
 * metadata keys set through a Builder. Each loadNext passes this query to ClientWrapper.getUsers.
 * On success it advances offset by the number of users returned and recomputes hasNext. Because
 * offset, hasNext and loading persist on the instance, one instance drives a single paged listing
 * whose pages are requested in sequence.
 */
package com.sytelin.chat.models.user;

import android.util.Log;

import com.sytelin.chat.callback.VUsersCallback;
import com.sytelin.chat.models.Status;
import com.sytelin.chat.sytelin_callbacks.UsersCallback;
import com.sytelin.chat.wrapper.ClientWrapper;

import java.util.Arrays;

public class UserListQuery {

    private static final String TAG = UserListQuery.class.getSimpleName();
    /**
     * Order and filter keep the enum ordinal rather than the enum, so reordering the enum
     * constants changes the value getOrderType reports.
     */
    private int orderType;
    private int filterType;
    private final String query;
    private int limit;
    private int offset;
    private MetaFilter metaFilter;
    private boolean loading;
    /**
     * Starts true, so a new query reports more pages before anything has loaded; each result then
     * sets it from whether the page was full.
     */
    private boolean hasNext = true;

    public enum UserListQueryOrderKeyType {
        UserListQueryOrderKeyFirstName,
        UserListQueryOrderKeyLastName,
        UserListQueryOrderKeyUsername,
    }

    public enum UserListFilterType {
        UserListFilterTypeAll,
        UserListFilterTypeUsername,
        UserListFilterTypeFirstName,
        UserListFilterTypeLastName,
    }


    private UserListQuery(Builder builder) {
        // For example, order LastName stores 1 and filter Username stores 1, since ordinals count
        // from 0 in declaration order.
        this.orderType = builder.orderType.ordinal();
        this.filterType = builder.filterType.ordinal();
        this.limit = builder.limit;
        this.query = builder.query;
        this.metaFilter = builder.metaFilter;
        this.offset = builder.offset;
    }

    public static class Builder {

        private UserListQueryOrderKeyType orderType = UserListQueryOrderKeyType.UserListQueryOrderKeyFirstName;
        private UserListFilterType filterType = UserListFilterType.UserListFilterTypeAll;
        /**
         * Defaults are: order by first name, filter All, pages of 10 from offset 0, an empty query
         * and no metaFilter.
         */
        private int limit = 10;
        private int offset = 0;
        private String query = "";
        private MetaFilter metaFilter;


        public UserListQuery.Builder limit(int limit) {
            this.limit = limit;
            return this;
        }

        public UserListQuery.Builder offset(int offset) {
            this.offset = offset;
            return this;
        }

        public UserListQuery.Builder order(UserListQueryOrderKeyType order) {
            this.orderType = order;
            return this;
        }

        public UserListQuery.Builder filter(UserListFilterType filter) {
            this.filterType = filter;
            return this;
        }

        public UserListQuery.Builder query(String query) {
            this.query = query;
            return this;
        }

        public UserListQuery.Builder metaFilter(MetaFilter metaFilter) {
            this.metaFilter = metaFilter;
            return this;
        }

        public UserListQuery build() {
            return new UserListQuery(this);
        }
    }

    public void loadNext(UsersCallback usersCallback) {
        Log.i(TAG, "load: users query started");
        // Set before the request and cleared on every result path below, so loading() reports true
        // while a request is outstanding.
        loading = true;
        ClientWrapper.getUsers(this, new VUsersCallback() {
            @Override
            public void onResult(User[] users, Status status) {
                try {
                    if (status.getError() != null) {
                        loading = false;
                        usersCallback.onError(status.getError());
                        Log.e(TAG, "onResult: ", status.getError());
                        return;
                    }
                } catch (NullPointerException ignored) {

                }
                // A null array passes null to the callback, not an empty list, and leaves offset
                // and hasNext as they were.
                if (users == null) {
                    loading = false;
                    usersCallback.onResult(null);
                    return;
                }
                // With limit 10, replies of 10, 10 and 4 move offset from 0 to 10 to 20 to 24, and
                // hasNext ends false after the short page.
                offset += users.length;
                hasNext = limit == users.length;
                Log.i(TAG, "onResult: " + Arrays.asList(users).toString());
                loading = false;
                usersCallback.onResult(Arrays.asList(users));
            }
        });
    }

    public int getOrderType() {
        return orderType;
    }

    public int getLimit() {
        return limit;
    }

    public int getOffset() {
        return offset;
    }

    public String getQuery() {
        return query;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public boolean hasNext() {
        return hasNext;
    }

    public boolean loading() {
        return loading;
    }
}
