package com.sytelin.chat.models.channel;

import androidx.annotation.NonNull;

import com.sytelin.chat.sytelin_callbacks.ChannelCallback;

/**
 * Shared contract of the Direct, Private and Public builders: configure first, then call execute
 * once to send.
 */
public interface CreateChannelRequest {

    /**
     * Create the Channel with provided data
     * fields and send request to chat client.
     *
     * @param createChannelCallback - the callback which will be
     *                              performed after completion
     *                              of sending request.
     */
    void execute(@NonNull ChannelCallback createChannelCallback);
}
