/*
 * Holds one direct channel's id and turns an update call into an UpdateDirectChannelRequest
 * carrying metadata and label, executed with the caller's callback. Creating a channel instead
 * goes through a static factory that takes a User rather than an id.
 */
package com.sytelin.chat.operators;

import androidx.annotation.NonNull;

import com.sytelin.chat.models.channel.CreateDirectChannelRequest;
import com.sytelin.chat.models.channel.UpdateDirectChannelRequest;
import com.sytelin.chat.models.user.User;
import com.sytelin.chat.sytelin_callbacks.ChannelCallback;

public class DirectChannelOperator extends ChannelOperator {


    /**
     * Package-private, so code outside this package obtains an operator through build().
     */
    DirectChannelOperator(long channelId) {
        super(channelId);
    }

    /**
     * build()
     *
     * @param channelId required for each channel
     * @return ChannelOperator
     * @see ChannelOperator
     */
    public static DirectChannelOperator build(long channelId) {
        return new DirectChannelOperator(channelId);
    }



    /**
     * Only metadata and label are sent here; the channel id comes from the channelId field kept by
     * ChannelOperator.
     */
    public void updateChannel(String metadata,  String label, ChannelCallback channelCallback) {
        new UpdateDirectChannelRequest( channelId)
                .withMetadata(metadata)
                .withLabel(label)
                .execute(channelCallback);
    }

    /**
     * Returns the request without executing it, so the caller must configure and run it.
     */
    public static CreateDirectChannelRequest createChannelRequest(@NonNull User user) {
        return new CreateDirectChannelRequest(user);
    }
}
