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
 * Builder for a private channel. Every String field defaults to an empty string and members to an
 * empty list, so execute works with no setters called.
 */
public class CreatePrivateChannelRequest {

    private String subject = "";

    private String metadata = "";

    private String label = "";

    private String avatarUri = "";

    private List<Member> members = new ArrayList<Member>();

    private static final String TAG = CreatePrivateChannelRequest.class.getSimpleName();

    /**
     * Create a Private channel with subject.
     * <p>
     * Default value '' empty string.
     *
     * @param subject - provided string use for channel subject
     * @return - Private channel builder {@link CreatePrivateChannelRequest}
     */
    public CreatePrivateChannelRequest withSubject(@NonNull String subject) {
        this.subject = subject;
        return this;
    }

    /**
     * Create a Private channel with metadata.
     * <p>
     * Default value '' empty string.
     *
     * @param metadata - provided string use for channel metadata.
     * @return - Private channel builder {@link CreatePrivateChannelRequest}
     */
    public CreatePrivateChannelRequest withMetadata(@NonNull String metadata) {
        this.metadata = metadata;
        return this;
    }

    /**
     * Create a Private channel with label.
     * <p>
     * Default value '' empty string.
     *
     * @param label - provided string use for channel label
     * @return - Private channel builder {@link CreatePrivateChannelRequest}
     */
    public CreatePrivateChannelRequest withLabel(@NonNull String label) {
        this.label = label;
        return this;
    }

    /**
     * Create a Private channel with avatar URL.
     * <p>
     * Default value '' empty string.
     *
     * @param avatarUri - provided string use for channel avatar URL
     * @return - Private channel builder {@link CreatePrivateChannelRequest}
     */
    public CreatePrivateChannelRequest withAvatarUrl(@NonNull String avatarUri) {
        this.avatarUri = avatarUri;
        return this;
    }

    /**
     * Create a Private channel with provided list of channel members.
     * <p>
     * Default value empty list.
     *
     * @param members - provided list of Members that are participant
     *                for this channel.
     * @return - Private channel builder {@link CreatePrivateChannelRequest}
     */
    public CreatePrivateChannelRequest withMembers(@NonNull List<Member> members) {
        // Keeps the caller's list itself. Entries added or removed before execute are what gets
        // sent.
        this.members = members;
        return this;
    }


    /**
     * An error in a non-null status goes to onError. Otherwise, including a null status, which the
     * catch absorbs, the channel is logged and passed to onResult.
     */
    public void execute(@NonNull ChannelCallback createChannelCallback) {
        // subject, metadata and avatarUri are all Strings passed by position; their order must
        // match createChannel. A private channel has no uri, and the label is not sent.
        ClientWrapper.createChannel(
                "private",
                "",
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
