/*
 * Joins one channel by id through ClientWrapper.joinChannel and hands back the resulting channel
 * or the error through a ChannelCallback.
 */
package com.sytelin.chat.models.channel;

import android.util.Log;

import androidx.annotation.NonNull;

import com.sytelin.chat.sytelin_callbacks.ChannelCallback;
import com.sytelin.chat.wrapper.ClientWrapper;

public class JoinChannelRequest {
    private static final String TAG = JoinChannelRequest.class.getSimpleName();
    private final long channelId;

    public JoinChannelRequest(long channelId) {
        this.channelId = channelId;
    }

    public void execute(@NonNull ChannelCallback joinChannelCallback) {
        ClientWrapper.joinChannel(channelId, (channel, status) -> {
            try {
                // onError runs before the error is logged and then returns, so onResult is not
                // called for that reply; with a null status the catch swallows the exception and
                // onResult runs.
                if (status.getError() != null) {
                    joinChannelCallback.onError(status.getError());
                    Log.e(TAG, "onStatus: ", status.getError());
                    return;
                }
            } catch (NullPointerException ignored) {
            }
            Log.i(TAG, "onStatus: user joined to channel with id " + channel);
            joinChannelCallback.onResult(channel);
        });
    }
}
