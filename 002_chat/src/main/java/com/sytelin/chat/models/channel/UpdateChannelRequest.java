/*
 * Declares one method, execute, which takes a non-null callback for a channel result.
 */
package com.sytelin.chat.models.channel;

import androidx.annotation.NonNull;

import com.sytelin.chat.sytelin_callbacks.ChannelCallback;

interface UpdateChannelRequest {
    void execute(@NonNull ChannelCallback channelCallback);
}
