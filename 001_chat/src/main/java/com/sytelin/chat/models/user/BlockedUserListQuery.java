/*
 * Pages through blocked users. A Builder sets the page size and starting position. Each loadNext
 * call passes this query to ClientWrapper.getBlockedUsers and, on success, advances position by
 * the number of users returned. Because position and hasNext carry over between calls on the same
 * instance, pages are loaded one after another.
 */
package com.sytelin.chat.models.user;

import android.util.Log;

import com.sytelin.chat.callback.VUsersCallback;
import com.sytelin.chat.models.Status;
import com.sytelin.chat.sytelin_callbacks.UsersCallback;
import com.sytelin.chat.wrapper.ClientWrapper;

import java.util.Arrays;

public class BlockedUserListQuery {

    private static final String TAG = BlockedUserListQuery.class.getSimpleName();
    private boolean loading;
    private int limit;
    private int position = 0;
    /**
     * Starts false and changes only after a page arrives; it is true when that page came back
     * full.
     */
    private boolean hasNext;

    private BlockedUserListQuery(Builder builder) {
        this.limit = builder.limit;
        this.position = builder.offset;
    }

    public static class Builder {
        /**
         * Defaults apply when the caller sets nothing: pages of 10 starting at index 0.
         */
        private int limit = 10;
        private int offset = 0;

        public BlockedUserListQuery.Builder limit(int limit) {
            this.limit = limit;
            return this;
        }

        public BlockedUserListQuery.Builder offset(int offset) {
            this.offset = offset;
            return this;
        }

        public BlockedUserListQuery build() {
            return new BlockedUserListQuery(this);
        }
    }

    public void loadNext(UsersCallback usersCallback) {
        Log.i(TAG, "load: users query started");
        loading = true;
        ClientWrapper.getBlockedUsers(this, new VUsersCallback() {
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
                // A null array reports null to the callback and leaves position and hasNext
                // untouched.
                if (users == null) {
                    loading = false;
                    usersCallback.onResult(null);
                    return;
                }
                // With limit 10, replies of 10 and then 7 move position from 0 to 10 to 17, and
                // hasNext goes true and then false.
                position += users.length;
                hasNext = limit == users.length;
                Log.i(TAG, "onResult: " + Arrays.asList(users).toString());
                loading = false;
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
     * Writes the same field the constructor fills from the builder's offset, so it moves where the
     * next page starts.
     */
    public void setOffset(int offset) {
        this.position = offset;
    }

    public boolean getHasNext() {
        return hasNext;
    }

}
