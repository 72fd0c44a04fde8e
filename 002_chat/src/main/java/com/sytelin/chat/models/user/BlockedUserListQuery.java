/*
 * Pages through the blocked-user list. The builder fixes a page size and a starting offset, and
 * each loadNext hands this query to ClientWrapper.getBlockedUsers and reports one page through the
 * callback. Between calls the query keeps a cursor: position advances by the number of users
 * returned, and hasNext records whether a full page came back. Both change only inside the
 * callback or through the setters.
 */
package com.sytelin.chat.models.user;

import android.util.Log;

import com.sytelin.chat.ClientWrapper;
import com.sytelin.chat.callback.VUsersCallback;
import com.sytelin.chat.models.Status;
import com.sytelin.chat.sytelin_callbacks.UsersCallback;

import java.util.Arrays;

public class BlockedUserListQuery {

    private static final String TAG = BlockedUserListQuery.class.getSimpleName();
    private int limit;
    /**
     * Cursor for the next page. It starts at the builder's offset and moves with each successful
     * load or with setOffset.
     */
    private int position = 0;
    private boolean isLoading;
    /**
     * True before any page is loaded, and turned false by a page shorter than limit.
     */
    private boolean hasNext = true;

    private BlockedUserListQuery(Builder builder) {
        this.limit = builder.limit;
        this.position = builder.offset;
    }

    public static class Builder {
        /**
         * By default a page holds ten users, starting from the first entry.
         */
        private int limit = 10;
        private int offset = 0;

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

        public BlockedUserListQuery build() {
            return new BlockedUserListQuery(this);
        }
    }

    public void loadNext(UsersCallback usersCallback) {
        Log.i(TAG, "load: users query started");
        isLoading = true;
        ClientWrapper.getBlockedUsers(this, new VUsersCallback() {
            @Override
            public void onResult(User[] users, Status status) {
                // A null status throws inside this try and the catch swallows it, so control goes
                // on to the users check as if there were no error.
                try {
                    if (status.getError() != null) {
                        isLoading = false;
                        usersCallback.onError(status.getError());
                        Log.e(TAG, "onResult: ", status.getError());
                        return;
                    }
                } catch (NullPointerException ignored) {
                }

                // A null array is passed on as a null list and leaves position and hasNext
                // unchanged.
                if (users == null) {
                    isLoading = false;
                    usersCallback.onResult(null);
                    return;
                }
                position += users.length;
                // A full page means more may follow. With limit 10, a page of 10 moves position
                // from 0 to 10 and keeps hasNext true, while a later page of 4 moves it to 14 and
                // sets hasNext false.
                hasNext = limit == users.length;
                Log.i(TAG, "onResult: " + Arrays.asList(users).toString());
                isLoading = false;
                usersCallback.onResult(Arrays.asList(users));
            }
        });
    }


    public int getLimit() {
        return limit;
    }


    public int getPosition() {
        return position;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    /**
     * Replaces the cursor directly and does not reset hasNext.
     */
    public void setOffset(int offset) {
        this.position = offset;
    }

    public boolean getHasNext() {
        return hasNext;
    }
}
