/*
 * Extends the group operator for one public channel id with three additions. Joining sends a
 * JoinChannelRequest for that id. A five-field update chains uri, subject, metadata, label and
 * avatar onto an UpdatePublicChannelRequest and executes it. A static factory starts channel
 * creation. Each action passes the caller's callback straight to execute, so results reach the
 * caller only through that callback.
 */
package com.sytelin.chat.operators;

import com.sytelin.chat.models.channel.CreatePublicChannelRequest;
import com.sytelin.chat.models.channel.JoinChannelRequest;
import com.sytelin.chat.models.channel.UpdatePublicChannelRequest;
import com.sytelin.chat.sytelin_callbacks.ChannelCallback;

public class PublicChannelOperator extends GroupChannelOperator {


    PublicChannelOperator(long channelId) {
        super(channelId);
    }

    /**
     * build()
     *
     * @param channelId required for each channel
     * @return ChannelOperator
     * @see ChannelOperator
     */
    public static PublicChannelOperator build(long channelId) {
        return new PublicChannelOperator(channelId);
    }

    /**
     * join()
     * <p>
     * Join to public channel.
     *
     * @param joinChannelCallback callback
     */
    public void join(ChannelCallback joinChannelCallback) {
        // Uses this operator's channelId, so the operator must have been built for the channel
        // being joined.
        JoinChannelRequest request = new JoinChannelRequest(channelId);
        request.execute(joinChannelCallback);
    }


    /**
     * Named update rather than updateChannel. Unlike the private variant it also sends a uri, and
     * avatarUri goes to withAvatarUrl.
     */
    public void update(String uri, String subject, String metadata, String label, String avatarUri, ChannelCallback channelCallback) {
        new UpdatePublicChannelRequest(channelId)
                .withUri(uri)
                .withSubject(subject)
                .withMetadata(metadata)
                .withLabel(label)
                .withAvatarUrl(avatarUri)
                .execute(channelCallback);
    }

    /**
     * Returns the creation request unexecuted, for the caller to configure and run.
     */
    public static CreatePublicChannelRequest createChannelRequest() {
        return new CreatePublicChannelRequest();
    }
}
