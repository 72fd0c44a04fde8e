/*
 * Blocks one user by passing its id to the client wrapper's block call and relaying the outcome to
 * a UsersCallback. The error is relayed if the returned status carries one; otherwise the returned
 * users are relayed as a list.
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

class BlockUserRequest {

    private String userId;
    private static final String TAG = BlockUserRequest.class.getSimpleName();

    BlockUserRequest(String userId) {
        this.userId = userId;
    }

    public void execute(@NonNull UsersCallback blockUsersCallback) {
        // The wrapper's block call takes a list, so the single id goes in a one-element list.
        List<String> ids = new ArrayList<>();
        ids.add(userId);

        ClientWrapper.blockUsers(ids, new VUsersCallback() {
            @Override
            public void onResult(User[] users, Status status) {
                // If the status is null, the caught exception lets control fall through to the
                // success path.
                try {
                    if (status.getError() != null) {
                        blockUsersCallback.onError(status.getError());
                        Log.e(TAG, "onStatus: ", status.getError());
                        return;
                    }
                } catch (NullPointerException ignore) {
                }
                Log.i(TAG, "onStatus: user blocked channel with id " + userId);
                blockUsersCallback.onResult(Arrays.asList(users));
            }
        });
    }
}
