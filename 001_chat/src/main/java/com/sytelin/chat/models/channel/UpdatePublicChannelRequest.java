/*
 * Collects public channel changes, including the uri, through chained with-methods that each
 * overwrite one field and return the same builder. Execute passes uri, subject, metadata and
 * avatar URL to ClientWrapper.updateChannel. An error status goes to onError; otherwise the
 * returned channel is saved to the shared ChannelRepository and then handed to onResult.
 */
package com.sytelin.chat.models.channel;

import android.util.Log;

import androidx.annotation.NonNull;

import com.sytelin.chat.callback.VChannelCallback;
import com.sytelin.chat.models.Status;
import com.sytelin.chat.sytelin_callbacks.ChannelCallback;
import com.sytelin.chat.wrapper.ClientWrapper;

/**
 * Builder for a public channel update, with uri added to the private set. Every field but the
 * label is sent on execute; the label is not sent.
 */
public class UpdatePublicChannelRequest {
    private static final String TAG = UpdatePublicChannelRequest.class.getSimpleName();

    /**
     * Defaults to empty, so an update that never calls withUri sends an empty uri.
     */
    String uri = "";
    String subject = "";
    String metadata = "";
    String avatarUrl = "";
    String label = "";
    private long channelId;
    private IRepository channelRepository = ChannelRepository.getInstance();

    public UpdatePublicChannelRequest(long channelId) {
        this.channelId = channelId;
    }

    public UpdatePublicChannelRequest withUri(@NonNull String uri)
    {
        this.uri = uri;
        return this;
    }

    public UpdatePublicChannelRequest withSubject(@NonNull String subject) {
        this.subject = subject;
        return this;
    }

    public UpdatePublicChannelRequest withMetadata(@NonNull String metadata) {
        this.metadata = metadata;
        return this;
    }

    public UpdatePublicChannelRequest withAvatarUrl(@NonNull String avatarUrl) {
        this.avatarUrl = avatarUrl;
        return this;
    }

    public UpdatePublicChannelRequest withLabel(@NonNull String label) {
        this.label = label;
        return this;
    }

    public void execute(@NonNull ChannelCallback channelCallback) {
        // Arguments go in the order id, uri, subject, metadata, avatar URL; swapping two strings
        // here would still compile but would send them to the wrong slots.
        ClientWrapper.updateChannel(channelId, uri, subject, metadata, avatarUrl, new VChannelCallback() {
            @Override
            public void onResult(Channel channel, Status status) {
                // A null status is treated as no error, and the success path runs.
                if (status != null && status.getError() != null) {
                    channelCallback.onError(status.getError());
                    Log.e(TAG, "onStatus: ", status.getError());
                    return;
                }
                Log.i(TAG, "onStatus: channel updated, id " + channelId);
                // Saving comes before onResult, so code run from the callback that reads the
                // repository already finds the updated channel.
                channelRepository.saveChannels(channel);
                channelCallback.onResult(channel);
            }
        });
    }
}
