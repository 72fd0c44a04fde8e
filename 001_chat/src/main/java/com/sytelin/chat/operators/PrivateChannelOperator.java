/*
 * Extends the group operator for one private channel id. It adds a four-field update that chains
 * the setters on an UpdatePrivateChannelRequest and executes it with the caller's callback, plus a
 * static creation factory. Kicking, blocking and member changes are inherited unchanged from
 * GroupChannelOperator.
 */
package com.sytelin.chat.operators;

import com.sytelin.chat.models.channel.CreatePrivateChannelRequest;
import com.sytelin.chat.models.channel.UpdatePrivateChannelRequest;
import com.sytelin.chat.sytelin_callbacks.ChannelCallback;

public class PrivateChannelOperator extends GroupChannelOperator {


    /**
     * Package-private, so outside callers use build() instead.
     */
    PrivateChannelOperator(long channelId) {
        super(channelId);
    }

    /**
     * build()
     *
     * @param channelId required for each channel
     * @return ChannelOperator
     * @see ChannelOperator
     */
    public static PrivateChannelOperator build(long channelId) {
        return new PrivateChannelOperator(channelId);
    }



    /**
     * avatarUri is passed to withAvatarUrl.
     */
    public void updateChannel(String subject, String metadata, String label, String avatarUri, ChannelCallback channelCallback) {
        new UpdatePrivateChannelRequest( channelId)
                .withSubject(subject)
                .withMetadata(metadata)
                .withLabel(label)
                .withAvatarUrl(avatarUri)
                .execute(channelCallback);
    }

    /**
     * Needs no id and only returns the request; nothing is executed.
     */
    public static CreatePrivateChannelRequest createChannelRequest() {
        return new CreatePrivateChannelRequest();
    }
}
