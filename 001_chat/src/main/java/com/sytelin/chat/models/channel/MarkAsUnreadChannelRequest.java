/*
 * Counterpart of MarkAsReadChannelRequest: marks one channel as unread through
 * ClientWrapper.markChannelAsUnread and hands the reply's channel or error to a ChannelCallback.
 */
package com.sytelin.chat.models.channel;

import android.util.Log;

import androidx.annotation.NonNull;

import com.sytelin.chat.sytelin_callbacks.ChannelCallback;
import com.sytelin.chat.wrapper.ClientWrapper;

public class MarkAsUnreadChannelRequest {
    private static final String TAG = MarkAsUnreadChannelRequest.class.getSimpleName();
    private final long channelId;

    public MarkAsUnreadChannelRequest(long channelId) {
        this.channelId = channelId;
    }

    public void execute(@NonNull ChannelCallback channelCallback) {
        ClientWrapper.markChannelAsUnread(channelId, (channel, status) -> {
            try {
                // An error is passed to onError, logged, and ends the handling; otherwise,
                // including a null status whose exception the catch discards, onResult receives
                // the channel.
                if (status.getError() != null) {
                    channelCallback.onError(status.getError());
                    Log.e(TAG, "onStatus: ", status.getError());
                    return;
                }
            } catch (NullPointerException ignored) {
            }
            Log.i(TAG, "onStatus: marked as unread channel with id " + channel);
            channelCallback.onResult(channel);
        });
    }
}
