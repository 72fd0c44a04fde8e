/*
 * Unmutes one channel by id through ClientWrapper.unmuteChannel. On success the returned channel
 * is saved to the shared ChannelRepository and then passed to the callback; an error status goes
 * only to onError.
 */
package com.sytelin.chat.models.channel;

import android.util.Log;

import androidx.annotation.NonNull;

import com.sytelin.chat.ClientWrapper;
import com.sytelin.chat.callback.VChannelCallback;
import com.sytelin.chat.models.Status;
import com.sytelin.chat.sytelin_callbacks.ChannelCallback;

class UnMuteChannelRequest {
    private static final String TAG = UnMuteChannelRequest.class.getSimpleName();
    private long channelId;

    UnMuteChannelRequest(long channelId) {
        this.channelId = channelId;
    }

    public void execute(@NonNull ChannelCallback unMuteChannelCallback) {
        ClientWrapper.unmuteChannel(channelId, new VChannelCallback() {
            @Override
            public void onResult(Channel channel, Status status) {
                // A null status throws inside this try, is ignored, and leads to the success path.
                try {
                    if (status.getError() != null) {
                        unMuteChannelCallback.onError(status.getError());
                        Log.e(TAG, "onStatus: ", status.getError());
                        return;
                    }
                } catch (NullPointerException ignored) {
                }
                Log.i(TAG, "onStatus: user unmuted channel with id " + channelId);
                // Saved before onResult, so repository readers triggered from the callback see the
                // unmuted state.
                ChannelRepository.getInstance().saveChannels(channel);
                unMuteChannelCallback.onResult(channel);
            }
        });
    }
}
