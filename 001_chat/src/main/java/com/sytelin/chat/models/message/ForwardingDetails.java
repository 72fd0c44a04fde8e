/*
 * Holds a message id, a channel id, a user and a hop count as a serializable value with value
 * equality. equals compares all four fields, and hashCode uses only the three numeric ones.
 */
package com.sytelin.chat.models.message;

import androidx.annotation.NonNull;

import com.sytelin.chat.models.user.User;

import java.io.Serializable;
import java.util.Objects;

public class ForwardingDetails implements Serializable {
    long messageId;
    long channelId;
    User user;
    /**
     * Copied from the constructor argument without any range check.
     */
    int hops;

    public ForwardingDetails(long messageId, long channelId, User user, int hops) {
        this.messageId = messageId;
        this.channelId = channelId;
        this.user = user;
        this.hops = hops;
    }

    public long getMessageId() {
        return messageId;
    }

    public long getChannelId() {
        return channelId;
    }

    public User getUser() {
        return user;
    }

    public int getHops() {
        return hops;
    }

    @NonNull
    @Override
    public String toString() {
        return "ForwardingDetails{" +
                "messageId=" + messageId +
                ", channelId=" + channelId +
                ", user=" + user +
                ", hops=" + hops +
                '}';
    }

    /**
     * Compares user with Objects.equals, so either user may be null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ForwardingDetails)) return false;
        ForwardingDetails that = (ForwardingDetails) o;
        return this.messageId == that.messageId
                && this.channelId == that.channelId
                && this.hops == that.hops
                && Objects.equals(this.user, that.user);
    }

    @Override
    public int hashCode() {
        // Leaves user out, which still agrees with equals: objects equal there share these three
        // values. Instances that differ only in user get the same hash.
        return Objects.hash(messageId, channelId, hops);
    }
}
