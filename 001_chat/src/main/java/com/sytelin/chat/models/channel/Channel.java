/*
 * Holds the client-side state of one chat channel: identity and descriptive strings, timestamps,
 * counters for new messages, mentions and reactions, mute and pin state, message-id markers, and
 * optional lists of messages, members and new reactions. Every value comes in through the single
 * constructor. Only some values can change afterwards through setters; others, such as id, uri,
 * type and createdAt, have none. Channel implements Serializable, and Java serialization of an
 * instance also needs the User, Message, Member and Reaction objects it references to be
 * serializable at runtime.
 */
package com.sytelin.chat.models.channel;

import androidx.annotation.NonNull;

import com.sytelin.chat.models.member.Member;
import com.sytelin.chat.models.message.Message;
import com.sytelin.chat.models.message.Reaction;
import com.sytelin.chat.models.user.User;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class Channel implements Serializable {
    /**
     * The fields have package access, so any class in com.sytelin.chat.models.channel can read or
     * assign them directly, bypassing the getters and setters below.
     */
    long id;
    long parentChannelId;
    String uri;
    String type;
    String subject;
    String avatarUrl;
    String metadata;
    long createdAt;
    long updatedAt;
    long messagesClearedAt;
    long memberCount;
    User createdBy;
    String userRole;
    /**
     * The unread flag and newMessageCount are independent fields. Setting one never updates the
     * other.
     */
    boolean unread;
    long newMessageCount;
    long newMentionCount;
    long newReactedMessageCount;
    boolean hidden;
    boolean archived;
    boolean muted;
    /**
     * The time and id values are plain longs with no range or sentinel enforced here. Any value,
     * including 0 or a negative number, is stored and returned as given.
     */
    long mutedTill;
    long pinnedAt;
    long lastReceivedMessageId;
    long lastDisplayedMessageId;
    long messageRetentionPeriod;
    Message lastMessage;
    /**
     * Each of these three lists is null when the constructor received a null array, so readers
     * must null-check them.
     */
    List<Message> messages;
    List<Member> members;
    List<Reaction> newReactions;

    /**
     * Takes the lists as arrays. Each non-null array is wrapped with Arrays.asList, which gives a
     * fixed-size list backed by that array. add or remove on the stored list throws
     * UnsupportedOperationException, and set writes through to the caller's array.
     */
    public Channel(long id,
                   long parentChannelId,
                   String uri,
                   String type,
                   String subject,
                   String avatarUrl,
                   String metadata,
                   long createdAt,
                   long updatedAt,
                   long messagesClearedAt,
                   long memberCount,
                   User createdBy,
                   String userRole,
                   boolean unread,
                   long newMessageCount,
                   long newMentionCount,
                   long newReactedMessageCount,
                   boolean hidden,
                   boolean archived,
                   boolean muted,
                   long mutedTill,
                   long pinnedAt,
                   long lastReceivedMessageId,
                   long lastDisplayedMessageId,
                   long messageRetentionPeriod,
                   Message lastMessage,
                   Message[] messages,
                   Member[] members,
                   Reaction[] newReactions) {
        this.id = id;
        this.parentChannelId = parentChannelId;
        this.uri = uri;
        this.type = type;
        this.subject = subject;
        this.avatarUrl = avatarUrl;
        this.metadata = metadata;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.messagesClearedAt = messagesClearedAt;
        this.memberCount = memberCount;
        this.createdBy = createdBy;
        this.userRole = userRole;
        this.unread = unread;
        this.newMessageCount = newMessageCount;
        this.newMentionCount = newMentionCount;
        this.newReactedMessageCount = newReactedMessageCount;
        this.hidden = hidden;
        this.archived = archived;
        this.muted = muted;
        this.mutedTill = mutedTill;
        this.pinnedAt = pinnedAt;
        this.lastReceivedMessageId = lastReceivedMessageId;
        this.lastDisplayedMessageId = lastDisplayedMessageId;
        this.messageRetentionPeriod = messageRetentionPeriod;
        this.lastMessage = lastMessage;
        // Example: passing new Message[0] yields an empty list, while passing null leaves messages
        // null.
        this.messages = messages != null ? Arrays.asList(messages) : null;
        this.members = members != null ? Arrays.asList(members) : null;
        this.newReactions = newReactions != null ? Arrays.asList(newReactions) : null;
    }

    public long getId() {
        return id;
    }

    public long getParentChannelId() {
        return parentChannelId;
    }

    public String getUri() {
        return uri;
    }

    public String getType() {
        return type;
    }

    public String getSubject() {
        return subject;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getMetadata() {
        return metadata;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public long getMessagesClearedAt() {
        return messagesClearedAt;
    }

    public long getMemberCount() {
        return memberCount;
    }

    public User getCreatedBy() {
        return createdBy;
    }

    public String getUserRole() {
        return userRole;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public long getNewMessageCount() {
        return newMessageCount;
    }

    public long getNewMentionCount() {
        return newMentionCount;
    }

    public long getNewReactedMessageCount() {
        return newReactedMessageCount;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isArchived() {
        return archived;
    }

    public boolean isMuted() {
        return muted;
    }

    public long getMutedTill() {
        return mutedTill;
    }

    public long getPinnedAt() {
        return pinnedAt;
    }

    public void setPinnedAt(long pinnedAt) {
        this.pinnedAt = pinnedAt;
    }

    public long getLastReceivedMessageId() {
        return lastReceivedMessageId;
    }

    public long getLastDisplayedMessageId() {
        return lastDisplayedMessageId;
    }

    public long getMessageRetentionPeriod() {
        return messageRetentionPeriod;
    }

    public Message getLastMessage() {
        return lastMessage;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it are seen by this
     * Channel.
     */
    public List<Message> getMessages() {
        return messages;
    }

    public List<Member> getMembers() {
        return members;
    }

    /**
     * newReactions has no setter, so it can change only through the constructor or by direct field
     * access from the package.
     */
    public List<Reaction> getNewReactions() {
        return newReactions;
    }

    /**
     * Only the lastMessage reference is replaced. The messages list, the counters and
     * lastReceivedMessageId are not adjusted to match.
     */
    public void setLastMessage(Message message) {
        this.lastMessage = message;
    }

    public void setNewMessageCount(long newMessageCount) {
        this.newMessageCount = newMessageCount;
    }

    public void setLastDisplayedMessageId(long lastDisplayedMessageId) {
        this.lastDisplayedMessageId = lastDisplayedMessageId;
    }

    public void setLastReceivedMessageId(long lastReceivedMessageId) {
        this.lastReceivedMessageId = lastReceivedMessageId;
    }

    public void setMemberCount(long memberCount) {
        this.memberCount = memberCount;
    }

    public void setUserRole(String userRole) {
        this.userRole = userRole;
    }

    public void setNewReactedMessageCount(long newReactedMessageCount) {
        this.newReactedMessageCount = newReactedMessageCount;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setMutedTill(long mutedTill) {
        this.mutedTill = mutedTill;
    }

    /**
     * Stores the given list reference as is, so it may be any List, including a growable one.
     * Later changes the caller makes to it show up here.
     */
    public void setMessages(List<Message> messages) {
        this.messages = messages;
    }

    /**
     * The member list is replaced by reference, and memberCount is left unchanged.
     */
    public void setMembers(List<Member> members) {
        this.members = members;
    }

    public void setNewMentionCount(long newMentionCount) {
        this.newMentionCount = newMentionCount;
    }

    /**
     * Prints every field. String fields are wrapped in single quotes, so a null subject prints as
     * subject='null'. Nested users, messages, members and reactions print through their own
     * toString.
     */
    @NonNull
    @Override
    public String toString() {
        return "Channel{" +
                "id=" + id +
                ", parentChannelId=" + parentChannelId +
                ", uri='" + uri + '\'' +
                ", type='" + type + '\'' +
                ", subject='" + subject + '\'' +
                ", avatarUrl='" + avatarUrl + '\'' +
                ", metadata='" + metadata + '\'' +
                ", createdAt=" + createdAt +
                ", updatedAt=" + updatedAt +
                ", messagesClearedAt=" + messagesClearedAt +
                ", memberCount=" + memberCount +
                ", createdBy=" + createdBy +
                ", userRole='" + userRole + '\'' +
                ", unread=" + unread +
                ", newMessageCount=" + newMessageCount +
                ", newMentionCount=" + newMentionCount +
                ", newReactedMessageCount=" + newReactedMessageCount +
                ", hidden=" + hidden +
                ", archived=" + archived +
                ", muted=" + muted +
                ", mutedTill=" + mutedTill +
                ", pinnedAt=" + pinnedAt +
                ", lastReceivedMessageId=" + lastReceivedMessageId +
                ", lastDisplayedMessageId=" + lastDisplayedMessageId +
                ", messageRetentionPeriod=" + messageRetentionPeriod +
                ", lastMessage=" + lastMessage +
                ", messages=" + messages +
                ", members=" + members +
                ", newReactions=" + newReactions +
                '}';
    }
}
