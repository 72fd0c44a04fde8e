/*
 * Blocks one user: it wraps the id in a one-element list for ClientWrapper.blockUsers and forwards
 * the result to the caller's callback. An error in the returned status goes to onError. Otherwise
 * the returned users array is passed on as a list.
 */
package com.sytelin.chat.models.user;

import android.util.Log;

import androidx.annotation.NonNull;

import com.sytelin.chat.ClientWrapper;
import com.sytelin.chat.callback.VUsersCallback;
import com.sytelin.chat.models.Status;
import com.sytelin.chat.sytelin_callbacks.UsersCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class BlockUserRequest {

    private static final String TAG = BlockUserRequest.class.getSimpleName();
    private String userId;

    BlockUserRequest(String userId) {
        this.userId = userId;
    }

    public void execute(@NonNull UsersCallback blockUsersCallback) {
        List<String> users = new ArrayList<>();
        users.add(userId);
        ClientWrapper.blockUsers(users, new VUsersCallback() {
            @Override
            public void onResult(User[] users, Status status) {
                // If status is null, getError throws here and the catch swallows it, so the code
                // goes on to the success path.
                try {
                    if (status.getError() != null) {
                        blockUsersCallback.onError(status.getError());
                        Log.e(TAG, "onStatus: ", status.getError());
                        return;
                    }
                } catch (NullPointerException ignored) {
                }
                Log.i(TAG, "onStatus: user blocked channel with id " + userId);
                blockUsersCallback.onResult(Arrays.asList(users));
            }
        });
    }
}
