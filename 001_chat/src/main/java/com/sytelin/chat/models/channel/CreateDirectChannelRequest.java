package com.sytelin.chat.models.channel;

import android.util.Log;

import androidx.annotation.NonNull;

import com.sytelin.chat.callback.VChannelCallback;
import com.sytelin.chat.models.Status;
import com.sytelin.chat.models.member.Member;
import com.sytelin.chat.models.user.User;
import com.sytelin.chat.sytelin_callbacks.ChannelCallback;
import com.sytelin.chat.wrapper.ClientWrapper;

import java.util.Collections;

public class CreateDirectChannelRequest {
    private String metadata = "";
    private String label = "";
    private String member;

    private static final String TAG = CreateDirectChannelRequest.class.getSimpleName();

    /**
     * Request which would be sent to chat client to
     * create a Direct channel with provide info.
     *
     * @param user - {@link User} which will be participant
     *             for this channel.
     */
    public CreateDirectChannelRequest(@NonNull User user) {
        // Only the user's id is kept; later changes to the User object do not affect the request.
        this.member = user.getId();
    }


    /**
     * Create a Direct channel with metadata.
     * <p>
     * Default value '' empty string.
     *
     * @param metadata - provided string use for channel metadata.
     * @return - Direct channel builder {@link CreateDirectChannelRequest}
     */
    public CreateDirectChannelRequest withMetadata(@NonNull String metadata) {
        this.metadata = metadata;
        return this;
    }

    /**
     * Create a Direct channel with label.
     * <p>
     * Default value '' empty string.
     *
     * @param label - provided string use for channel label
     * @return - Direct channel builder {@link CreateDirectChannelRequest}
     */
    public CreateDirectChannelRequest withLabel(@NonNull String label) {
        this.label = label;
        return this;
    }

    /**
     * metadata and label go as empty strings unless set. A non-null status with an error goes to
     * onError. Otherwise, including a null status, the channel is logged and passed on.
     */
    public void execute(@NonNull ChannelCallback createChannelCallback) {
        // Arguments are positional Strings, so swapping uri and metadata would still compile. The
        // label is not sent; the only member is the given user.
        ClientWrapper.createChannel(
                "direct",
                "",
                "",
                metadata,
                "",
                Collections.singletonList(new Member.Builder(member).build()),
                new VChannelCallback() {
                    @Override
                    public void onResult(Channel channel, Status status) {
                        try {
                            if (status.getError() != null) {
                                createChannelCallback.onError(status.getError());
                                Log.e(TAG, "onResult: ", status.getError());
                                return;
                            }
                        } catch (NullPointerException e) {
                        }
                        Log.i(TAG, "onResult: " + channel.toString());
                        createChannelCallback.onResult(channel);
                    }
                });
    }
}
