/*
 * Delivers a list of Channel objects from an operation, or the SytelinException describing why it
 * failed.
 */
package com.sytelin.chat.sytelin_callbacks;

import com.sytelin.chat.models.SytelinException;
import com.sytelin.chat.models.channel.Channel;

import java.util.List;

public interface ChannelsCallback {
    void onResult(List<Channel> channels);

    void onError(SytelinException e);
}
