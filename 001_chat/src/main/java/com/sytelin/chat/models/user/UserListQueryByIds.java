/*
 * Fetches users for a fixed list of ids in a single call with no paging: load passes the ids to
 * ClientWrapper.getUsers and reports either the error or the users to a UsersCallback.
 */
package com.sytelin.chat.models.user;

import android.util.Log;

import com.sytelin.chat.sytelin_callbacks.UsersCallback;
import com.sytelin.chat.wrapper.ClientWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UserListQueryByIds {

    private static final String TAG = UserListQueryByIds.class.getSimpleName();
    private boolean loading;
    private List<String> ids;

    private UserListQueryByIds(Builder builder) {
        this.ids = builder.ids;
    }

    public static class Builder {
        /**
         * Defaults to an empty list, so building without setIds queries with no ids.
         */
        private List<String> ids = new ArrayList<>();

        public UserListQueryByIds.Builder setIds(List<String> ids) {
            this.ids = ids;
            return this;
        }

        public UserListQueryByIds build() {
            return new UserListQueryByIds(this);
        }
    }

    public void load(UsersCallback usersCallback) {
        Log.i(TAG, "load: users query started");
        loading = true;
        ClientWrapper.getUsers(ids, (users, status) -> {
            try {
                // A null status throws inside the try and is swallowed, so the reply is then
                // handled as a success.
                if (status.getError() != null) {
                    loading = false;
                    usersCallback.onError(status.getError());
                    Log.e(TAG, "onResult: ", status.getError());
                    return;
                }
            } catch (NullPointerException ignored) {

            }
            // Unlike the paged queries, a null array reports an empty list rather than null.
            if (users == null) {
                loading = false;
                usersCallback.onResult(new ArrayList<>());
                Log.i(TAG, "onResult: empty");
                return;
            }
            Log.i(TAG, "onResult: " + Arrays.asList(users));
            // loading is cleared on each exit path before the callback is invoked.
            loading = false;
            usersCallback.onResult(Arrays.asList(users));
        });
    }
}
