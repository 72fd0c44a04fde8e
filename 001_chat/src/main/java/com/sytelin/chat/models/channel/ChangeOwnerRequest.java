/*
 * Transfers channel ownership to the user with the given id through ClientWrapper, then reports
 * the updated channel or the error to a ChannelCallback. Both fields are final and set once in the
 * constructor, so a request object always targets the same channel and user.
 */
package com.sytelin.chat.models.channel;

import android.util.Log;

import androidx.annotation.NonNull;

import com.sytelin.chat.sytelin_callbacks.ChannelCallback;
import com.sytelin.chat.wrapper.ClientWrapper;

public class ChangeOwnerRequest {
    private final static String TAG = ChangeOwnerRequest.class.getSimpleName();
    private final long channelId;
    private final String userId;

    public ChangeOwnerRequest(long channelId, String userId) {
        this.channelId = channelId;
        this.userId = userId;
    }

    public void execute(@NonNull ChannelCallback changeOwnerCallback) {
        ClientWrapper.changeOwner(channelId, userId,
                (channel, status) -> {
                    // A null status skips this branch and is treated as success.
                    if (status != null && status.getError() != null) {
                        changeOwnerCallback.onError(status.getError());
                        Log.e(TAG, "onStatus: ", status.getError());
                        return;
                    }
                    Log.i(TAG, "onStatus: channel owner changed " + channel);
                    changeOwnerCallback.onResult(channel);
                });
    }
}
