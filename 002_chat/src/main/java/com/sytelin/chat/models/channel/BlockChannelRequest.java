/*
 * Blocks a single channel and reports the outcome to a ChannelsCallback. The id is wrapped in a
 * one-element array for ClientWrapper.blockChannel. A non-null error goes to onError and returns
 * early. Otherwise the returned array is wrapped by Arrays.asList as a fixed-size list view and
 * passed to onResult.
 */
package com.sytelin.chat.models.channel;

import android.util.Log;

import androidx.annotation.NonNull;

import com.sytelin.chat.ClientWrapper;
import com.sytelin.chat.callback.VChannelsCallback;
import com.sytelin.chat.models.Status;
import com.sytelin.chat.sytelin_callbacks.ChannelsCallback;

import java.util.Arrays;

class BlockChannelRequest {
    private static final String TAG = BlockChannelRequest.class.getSimpleName();
    private long channelId;

    BlockChannelRequest(long channelId) {
        this.channelId = channelId;
    }

    public void execute(@NonNull ChannelsCallback blockChannelsCallback) {

        // The client call takes an array, so one id becomes {channelId}; the ChannelsPage in the
        // reply is not used.
        ClientWrapper.blockChannel(new long[]{channelId}, new VChannelsCallback() {
            @Override
            public void onResult(Channel[] channels, ChannelsPage channelsPage, Status status) {
                try {
                    if (status.getError() != null) {
                        blockChannelsCallback.onError(status.getError());
                        Log.e(TAG, "onStatus: ", status.getError());
                        return;
                    }
                } catch (NullPointerException e) {

                }
                Log.i(TAG, "onStatus: user blocked channel with id " + channelId);
                blockChannelsCallback.onResult(Arrays.asList(channels));
            }
        });
    }
}
