/*
 * Wraps a request to block one or more users: it holds the target ids and, on execute, passes them
 * to ClientWrapper.blockUsers and turns the reply into either onError or onResult on the supplied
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

public class BlockUserRequest {

    private static final String TAG = BlockUserRequest.class.getSimpleName();
    /**
     * The single-id constructor builds a fresh one-item list, while the list constructor keeps the
     * caller's list as given.
     */
    private final List<String> userIds;

    public BlockUserRequest(String userId) {
        this.userIds = new ArrayList<>();
        this.userIds.add(userId);
    }

    public BlockUserRequest(List<String> userIds) {
        this.userIds = userIds;
    }

    public void execute(@NonNull UsersCallback blockUsersCallback) {
        // A null status makes getError throw; the catch swallows that, so the reply continues to
        // the success path.
        ClientWrapper.blockUsers(userIds, (users, status) -> {
            try {
                if (status.getError() != null) {
                    blockUsersCallback.onError(status.getError());
                    Log.e(TAG, "onStatus: ", status.getError());
                    return;
                }
            } catch (NullPointerException ignored) {
            }
            Log.i(TAG, "onStatus: user blocked channel with id " + userIds);
            blockUsersCallback.onResult(Arrays.asList(users));
        });
    }
}
