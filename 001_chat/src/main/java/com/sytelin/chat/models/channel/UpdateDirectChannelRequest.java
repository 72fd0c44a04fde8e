package com.sytelin.chat.models.channel;

import android.util.Log;

import androidx.annotation.NonNull;

import com.sytelin.chat.callback.VChannelCallback;
import com.sytelin.chat.models.Status;
import com.sytelin.chat.sytelin_callbacks.ChannelCallback;
import com.sytelin.chat.wrapper.ClientWrapper;

/**
 * Builder for a direct channel update. Only metadata and label can be set, and only metadata is
 * sent.
 */
public class UpdateDirectChannelRequest {
    private static final String TAG = UpdateDirectChannelRequest.class.getSimpleName();

    /**
     * Metadata that is never set is still sent, as an empty string.
     */
    String metadata = "";
    String label = "";
    private long channelId;
    /**
     * The repository is taken when the request is built, not when the result arrives.
     */
    private IRepository channelRepository = ChannelRepository.getInstance();

    public UpdateDirectChannelRequest(long channelId) {
        this.channelId = channelId;
    }

    public UpdateDirectChannelRequest withMetadata(@NonNull String metadata) {
        this.metadata = metadata;
        return this;
    }

    public UpdateDirectChannelRequest withLabel(@NonNull String label) {
        this.label = label;
        return this;
    }

    public void execute(@NonNull ChannelCallback channelCallback) {
        ClientWrapper.updateChannel(channelId, "", "", metadata, "", new VChannelCallback() {
            @Override
            public void onResult(Channel channel, Status status) {
                // A null status is treated as no error, and the success path runs.
                if (status != null && status.getError() != null) {
                    channelCallback.onError(status.getError());
                    Log.e(TAG, "onStatus: ", status.getError());
                    return;
                }
                Log.i(TAG, "onStatus: channel updated, id " + channelId);
                // The channel is saved before the callback, so listeners read the updated channel
                // from the repository.
                channelRepository.saveChannels(channel);
                channelCallback.onResult(channel);
            }
        });
    }
}
