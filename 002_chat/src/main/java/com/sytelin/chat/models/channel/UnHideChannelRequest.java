/*
 * Unhides one channel by id through ClientWrapper.unhideChannel and reports the returned channel,
 * or the status error, to the caller's callback without saving it to ChannelRepository.
 */
package com.sytelin.chat.models.channel;

import android.util.Log;

import androidx.annotation.NonNull;

import com.sytelin.chat.ClientWrapper;
import com.sytelin.chat.callback.VChannelCallback;
import com.sytelin.chat.models.Status;
import com.sytelin.chat.sytelin_callbacks.ChannelCallback;

class UnHideChannelRequest {
    private static final String TAG = UnHideChannelRequest.class.getSimpleName();
    private long channelId;

    UnHideChannelRequest(long channelId) {
        this.channelId = channelId;
    }

    public void execute(@NonNull ChannelCallback unhideChannelCallback) {
        ClientWrapper.unhideChannel(channelId, new VChannelCallback() {
            @Override
            public void onResult(Channel channel, Status status) {
                // Any NullPointerException in this block, such as from a null status, is
                // swallowed, and control falls through to onResult with whatever channel came
                // back.
                try {
                    if (status.getError() != null) {
                        unhideChannelCallback.onError(status.getError());
                        Log.e(TAG, "onStatus: ", status.getError());
                        return;
                    }
                } catch (NullPointerException ignored) {
                }
                Log.i(TAG, "onStatus: user hided channel with id " + channelId);
                unhideChannelCallback.onResult(channel);
            }
        });
    }
}
