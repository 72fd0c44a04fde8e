/*
 * Mirrors the block request: it holds the ids to unblock and, on execute, passes them to
 * ClientWrapper.unblockUsers, turning the reply into onError or onResult on the given
 * UsersCallback.
 */
package com.sytelin.chat.models.user;

import android.util.Log;

import androidx.annotation.NonNull;

import com.sytelin.chat.sytelin_callbacks.UsersCallback;
import com.sytelin.chat.wrapper.ClientWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UnBlockUserRequest {

    private static final String TAG = UnBlockUserRequest.class.getSimpleName();
    /**
     * A single id becomes a new one-item list, while a passed list is stored by reference.
     */
    private final List<String> userIds;

    public UnBlockUserRequest(String userId) {
        this.userIds = new ArrayList<>();
        this.userIds.add(userId);
    }

    public UnBlockUserRequest(List<String> userIds) {
        this.userIds = userIds;
    }

    public void execute(@NonNull UsersCallback callback) {
        ClientWrapper.unblockUsers(userIds, (users, status) -> {
            // If status is null, the thrown NullPointerException is caught and the users are
            // reported as a result.
            try {
                if (status.getError() != null) {
                    callback.onError(status.getError());
                    Log.e(TAG, "onStatus: ", status.getError());
                    return;
                }
            } catch (NullPointerException ignored) {
            }
            Log.i(TAG, "onStatus: user unblocked channel with id " + userIds);
            callback.onResult(Arrays.asList(users));
        });
    }
}
