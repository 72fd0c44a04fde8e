/*
 * Fetches one channel by id through ClientWrapper.getChannel, optionally shaped by a
 * ChannelQueryParam, and reports it on a ChannelCallback.
 */
package com.sytelin.chat.models.channel;

import android.util.Log;

import androidx.annotation.NonNull;

import com.sytelin.chat.sytelin_callbacks.ChannelCallback;
import com.sytelin.chat.wrapper.ClientWrapper;

public class GetChannelRequest {
    private static final String TAG = GetChannelRequest.class.getSimpleName();
    private final long channelId;
    /**
     * Stays null when the one-argument constructor is used, and is then handed to getChannel as
     * null.
     */
    private ChannelQueryParam queryParam;

    public GetChannelRequest(long channelId) {
        this.channelId = channelId;
    }

    public GetChannelRequest(long channelId, ChannelQueryParam queryParam) {
        this.channelId = channelId;
        this.queryParam = queryParam;
    }

    public void execute(@NonNull ChannelCallback getChannelCallback) {
        ClientWrapper.getChannel(channelId, queryParam, (channel, status) -> {
            try {
                // On error the callback is called first and the log written after; a null status
                // is swallowed by the catch and handled as success.
                if (status.getError() != null) {
                    getChannelCallback.onError(status.getError());
                    Log.e(TAG, "onResult: ", status.getError());
                    return;
                }
            } catch (NullPointerException ignored) {
            }
            Log.i(TAG, "onResult: channel retrieved");
            getChannelCallback.onResult(channel);
        });
    }
}
