/*
 * Asks ClientWrapper.createThread for a thread on one message of a channel and reports the outcome
 * on a ChannelCallback.
 */
package com.sytelin.chat.models.channel;

import androidx.annotation.NonNull;

import com.sytelin.chat.sytelin_callbacks.ChannelCallback;
import com.sytelin.chat.wrapper.ClientWrapper;

public class CreateThreadRequest {
    private final long messageId;
    private final long channelId;

    public CreateThreadRequest(long messageId, long channelId) {
        this.messageId = messageId;
        this.channelId = channelId;
    }

    public void execute(@NonNull ChannelCallback createChannelCallback) {
        // The call takes channelId before messageId, the reverse of the constructor's order. An
        // error yields onError only; a null status skips the check and reaches onResult.
        ClientWrapper.createThread(channelId, messageId, (channel, status) -> {
            try {
                if (status.getError() != null) {
                    createChannelCallback.onError(status.getError());
                    return;
                }
            } catch (NullPointerException ignored) {
            }
            createChannelCallback.onResult(channel);
        });
    }
}
