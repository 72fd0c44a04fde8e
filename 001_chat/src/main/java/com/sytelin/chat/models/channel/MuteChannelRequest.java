/*
 * Mutes one channel through ClientWrapper.muteChannel, passing the until value through unchanged,
 * and reports the channel from the reply or the error to a ChannelCallback.
 */
package com.sytelin.chat.models.channel;

import android.util.Log;

import androidx.annotation.NonNull;

import com.sytelin.chat.sytelin_callbacks.ChannelCallback;
import com.sytelin.chat.wrapper.ClientWrapper;

public class MuteChannelRequest {
    private static final String TAG = MuteChannelRequest.class.getSimpleName();
    private final long channelId;
    /**
     * Handed to the wrapper as given; no range or unit is checked here.
     */
    private final long until;

    public MuteChannelRequest(long channelId, long until) {
        this.channelId = channelId;
        this.until = until;
    }

    public void execute(@NonNull ChannelCallback muteChannelCallback) {
        ClientWrapper.muteChannel(channelId, until, (channel, status) -> {
            try {
                // A set error goes to onError and is logged, ending the reply; a null status is
                // swallowed by the catch and treated as success.
                if (status.getError() != null) {
                    muteChannelCallback.onError(status.getError());
                    Log.e(TAG, "onStatus: ", status.getError());
                    return;
                }
            } catch (NullPointerException ignored) {
            }
            Log.i(TAG, "onStatus: user muted channel with id " + channel);
            muteChannelCallback.onResult(channel);
        });
    }
}
