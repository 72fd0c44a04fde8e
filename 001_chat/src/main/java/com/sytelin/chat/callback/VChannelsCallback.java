/*
 * Receives an array of channels, the ChannelsPage describing them, and the request's Status.
 */
package com.sytelin.chat.callback;

import com.sytelin.chat.models.Status;
import com.sytelin.chat.models.channel.Channel;
import com.sytelin.chat.models.channel.ChannelsPage;

public interface VChannelsCallback {
    void onResult(Channel[] channels, ChannelsPage channelsPage, Status status);
}
