/*
 * Asks the server to hide one channel and returns the resulting channel through a ChannelCallback,
 * or the error from the status.
 */
package com.sytelin.chat.models.channel;

import android.util.Log;

import androidx.annotation.NonNull;

import com.sytelin.chat.ClientWrapper;
import com.sytelin.chat.callback.VChannelCallback;
import com.sytelin.chat.models.Status;
import com.sytelin.chat.sytelin_callbacks.ChannelCallback;

class HideChannelRequest {
    private static final String TAG = HideChannelRequest.class.getSimpleName();
    private long channelId;

    HideChannelRequest(long channelId) {
        this.channelId = channelId;
    }

    public void execute(@NonNull ChannelCallback hideChannelCallback) {
        // Unlike muting or joining, this leaves the local repository untouched, so a stored copy
        // of the channel stays as it was.
        ClientWrapper.hideChannel(channelId, new VChannelCallback() {
            @Override
            public void onResult(Channel channel, Status status) {
                // A null status throws inside the check and is swallowed, so the channel is passed
                // on as a success.
                try {
                    if (status.getError() != null) {
                        hideChannelCallback.onError(status.getError());
                        Log.e(TAG, "onStatus: ", status.getError());
                        return;
                    }
                } catch (NullPointerException ignored) {
                }

                Log.i(TAG, "onStatus: user hided channel with id " + channelId);
                hideChannelCallback.onResult(channel);
            }
        });
    }
}
