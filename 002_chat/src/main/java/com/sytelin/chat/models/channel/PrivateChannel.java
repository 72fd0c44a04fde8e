/*
 * Holds one private group channel's values and hands them out through the GroupChannel getters;
 * only lastMessage can change after construction, through setLastMessage. updateChannel builds an
 * UpdatePrivateChannelRequest from this channel's id and sends subject, metadata and avatar URL.
 * The label passed in is set on the request but not sent. Nothing in this object changes during
 * the call, so callers see the new state only through the channel given to the callback.
 */
package com.sytelin.chat.models.channel;

import androidx.annotation.NonNull;

import com.sytelin.chat.models.member.Member;
import com.sytelin.chat.models.message.Message;
import com.sytelin.chat.sytelin_callbacks.ChannelCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PrivateChannel extends GroupChannel {
    long id;
    String subject = "";
    String metadata = "";
    String avatarUrl = "";
    String label = "";
    long createdAt = 0;
    long updatedAt = 0;
    List<Member> members = new ArrayList<>();
    Message lastMessage;
    long unread = 0;
    /**
     * Kept apart from members and returned as given; it is not derived from the size of the list.
     */
    long memberCount = 0;
    boolean isMuted;
    long muteUntil;

    public PrivateChannel(long id, String subject, String metadata, String avatarUrl, String label,
                          long createdAt, long updatedAt, Member[] members, Message lastMessage,
                          long unread, long memberCount, boolean isMuted, long muteUntil)
    {
        this.id = id;
        this.subject = subject;
        this.metadata = metadata;
        this.avatarUrl = avatarUrl;
        this.label = label;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        // Arrays.asList wraps the given array as a fixed-size list backed by it, so add or remove
        // on getMembers throws UnsupportedOperationException. A null array throws
        // NullPointerException here.
        this.members = Arrays.asList(members);
        this.lastMessage = lastMessage;
        this.unread = unread;
        this.memberCount = memberCount;
        this.isMuted = isMuted;
        this.muteUntil = muteUntil;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public String getSubject() {
        return subject;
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
    public String getAvatarUrl() {
        return avatarUrl;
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
        return metadata;
    }

    @Override
    public List<Member> getMembers() {
        return members;
    }

    @Override
    public long getMemberCount() {
        return memberCount;
    }

    @Override
    public void setLastMessage(Message message) {
        lastMessage = message;
    }

    @Override
    public boolean muted() {
        return isMuted;
    }

    @Override
    public Date muteExpireDate() {
        // A zero muteUntil yields null. Any other value, e.g. 60000, becomes a Date 60000 ms after
        // the epoch, whatever the isMuted flag says.
        if (muteUntil == 0) return null;
        Calendar cal = Calendar.getInstance(); //device's local calendar
        // muteUntil is the time the mute ends, in milliseconds since the epoch, and is used as is.
        cal.setTimeInMillis(muteUntil);
        return cal.getTime();
    }

    public void updateChannel(String subject, String metadata, String label, String avatarUrl, ChannelCallback channelCallback)
    {
        new UpdatePrivateChannelRequest(getId())
                .withSubject(subject)
                .withMetadata(metadata)
                .withLabel(label)
                .withAvatarUrl(avatarUrl)
                .execute(channelCallback);
    }

    public static CreatePrivateChannelRequest createChannelRequest() {
        return new CreatePrivateChannelRequest();
    }

    @NonNull
    @Override
    public String toString() {
        // Joins subject and label with one space, so empty values leave a lone space and a null
        // field prints as null.
        return getSubject() + " " + getLabel();
    }
}
