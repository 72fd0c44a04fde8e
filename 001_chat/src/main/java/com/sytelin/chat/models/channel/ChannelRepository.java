/*
 * Keeps channels in memory, keyed by channel id, behind a single lazily created instance reached
 * through getInstance(). The map is static, so every caller reads and writes the same store.
 */
package com.sytelin.chat.models.channel;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public class ChannelRepository implements IRepository {
    private static volatile IRepository channelRepository;
    private static final Map<Long, Channel> channelsStore = new HashMap<>();

    private ChannelRepository() {
    }

    /**
     * Double-checked locking: the volatile field lets later calls skip the lock once it is set,
     * and the second null check inside the lock stops two threads that both saw null from each
     * making an instance.
     */
    public static IRepository getInstance() {
        if (channelRepository == null) {
            synchronized (ChannelRepository.class) {
                if (channelRepository == null) {
                    channelRepository = new ChannelRepository();
                }
            }
        }
        return channelRepository;
    }

    @Override
    public void saveChannels(Channel... channels) {
        // A channel whose id is already stored replaces the old entry, and within one call a later
        // duplicate wins.
        for (Channel ch : channels) {
            channelsStore.put(ch.getId(), ch);
        }
    }

    @Override
    @Nullable
    public Channel getChannelById(long channelId) {
        return channelsStore.get(channelId);
    }

    @Override
    public void deleteChannel(long channelId) {
        channelsStore.remove(channelId);
    }
}
