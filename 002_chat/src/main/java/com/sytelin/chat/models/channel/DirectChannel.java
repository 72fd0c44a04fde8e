/*
 * Models a one-to-one channel as a value object: the constructor fills every field, and the
 * getters return them unchanged, except muteExpireDate, which turns the stored mute time into a
 * Date. Changing the metadata or label is handed to an update request, and creating a new channel
 * is handed to a create request built from a user. setLastMessage is the only setter.
 */
package com.sytelin.chat.models.channel;

import androidx.annotation.NonNull;

import com.sytelin.chat.models.member.Member;
import com.sytelin.chat.models.message.Message;
import com.sytelin.chat.models.user.User;
import com.sytelin.chat.sytelin_callbacks.ChannelCallback;

import java.util.Calendar;
import java.util.Date;

public class DirectChannel extends Channel {
    long id;
    String metadata = "";
    String label = "";
    long createdAt = 0;
    long updatedAt = 0;
    Member peer = null;
    Message lastMessage;
    long unread = 0;
    boolean isMuted = false;
    long muteUntil = 0;

    public DirectChannel(long id, String metadata, String label, long createdAt, long updatedAt, Member[] members, Message lastMessage, long unread, boolean isMuted, long muteUntil) {
        this.id = id;
        this.metadata = metadata;
        this.label = label;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        // Only the first member is kept as the peer; an empty array leaves peer null, and a null
        // array would throw.
        this.peer = members.length > 0 ? members[0] : null;
        this.lastMessage = lastMessage;
        this.unread = unread;
        this.isMuted = isMuted;
        this.muteUntil = muteUntil;
    }

    @Override
    public long getId() {
        return this.id;
    }

    @Override
    public String getLabel() {
        return this.label;
    }

    @Override
    public Message getLastMessage() {
        return lastMessage;
    }

    @Override
    public long getUnreadMessageCount() {
        return unread;
    }

    @Override
    public long getCreatedAt() {
        return createdAt;
    }

    @Override
    public long getUpdatedAt() {
        return updatedAt;
    }

    @Override
    public String getMetadata() {
        return this.metadata;
    }

    @Override
    public void setLastMessage(Message message) {
        this.lastMessage = message;
    }

    @Override
    public boolean muted() {
        return isMuted;
    }

    /**
     * Zero means not muted and yields null. Otherwise muteUntil is the time the mute ends, in
     * milliseconds since the epoch, and is returned as that date.
     */
    @Override
    public Date muteExpireDate() {
        if (muteUntil == 0)
            return null;

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(muteUntil);
        return calendar.getTime();
    }

    public Member getPeer() {
        return peer;
    }

    /**
     * Both values go out in a single update request; this method does not change this object's
     * fields, and the outcome comes back through channelCallback.
     */
    public void updateChannel(String metaData, String name, ChannelCallback channelCallback) {
        new UpdateDirectChannelRequest(this.getId())
                .withMetadata(metaData)
                .withLabel(name)
                .execute(channelCallback);
    }

    public static CreateDirectChannelRequest createChannelRequest(@NonNull User user) {
        return new CreateDirectChannelRequest(user);
    }

    @NonNull
    @Override
    public String toString() {
        // The label is used as the string form, so anything that prints the channel shows its
        // label.
        return this.getLabel();
    }
}
