/*
 * Unblocks a single user by wrapping its id in a one-element list for ClientWrapper.unblockUsers,
 * and through an anonymous VUsersCallback reports either the status error or the returned users to
 * a UsersCallback. The class and its constructor are package-private, so only code in this package
 * can build one.
 */
package com.sytelin.chat.models.channel;

import android.util.Log;

import androidx.annotation.NonNull;

import com.sytelin.chat.callback.VUsersCallback;
import com.sytelin.chat.models.Status;
import com.sytelin.chat.models.user.User;
import com.sytelin.chat.sytelin_callbacks.UsersCallback;
import com.sytelin.chat.wrapper.ClientWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class UnblockUserRequest {
    private final static String TAG = UnblockUserRequest.class.getSimpleName();
    private String userId;

    UnblockUserRequest(String userId) {
        this.userId = userId;
    }

    public void execute(@NonNull UsersCallback unblockUsersCallback) {
        List<String> userIds = new ArrayList<>();
        userIds.add(userId);
        ClientWrapper.unblockUsers(userIds, new VUsersCallback() {
            @Override
            public void onResult(User[] users, Status status) {
                try {
                    // A null status throws here, is caught, and the users are then reported
                    // through onResult as a success.
                    if (status.getError() != null) {
                        unblockUsersCallback.onError(status.getError());
                        Log.e(TAG, "onStatus: ", status.getError());
                        return;
                    }
                } catch (NullPointerException ignored) {
                }
                Log.i(TAG, "onStatus: user blocked channel with id " + userId);
                // Arrays.asList gives a fixed-size list backed by the users array, so add or
                // remove on it throws UnsupportedOperationException.
                unblockUsersCallback.onResult(Arrays.asList(users));
            }
        });
    }
}
