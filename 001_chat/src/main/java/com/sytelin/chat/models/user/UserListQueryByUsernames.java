/*
 * Looks up users by a list of usernames in one request through ClientWrapper.getUsersByUsernames.
 * It reports either the error or the found users to a UsersCallback, and isLoading shows whether a
 * request is outstanding.
 */
package com.sytelin.chat.models.user;

import android.util.Log;

import com.sytelin.chat.sytelin_callbacks.UsersCallback;
import com.sytelin.chat.wrapper.ClientWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UserListQueryByUsernames {

    private static final String TAG = UserListQueryByUsernames.class.getSimpleName();
    private boolean loading;
    private List<String> usernames;

    private UserListQueryByUsernames(Builder builder) {
        this.usernames = builder.usernames;
    }

    public static class Builder {
        /**
         * An unset builder sends an empty username list.
         */
        private List<String> usernames = new ArrayList<>();

        public UserListQueryByUsernames.Builder setUsernames(List<String> usernames) {
            this.usernames = usernames;
            return this;
        }

        public UserListQueryByUsernames build() {
            return new UserListQueryByUsernames(this);
        }
    }

    public void load(UsersCallback usersCallback) {
        Log.i(TAG, "load: users query started");
        // Raised before the request and lowered on every path in the reply, so isLoading is true
        // only between load and its callback.
        loading = true;
        ClientWrapper.getUsersByUsernames(usernames, (users, status) -> {
            // A null status makes getError throw; the catch drops the exception and the reply is
            // treated as a success.
            try {
                if (status.getError() != null) {
                    loading = false;
                    usersCallback.onError(status.getError());
                    Log.e(TAG, "onResult: ", status.getError());
                    return;
                }
            } catch (NullPointerException ignored) {

            }
            // A null array becomes an empty list, so onResult on this path always receives a
            // non-null list.
            if (users == null) {
                loading = false;
                usersCallback.onResult(new ArrayList<>());
                Log.i(TAG, "onResult: empty");
                return;
            }
            Log.i(TAG, "onResult: " + Arrays.asList(users));
            loading = false;
            usersCallback.onResult(Arrays.asList(users));
        });
    }

    public boolean isLoading() {
        return loading;
    }
}
