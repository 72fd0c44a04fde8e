/*
 * Unblocks one channel by wrapping its id in a one-element array for ClientWrapper.unblockChannel.
 * It reports the resulting channel list, or the status error, to the caller's callback and saves
 * nothing to ChannelRepository.
 */
package com.sytelin.chat.models.channel;

import android.util.Log;

import androidx.annotation.NonNull;

import com.sytelin.chat.ClientWrapper;
import com.sytelin.chat.callback.VChannelsCallback;
import com.sytelin.chat.models.Status;
import com.sytelin.chat.sytelin_callbacks.ChannelsCallback;

import java.util.Arrays;

class UnBlockChannelRequest {
    private static final String TAG = UnBlockChannelRequest.class.getSimpleName();
    private long channelId;

    UnBlockChannelRequest(long channelId) {
        this.channelId = channelId;
    }

    public void execute(@NonNull ChannelsCallback unblockChannelsCallback) {

        long[] channelIds = new long[]{channelId};
        ClientWrapper.unblockChannel(channelIds, new VChannelsCallback() {
            @Override
            public void onResult(Channel[] channels, ChannelsPage channelsPage, Status status) {
                // A null status raises NullPointerException inside this try, which is swallowed,
                // so the success path runs; the channelsPage argument is not used.
                try {
                    if (status.getError() != null) {
                        unblockChannelsCallback.onError(status.getError());
                        Log.e(TAG, "onStatus: ", status.getError());
                        return;
                    }
                } catch (NullPointerException ignored) {
                }
                Log.i(TAG, "onStatus: user blocked channel with id " + channelId);
                // Arrays.asList wraps channels as a fixed-size list; a null array throws
                // NullPointerException.
                unblockChannelsCallback.onResult(Arrays.asList(channels));
            }
        });
    }
}
