/*
 * Sets a channel's message retention period through ClientWrapper.setMessageRetentionPeriod and
 * returns the updated channel or the error through a ChannelCallback.
 */
package com.sytelin.chat.models.channel;

import android.util.Log;

import androidx.annotation.NonNull;

import com.sytelin.chat.sytelin_callbacks.ChannelCallback;
import com.sytelin.chat.wrapper.ClientWrapper;

public class SetMessageRetentionPeriodRequest {
    private static final String TAG = SetMessageRetentionPeriodRequest.class.getSimpleName();
    private final long channelId;
    /**
     * Forwarded unchanged; neither its unit nor a zero or negative value is handled here.
     */
    private final long timeInterval;

    public SetMessageRetentionPeriodRequest(long channelId, long timeInterval) {
        this.channelId = channelId;
        this.timeInterval = timeInterval;
    }

    public void execute(@NonNull ChannelCallback channelCallback) {
        ClientWrapper.setMessageRetentionPeriod(channelId, timeInterval, (channel, status) -> {
            try {
                // A set error goes to onError and is logged; otherwise, even when a null status is
                // swallowed by the catch, onResult receives the channel.
                if (status.getError() != null) {
                    channelCallback.onError(status.getError());
                    Log.e(TAG, "onStatus: ", status.getError());
                    return;
                }
            } catch (NullPointerException ignored) {
            }
            Log.i(TAG, "onStatus: setMessageRetentionPeriod channel with id " + channel);
            channelCallback.onResult(channel);
        });
    }
}
