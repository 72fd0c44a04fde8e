/*
 * Unpins the channel with the stored id via ClientWrapper.unpin and reports the asynchronous reply
 * to a ChannelCallback: onError when the status has an error, onResult with the returned channel
 * otherwise.
 */
package com.sytelin.chat.models.channel;

import android.util.Log;

import androidx.annotation.NonNull;

import com.sytelin.chat.sytelin_callbacks.ChannelCallback;
import com.sytelin.chat.wrapper.ClientWrapper;

public class UnpinChannelRequest {
    private final long channelId;
    private final static String TAG = UnpinChannelRequest.class.getSimpleName();

    public UnpinChannelRequest(long channelId) {
        this.channelId = channelId;
    }

    public void execute(@NonNull ChannelCallback unpinChannelCallback) {
        ClientWrapper.unpin(channelId, (channel, status) -> {
            try {
                // A null status raises an exception that the catch below ignores, so control
                // reaches onResult.
                if (status.getError() != null) {
                    unpinChannelCallback.onError(status.getError());
                    Log.e(TAG, "onStatus: ", status.getError());
                    return;
                }
            } catch (NullPointerException ignored) {
            }
            Log.i(TAG, "onStatus: user unpinned channel with id " + channel);
            unpinChannelCallback.onResult(channel);
        });
    }
}
