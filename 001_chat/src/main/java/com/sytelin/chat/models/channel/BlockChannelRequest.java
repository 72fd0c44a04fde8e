/*
 * Blocks one channel through ClientWrapper and reports the blocked channels to a ChannelsCallback
 * as a list. The single id is wrapped in a one-element array for the wrapper. The array that comes
 * back is handed on as a fixed-size list view.
 */
package com.sytelin.chat.models.channel;

import android.util.Log;

import androidx.annotation.NonNull;

import com.sytelin.chat.sytelin_callbacks.ChannelsCallback;
import com.sytelin.chat.wrapper.ClientWrapper;

import java.util.Arrays;

public class BlockChannelRequest {
    private final static String TAG = BlockChannelRequest.class.getSimpleName();
    private final long channelId;

    public BlockChannelRequest(long channelId) {
        this.channelId = channelId;
    }

    public void execute(@NonNull ChannelsCallback blockChannelsCallback) {
        // The page argument of the reply is not used here.
        ClientWrapper.blockChannel(new long[]{channelId},
                (channels, pages, status) -> {
                    // A null status makes getError throw, and the catch below swallows it, so
                    // control falls through to the logging and onResult path.
                    try {
                        if (status.getError() != null) {
                            blockChannelsCallback.onError(status.getError());
                            Log.e(TAG, "onStatus: ", status.getError());
                            return;
                        }
                    } catch (NullPointerException ignored) {
                    }
                    Log.i(TAG, "onStatus: user blocked channel with id " + channels[0]);
                    blockChannelsCallback.onResult(Arrays.asList(channels));
                });
    }
}
