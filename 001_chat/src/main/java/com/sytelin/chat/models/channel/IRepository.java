/*
 * Contract for a channel store keyed by id: save, look up (null when absent), delete.
 */
package com.sytelin.chat.models.channel;

import androidx.annotation.Nullable;

public interface IRepository {
    void saveChannels(Channel... channels);

    @Nullable
    Channel getChannelById(long channelId);

    void deleteChannel(long channelId);
}
