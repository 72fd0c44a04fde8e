/*
 * An immutable holder that pairs a channel id with a user and a name string. It has only private
 * fields, a constructor and getters, so its values cannot change after creation.
 */
package com.sytelin.chat.models.channel;

import com.sytelin.chat.models.user.User;

public class ChannelEvent {
    private long channelId;
    private User user;
    private String name;

    public ChannelEvent(long channelId, User user, String name) {
        this.channelId = channelId;
        this.user = user;
        this.name = name;
    }

    public long getChannelId() {
        return channelId;
    }

    public User getUser() {
        return user;
    }

    public String getName() {
        return name;
    }
}
