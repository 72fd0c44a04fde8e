package com.sytelin.chat.models.channel;

import android.util.Log;

import androidx.annotation.NonNull;

import com.sytelin.chat.callback.VChannelCallback;
import com.sytelin.chat.models.Status;
import com.sytelin.chat.models.member.Member;
import com.sytelin.chat.sytelin_callbacks.ChannelCallback;
import com.sytelin.chat.wrapper.ClientWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * A create channel builder for Public type channels.
 */
public class CreatePublicChannelRequest {
    private String uri = "";
    private String subject = "";
    private String metadata = "";
    private String label = "";
    private String avatarUri = "";
    private List<Member> members = new ArrayList<Member>();

    private static final String TAG = CreatePublicChannelRequest.class.getSimpleName();

    /**
     * Create a Public channel with uri.
     * <p>
     * Default value '' empty string.
     *
     * @param uri - provided string use for channel uri
     * @return - Public channel builder {@link CreatePublicChannelRequest}
     */
    public CreatePublicChannelRequest withUri(@NonNull String uri) {
        // uri is sent after the type in createChannel and is empty unless set here.
        this.uri = uri;
        return this;
    }

    /**
     * Create a Public channel with subject.
     * <p>
     * Default value '' empty string.
     *
     * @param subject - provided string use for channel subject
     * @return - Public channel builder {@link CreatePublicChannelRequest}
     */
    public CreatePublicChannelRequest withSubject(@NonNull String subject) {
        this.subject = subject;
        return this;
    }

    /**
     * Create a Public channel with metadata.
     * <p>
     * Default value '' empty string.
     *
     * @param metadata - provided string use for channel metadata.
     * @return - Public channel builder {@link CreatePublicChannelRequest}
     */
    public CreatePublicChannelRequest withMetadata(@NonNull String metadata) {
        this.metadata = metadata;
        return this;
    }

    /**
     * Create a Public channel with label.
     * <p>
     * Default value '' empty string.
     *
     * @param label - provided string use for channel label
     * @return - Public channel builder {@link CreatePublicChannelRequest}
     */
    public CreatePublicChannelRequest withLabel(@NonNull String label) {
        this.label = label;
        return this;
    }

    /**
     * Create a Public channel with avatar URL.
     * <p>
     * Default value '' empty string.
     *
     * @param avatarUri - provided string use for channel avatar URL
     * @return - Public channel builder {@link CreatePublicChannelRequest}
     */
    public CreatePublicChannelRequest withAvatarUrl(@NonNull String avatarUri) {
        this.avatarUri = avatarUri;
        return this;
    }

    /**
     * Create a Public channel with provided list of channel members.
     * <p>
     * Default value empty list.
     *
     * @param members -  provided list of Members that are participant
     *                for this channel.
     * @return - Public channel builder {@link CreatePublicChannelRequest}
     */
    public CreatePublicChannelRequest withMembers(@NonNull List<Member> members) {
        // Keeps the caller's list itself. Changes made to it before execute are what gets sent.
        this.members = members;
        return this;
    }

    /**
     * Same result handling as the other create requests: an error in a non-null status goes to
     * onError. Otherwise the channel is logged and handed to onResult.
     */
    public void execute(@NonNull ChannelCallback createChannelCallback) {
        // Four String arguments follow the type by position: uri, subject, metadata, avatarUri.
        // Reordering them would still compile and send the wrong fields. The label is not sent.
        ClientWrapper.createChannel(
                "public",
                uri,
                subject,
                metadata,
                avatarUri,
                members,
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
