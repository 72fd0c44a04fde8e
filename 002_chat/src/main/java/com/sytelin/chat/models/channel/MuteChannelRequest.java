/*
 * Mutes one channel until a given time and, on success, saves the returned channel into the local
 * repository before passing it to the ChannelCallback.
 */
package com.sytelin.chat.models.channel;

import android.util.Log;

import androidx.annotation.NonNull;

import com.sytelin.chat.ClientWrapper;
import com.sytelin.chat.callback.VChannelCallback;
import com.sytelin.chat.models.Status;
import com.sytelin.chat.sytelin_callbacks.ChannelCallback;

class MuteChannelRequest {
    private static final String TAG = MuteChannelRequest.class.getSimpleName();
    private long channelId;
    /**
     * Passed to the server unchanged; its value and unit are not checked here.
     */
    private long until;

    MuteChannelRequest(long channelId, long until) {
        this.channelId = channelId;
        this.until = until;
    }

    public void execute(@NonNull ChannelCallback muteChannelCallback) {
        ClientWrapper.muteChannel(channelId, until, new VChannelCallback() {
            @Override
            public void onResult(Channel channel, Status status) {
                // A null status is treated as success by the catch below.
                try {
                    if (status.getError() != null) {
                        muteChannelCallback.onError(status.getError());
                        Log.e(TAG, "onStatus: ", status.getError());
                        return;
                    }
                } catch (NullPointerException ignored) {
                }

                Log.i(TAG, "onStatus: user muted channel with id " + channelId);
                // Saving before the callback means a GetChannelRequest started from onResult
                // already sees the muted state locally.
                ChannelRepository.getInstance().saveChannels(channel);
                muteChannelCallback.onResult(channel);
            }
        });
    }
}
