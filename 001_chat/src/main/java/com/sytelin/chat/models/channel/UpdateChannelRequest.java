/*
 * Builds and sends a channel update: the with methods set uri, subject, metadata and avatar URL on
 * the same object and return it for chaining, and execute then passes all four with the channel id
 * to ClientWrapper.updateChannel. The reply goes to a ChannelCallback as onError when the status
 * has an error, and as onResult otherwise.
 */
package com.sytelin.chat.models.channel;

import android.util.Log;

import androidx.annotation.NonNull;

import com.sytelin.chat.sytelin_callbacks.ChannelCallback;
import com.sytelin.chat.wrapper.ClientWrapper;

public class UpdateChannelRequest {
    /**
     * Each of the four fields starts as an empty string, so any value not set through its with
     * method is still sent, as "".
     */
    String uri = "";
    String subject = "";
    String metadata = "";
    String avatarUrl = "";
    private final long channelId;
    private final static String TAG = UpdateChannelRequest.class.getSimpleName();

    public UpdateChannelRequest(long channelId) {
        this.channelId = channelId;
    }

    public UpdateChannelRequest withUri(@NonNull String uri) {
        this.uri = uri;
        return this;
    }

    public UpdateChannelRequest withSubject(@NonNull String subject) {
        this.subject = subject;
        return this;
    }

    public UpdateChannelRequest withMetadata(@NonNull String metadata) {
        this.metadata = metadata;
        return this;
    }

    public UpdateChannelRequest withAvatarUrl(@NonNull String avatarUrl) {
        this.avatarUrl = avatarUrl;
        return this;
    }

    public void execute(@NonNull ChannelCallback channelCallback) {
        ClientWrapper.updateChannel(channelId, uri, subject, metadata, avatarUrl,
                (channel, status) -> {
                    // A null status is reported through onResult.
                    if (status != null && status.getError() != null) {
                        channelCallback.onError(status.getError());
                        Log.e(TAG, "onStatus: ", status.getError());
                        return;
                    }
                    // The log shows the id held by this request, not anything from the returned
                    // channel.
                    Log.i(TAG, "onStatus: channel updated, id " + channelId);
                    channelCallback.onResult(channel);
                });
    }
}
