/*
 * Local channel store: GetChannelRequest reads it before asking the server and saves server
 * results into it.
 */
package com.sytelin.chat.models.channel;

import com.sytelin.chat.callback.VChannelCallback;

public interface IRepository {
    void saveChannels(Channel... channels);

    void getChannelById(long channelId, VChannelCallback getChannelCallback);

    void deleteChannel(long channelId);
}
