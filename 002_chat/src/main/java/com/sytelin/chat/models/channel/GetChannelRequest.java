/*
 * Fetches one channel, trying the local repository first and asking the server only when the
 * repository yields no channel. A channel fetched from the server is saved to the repository
 * before it is handed to the caller, so later lookups can be answered locally.
 */
package com.sytelin.chat.models.channel;

import android.util.Log;

import androidx.annotation.NonNull;

import com.sytelin.chat.ClientWrapper;
import com.sytelin.chat.callback.VChannelCallback;
import com.sytelin.chat.models.Status;
import com.sytelin.chat.sytelin_callbacks.ChannelCallback;

public class GetChannelRequest {
    private static final String TAG = GetChannelRequest.class.getSimpleName();
    private long channelId;
    private IRepository channelRepository;

    public GetChannelRequest(long channelId) {
        this.channelRepository = ChannelRepository.getInstance();
        this.channelId = channelId;
    }

    public void execute(@NonNull ChannelCallback getChannelCallback) {
        channelRepository.getChannelById(channelId, new VChannelCallback() {
            @Override
            public void onResult(Channel channel, Status status) {
                // The repository's status is not checked: any null channel, whatever the reason,
                // leads to the server request.
                if (channel != null) {
                    Log.i(TAG, "onResult: channel retrieved from sdk repository");
                    getChannelCallback.onResult(channel);
                } else {
                    ClientWrapper.getChannel(channelId, new VChannelCallback() {
                        @Override
                        public void onResult(Channel channel, Status status) {
                            // A null status skips the error check, so the channel is saved and
                            // returned even if it is null.
                            try {
                                if (status.getError() != null) {
                                    getChannelCallback.onError(status.getError());
                                    Log.e(TAG, "onResult: ", status.getError());
                                    return;
                                }
                            } catch (NullPointerException ignored) {
                            }

                            // Saving comes before the callback so that a lookup made from inside
                            // onResult already finds the channel locally.
                            channelRepository.saveChannels(channel);
                            Log.i(TAG, "onResult: channel retrieved");
                            getChannelCallback.onResult(channel);
                        }
                    });
                }
            }
        });
    }
}
