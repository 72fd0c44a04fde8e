/*
 * Joins one channel on the server and returns the joined channel through a ChannelCallback,
 * removing that channel's entry from the local repository on success.
 */
package com.sytelin.chat.models.channel;

import android.util.Log;

import androidx.annotation.NonNull;

import com.sytelin.chat.ClientWrapper;
import com.sytelin.chat.callback.VChannelCallback;
import com.sytelin.chat.models.Status;
import com.sytelin.chat.sytelin_callbacks.ChannelCallback;

class JoinChannelRequest {
    private static final String TAG = JoinChannelRequest.class.getSimpleName();
    private long channelId;

    JoinChannelRequest(long channelId) {
        this.channelId = channelId;
    }

    public void execute(@NonNull ChannelCallback joinChannelCallback) {
        ClientWrapper.joinChannel(channelId, new VChannelCallback() {
            @Override
            public void onResult(Channel channel, Status status) {
                try {
                    if (status.getError() != null) {
                        joinChannelCallback.onError(status.getError());
                        Log.e(TAG, "onStatus: ", status.getError());
                        return;
                    }
                } catch (NullPointerException ignored) {
                }

                // The id comes from the returned channel, not the requested one, so a null channel
                // with no error would throw here; after removal a later GetChannelRequest asks the
                // server again.
                ChannelRepository.getInstance().deleteChannel(channel.getId());
                Log.i(TAG, "onStatus: user joined to channel with id " + channelId);
                joinChannelCallback.onResult(channel);
            }
        });
    }
}
