/*
 * Holds one public group channel, with a uri on top of the private fields, and exposes its values
 * through the GroupChannel getters plus getUri; only lastMessage changes after construction. join
 * and update build one-shot requests keyed by this channel's id and report through the caller's
 * callback. update sends uri, subject, metadata and avatar URL, but the label it sets is not sent.
 * This object's fields stay as they were.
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

public class PublicChannel extends GroupChannel {
    long id;
    String uri = "";
    String subject = "";
    String metadata = "";
    String avatarUrl = "";
    String label = "";
    long createdAt = 0;
    long updatedAt = 0;
    List<Member> members = new ArrayList<>();
    Message lastMessage;
    long unread = 0;
    long memberCount = 0;
    boolean isMuted = false;
    long muteUntil = 0;

    public PublicChannel(long id, String uri, String subject, String metadata, String avatarUrl, String label,
                         long createdAt, long updatedAt, Member[] members, Message lastMessage, long unread, long memberCount,
                         boolean isMuted, long muteUntil)
    {
        this.id = id;
        this.uri = uri;
        this.subject = subject;
        this.metadata = metadata;
        this.avatarUrl = avatarUrl;
        this.label = label;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        // Wraps the array into a fixed-size list without copying it, so callers of getMembers
        // cannot add or remove members. A null array fails here with NullPointerException.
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

    public String getUri() {
        return uri;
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
        return metadata;
    }

    @Override
    public String getAvatarUrl() {
        return avatarUrl;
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
        // Returns null when muteUntil is zero; otherwise a Date that many milliseconds after the
        // epoch, e.g. 60000 gives one minute past it, whatever isMuted says.
        if (muteUntil == 0) return null;
        Calendar cal = Calendar.getInstance(); //device's local calendar
        // muteUntil is the time the mute ends, in milliseconds since the epoch, and is used as is.
        cal.setTimeInMillis(muteUntil);
        return cal.getTime();
    }

    public void join(ChannelCallback joinChannelCallback) {
        // Only the id is taken from this object; the joined state reaches the caller through the
        // callback, not through these fields.
        JoinChannelRequest channelRequest = new JoinChannelRequest(getId());
        channelRequest.execute(joinChannelCallback);
    }

    public void update(String uri, String subject, String metadata, String label,
                       String avatarUrl, ChannelCallback channelCallback)
    {
        new UpdatePublicChannelRequest(getId())
                .withUri(uri)
                .withSubject(subject)
                .withMetadata(metadata)
                .withLabel(label)
                .withAvatarUrl(avatarUrl)
                .execute(channelCallback);
    }

    public static CreatePublicChannelRequest createChannelRequest() {
        return new CreatePublicChannelRequest();
    }

    @NonNull
    @Override
    public String toString() {
        // Subject and label joined by one space, the same as in PrivateChannel.
        return getSubject() + " " + getLabel();
    }
}
