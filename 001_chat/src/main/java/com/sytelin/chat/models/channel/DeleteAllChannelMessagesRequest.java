/*
 * Clears the messages of one channel through ClientWrapper.deleteAllMessages, with the forEveryone
 * flag passed through unchanged, then reports the outcome as onSuccess or onError on an
 * ActionCallback.
 */
package com.sytelin.chat.models.channel;

import android.util.Log;

import androidx.annotation.NonNull;

import com.sytelin.chat.sytelin_callbacks.ActionCallback;
import com.sytelin.chat.wrapper.ClientWrapper;

public class DeleteAllChannelMessagesRequest {
    private static final String TAG = DeleteAllChannelMessagesRequest.class.getSimpleName();
    private final boolean forEveryone;
    private final long channelId;

    public DeleteAllChannelMessagesRequest(boolean forEveryone, long channelId) {
        this.forEveryone = forEveryone;
        this.channelId = channelId;
    }

    public void execute(@NonNull ActionCallback deleteAllMessagesCallback) {
        ClientWrapper.deleteAllMessages(forEveryone, channelId, (channel, status) -> {
            try {
                // The callback hears of the error before it is logged. The channel in the reply is
                // dropped, since onSuccess takes no value, and a null status lands in the empty
                // catch and is reported as success.
                if (status.getError() != null) {
                    deleteAllMessagesCallback.onError(status.getError());
                    Log.e(TAG, "onStatus: ", status.getError());
                    return;
                }
            } catch (NullPointerException ignored) {
            }
            Log.i(TAG, "onStatus: channel with id " + channelId + " deleted");
            deleteAllMessagesCallback.onSuccess();
        });
    }
}
