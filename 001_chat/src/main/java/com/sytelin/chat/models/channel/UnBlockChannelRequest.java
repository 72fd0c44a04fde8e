/*
 * Unblocks one channel by wrapping its id in a one-element array for ClientWrapper.unblockChannel,
 * then passes the returned channels as a list, or the error, to a ChannelsCallback.
 */
package com.sytelin.chat.models.channel;

import android.util.Log;

import androidx.annotation.NonNull;

import com.sytelin.chat.sytelin_callbacks.ChannelsCallback;
import com.sytelin.chat.wrapper.ClientWrapper;

import java.util.Arrays;

public class UnBlockChannelRequest {
    private static final String TAG = UnBlockChannelRequest.class.getSimpleName();
    private final long channelId;

    public UnBlockChannelRequest(long channelId) {
        this.channelId = channelId;
    }

    public void execute(@NonNull ChannelsCallback unblockChannelsCallback) {
        // The channels page in the reply is not used. Arrays.asList wraps the array without
        // copying, so the list handed on is fixed-size and backed by that array.
        ClientWrapper.unblockChannel(new long[]{channelId}, (channels, channelsPage, status) -> {
            try {
                if (status.getError() != null) {
                    unblockChannelsCallback.onError(status.getError());
                    Log.e(TAG, "onStatus: ", status.getError());
                    return;
                }
            } catch (NullPointerException ignored) {
            }
            Log.i(TAG, "onStatus: user blocked channel with id " + channels[0]);
            unblockChannelsCallback.onResult(Arrays.asList(channels));
        });
    }
}
