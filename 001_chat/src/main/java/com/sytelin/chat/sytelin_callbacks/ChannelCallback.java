/*
 * Delivers one Channel produced by an operation, or the SytelinException that stopped it.
 */
package com.sytelin.chat.sytelin_callbacks;

import com.sytelin.chat.models.SytelinException;
import com.sytelin.chat.models.channel.Channel;

public interface ChannelCallback {
    void onResult(Channel channel);

    void onError(SytelinException e);
}
