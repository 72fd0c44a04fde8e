/*
 * Paged, searchable user listing. The builder gathers an order key, a filter, a page size, an
 * offset and search text, and loadNext passes this object to ClientWrapper.getUsers. Each loadNext
 * reports one page through the callback. It then advances position by the number of users returned
 * and sets hasNext from whether the page was full. Order and filter are stored as enum ordinals,
 * not as enum values.
 */
package com.sytelin.chat.models.user;

import android.util.Log;

import com.sytelin.chat.ClientWrapper;
import com.sytelin.chat.callback.VUsersCallback;
import com.sytelin.chat.models.Status;
import com.sytelin.chat.sytelin_callbacks.UsersCallback;

import java.util.Arrays;

public class UserListQuery {

    private static final String TAG = UserListQuery.class.getSimpleName();

    public enum UserListQueryOrderKeyType {
        UserListQueryOrderKeyFirstName,
        UserListQueryOrderKeyLastName,
        UserListQueryOrderKeyUsername
    }

    public enum UserListFilterType {
        UserListFilterTypeAll,
        UserListFilterTypeUsername,
        UserListFilterTypeFirstName,
        UserListFilterTypeLastName
    }

    /**
     * These hold ordinals, so declaration order matters: order by FirstName is 0, LastName 1 and
     * Username 2, and filter runs from All at 0 to LastName at 3. Reordering the enum constants
     * changes these numbers.
     */
    private int orderType;
    private int filterType;
    private int limit;
    private int position = 0;
    private String query;
    private boolean isLoading;
    private boolean hasNext = true;

    private UserListQuery(Builder builder) {
        this.orderType = builder.orderType.ordinal();
        this.filterType = builder.filterType.ordinal();
        this.limit = builder.limit;
        this.query = builder.query;
        this.position = builder.offset;
    }

    public static class Builder {
        /**
         * By default the query orders by first name, applies no field filter, returns ten users
         * per page from offset zero and uses empty search text.
         */
        private UserListQueryOrderKeyType orderType = UserListQueryOrderKeyType.UserListQueryOrderKeyFirstName;
        private UserListFilterType filterType = UserListFilterType.UserListFilterTypeAll;
        private int limit = 10;
        private int offset = 0;
        private String query = "";

        public Builder() {

        }

        public Builder limit(int limit) {
            this.limit = limit;
            return this;
        }

        public Builder offset(int offset) {
            this.offset = offset;
            return this;
        }

        public Builder order(UserListQueryOrderKeyType order) {
            this.orderType = order;
            return this;
        }

        public Builder filter(UserListFilterType filter) {
            this.filterType = filter;
            return this;
        }

        public Builder query(String query) {
            this.query = query;
            return this;
        }

        public UserListQuery build() {
            return new UserListQuery(this);
        }
    }

    public void loadNext(UsersCallback usersCallback) {
        Log.i(TAG, "load: users query started");
        isLoading = true;
        ClientWrapper.getUsers(this, new VUsersCallback() {
            @Override
            public void onResult(User[] users, Status status) {
                // A null status leaves the users check to decide the outcome.
                if (status != null && status.getError() != null) {
                    isLoading = false;
                    usersCallback.onError(status.getError());
                    Log.e(TAG, "onResult: ", status.getError());
                    return;
                }

                // A null array yields a null list and leaves the cursor and hasNext untouched.
                if (users == null) {
                    isLoading = false;
                    usersCallback.onResult(null);
                    return;
                }
                position += users.length;
                // With limit 10, a page of 10 takes position from 0 to 10 and keeps hasNext true,
                // and a following page of 3 takes it to 13 and sets hasNext false. A zero limit
                // with an empty page leaves hasNext true.
                hasNext = limit == users.length;
                Log.i(TAG, "onResult: " + Arrays.asList(users).toString());
                isLoading = false;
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

    public int getPosition() {
        return position;
    }

    public String getQuery() {
        return query;
    }

    /**
     * Besides the size of later requests, the new limit also changes how the next page's fullness
     * is judged for hasNext.
     */
    public void setLimit(int limit) {
        this.limit = limit;
    }

    /**
     * Moves the cursor directly and leaves hasNext as it was, so resetting to 0 after the last
     * page still reports no more pages.
     */
    public void setOffset(int offset) {
        this.position = offset;
    }

    public boolean isHasNext() {
        return hasNext;
    }
}
