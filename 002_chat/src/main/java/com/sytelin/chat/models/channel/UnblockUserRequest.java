/*
 * Unblocks one user by putting its id in a single-element list for ClientWrapper.unblockUsers. It
 * returns the users sent back as a list, or the status error, to the callback.
 */
package com.sytelin.chat.models.channel;

import android.util.Log;

import androidx.annotation.NonNull;

import com.sytelin.chat.ClientWrapper;
import com.sytelin.chat.callback.VUsersCallback;
import com.sytelin.chat.models.Status;
import com.sytelin.chat.models.user.User;
import com.sytelin.chat.sytelin_callbacks.UsersCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class UnblockUserRequest {
    private static final String TAG = UnblockUserRequest.class.getSimpleName();
    private String userId;

    UnblockUserRequest(String userId) {
        this.userId = userId;
    }

    public void execute(@NonNull UsersCallback unblockUsersCallback) {

        List<String> users = new ArrayList<>();
        users.add(userId);
        ClientWrapper.unblockUsers(users, new VUsersCallback() {
            @Override
            public void onResult(User[] users, Status status) {
                // A NullPointerException from a null status is swallowed here, and the success
                // path follows.
                try {
                    if (status.getError() != null) {
                        unblockUsersCallback.onError(status.getError());
                        Log.e(TAG, "onStatus: ", status.getError());
                        return;
                    }
                } catch (NullPointerException ignored) {
                }
                Log.i(TAG, "onStatus: user blocked channel with id " + userId);
                // Arrays.asList gives a fixed-size view of the returned array; a null array throws
                // NullPointerException.
                unblockUsersCallback.onResult(Arrays.asList(users));
            }
        });
    }
}
