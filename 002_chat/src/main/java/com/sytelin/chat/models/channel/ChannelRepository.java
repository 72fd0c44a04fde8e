/*
 * Process-wide cache of channels keyed by id, reached through a lazily created singleton. Saving a
 * channel whose id is already present replaces the old entry. Lookups call the callback straight
 * away on the calling thread, with a null status.
 */
package com.sytelin.chat.models.channel;

import com.sytelin.chat.callback.VChannelCallback;

import java.util.HashMap;
import java.util.Map;

public class ChannelRepository implements IRepository{

    private ChannelRepository(){}
    private static volatile IRepository channelRepository;

    //返回ChannelRepository实例
    public static IRepository getInstance() {
        // Double-checked locking: the volatile field makes the instance built inside the lock
        // visible to threads that skip the lock.
        if (channelRepository == null) {
            synchronized (ChannelRepository.class) {
                if (channelRepository == null)
                    channelRepository = new ChannelRepository();
            }
        }
        return channelRepository;
    }

    private static final Map<Long, Channel> channelsStore = new HashMap<>();

    //将通道保存到存储
    //参数：Channel-通道数组。
    @Override
    public void saveChannels(Channel... channels) {
        for (Channel channel : channels) {
            channelsStore.put(channel.getId(), channel);
        }
    }

    //按id从store获取通道（如果存在）
    //参数：id–渠道id。
    //参数：vchannelcallback–通道获取回调。
    @Override
    public void getChannelById(long channelId, VChannelCallback vChannelCallback) {
        Channel channel = channelsStore.get(channelId);
        // A missing id is not reported as an error. The callback gets a null channel and a null
        // status.
        if (channel == null)
            vChannelCallback.onResult(null, null);
        else {
            vChannelCallback.onResult(channel, null);
        }
    }

    //按id从store删除通道（如果存在）
    //参数：id–渠道id。
    @Override
    public void deleteChannel(long channelId) {
        channelsStore.remove(channelId);
    }


}
