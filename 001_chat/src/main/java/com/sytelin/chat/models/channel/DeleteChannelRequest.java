/*
 * Removes one channel through ClientWrapper.deleteChannel and maps the status-only reply onto an
 * ActionCallback.
 */
package com.sytelin.chat.models.channel;

import android.util.Log;

import androidx.annotation.NonNull;

import com.sytelin.chat.sytelin_callbacks.ActionCallback;
import com.sytelin.chat.wrapper.ClientWrapper;

public class DeleteChannelRequest {
    private static final String TAG = DeleteChannelRequest.class.getSimpleName();
    private final long channelId;

    public DeleteChannelRequest(long channelId) {
        this.channelId = channelId;
    }

    public void execute(@NonNull ActionCallback deleteChannelCallback) {
        // This reply carries only a status, no channel. A set error goes to onError and is logged;
        // otherwise, including a null status whose NullPointerException is swallowed, onSuccess
        // fires. ChannelRepository is not touched here.
        ClientWrapper.deleteChannel(channelId, status -> {
            try {
                if (status.getError() != null) {
                    deleteChannelCallback.onError(status.getError());
                    Log.e(TAG, "onStatus: ", status.getError());
                    return;
                }
            } catch (NullPointerException ignored) {
            }
            Log.i(TAG, "onStatus: channel with id " + channelId + " deleted");
            deleteChannelCallback.onSuccess();
        });
    }
}
