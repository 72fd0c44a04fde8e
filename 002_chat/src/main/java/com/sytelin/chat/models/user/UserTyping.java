/*
 * Carries a user, a channel id and a typing flag, all set by the constructor and read through
 * getters.
 */
package com.sytelin.chat.models.user;

public class UserTyping {

    private User user;
    private long channelId;
    /**
     * Package-private, so code in the same package can also change it.
     */
    boolean isTyping;

    public UserTyping(User user, long channelId, boolean isTyping) {
        this.user = user;
        this.channelId = channelId;
        this.isTyping = isTyping;
    }

    public User getUser() {
        return user;
    }

    public long getChannelId() {
        return channelId;
    }

    public boolean isTyping() {
        return isTyping;
    }
}
