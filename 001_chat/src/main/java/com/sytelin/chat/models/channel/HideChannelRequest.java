/*
 * Hides one channel through ClientWrapper.hideChannel and passes the channel from the reply, or
 * the error, to a ChannelCallback.
 */
package com.sytelin.chat.models.channel;

import android.util.Log;

import androidx.annotation.NonNull;

import com.sytelin.chat.sytelin_callbacks.ChannelCallback;
import com.sytelin.chat.wrapper.ClientWrapper;

public class HideChannelRequest {
    private static final String TAG = HideChannelRequest.class.getSimpleName();
    private final long channelId;

    public HideChannelRequest(long channelId) {
        this.channelId = channelId;
    }

    public void execute(@NonNull ChannelCallback hideChannelCallback) {
        ClientWrapper.hideChannel(channelId, (channel, status) -> {
            try {
                // Only a non-null error counts as failure; a null status throws inside the try, is
                // ignored, and the reply goes to onResult. The log line prints the channel object,
                // not the id.
                if (status.getError() != null) {
                    hideChannelCallback.onError(status.getError());
                    Log.e(TAG, "onStatus: ", status.getError());
                    return;
                }
            } catch (NullPointerException ignored) {
            }
            Log.i(TAG, "onStatus: user hided channel with id " + channel);
            hideChannelCallback.onResult(channel);
        });
    }
}
