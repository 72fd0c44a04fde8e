/*
 * Receives one channel and the Status of the request that produced it.
 */
package com.sytelin.chat.callback;

import com.sytelin.chat.models.Status;
import com.sytelin.chat.models.channel.Channel;

public interface VChannelCallback {
    void onResult(Channel channel, Status status);
}
