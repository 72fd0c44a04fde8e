/*
 * Pins one channel through ClientWrapper.pin and reports the returned channel, or the error,
 * through a ChannelCallback.
 */
package com.sytelin.chat.models.channel;

import android.util.Log;

import androidx.annotation.NonNull;

import com.sytelin.chat.sytelin_callbacks.ChannelCallback;
import com.sytelin.chat.wrapper.ClientWrapper;

public class PinChannelRequest {
    private static final String TAG = PinChannelRequest.class.getSimpleName();
    private final long channelId;

    public PinChannelRequest(long channelId) {
        this.channelId = channelId;
    }

    public void execute(@NonNull ChannelCallback pinChannelCallback) {
        ClientWrapper.pin(channelId, (channel, status) -> {
            try {
                // Only a non-null error routes to onError, with a return so onResult is skipped;
                // when status is null the exception from getError() is discarded and onResult
                // fires.
                if (status.getError() != null) {
                    pinChannelCallback.onError(status.getError());
                    Log.e(TAG, "onStatus: ", status.getError());
                    return;
                }
            } catch (NullPointerException ignored) {
            }
            Log.i(TAG, "onStatus: user pinned channel with id " + channel);
            pinChannelCallback.onResult(channel);
        });
    }
}
