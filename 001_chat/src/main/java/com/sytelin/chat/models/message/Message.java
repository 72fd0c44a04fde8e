/*
 * Holds one chat message as a serializable value, either filled in all at once from a full field
 * list or assembled on the sending side through the nested MessageBuilder. build() hands the
 * builder to a constructor that copies its fields, generates a tid when none was set, and flattens
 * the collected mentions into an array. Setters let a few fields (ids, body, delivery status,
 * state, metadata, mentions, saved flag) change after construction, while the rest stay as built.
 * Two instances count as equal when either identifier agrees, and the hash is taken from the
 * channel to stay consistent with that.
 */
package com.sytelin.chat.models.message;

import com.sytelin.chat.models.attachment.Attachment;
import com.sytelin.chat.models.user.User;
import com.sytelin.chat.wrapper.ClientWrapper;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class Message implements Serializable {

    private long id;
    private long tid;
    private long channelId;
    /**
     * Text fields start as empty strings rather than null; the full constructor and the setters
     * may still store null.
     */
    private String body = "";
    private String type = "";
    private String metadata = "";
    /**
     * Times are epoch milliseconds, turned into Date objects by the getters; zero reads back as
     * the epoch itself.
     */
    private long createdAt;
    private long updatedAt;
    private boolean incoming;
    private boolean isTransient;
    private boolean silent;
    private boolean saved;
    /**
     * Pending stays in every message not made by the full constructor or changed by
     * setDeliveryStatus; Unmodified stays unless the full constructor, the id-and-state
     * constructor or setState replaces it.
     */
    private DeliveryStatus deliveryStatus = DeliveryStatus.Pending;
    private MessageState state = MessageState.Unmodified;
    private User user;
    private Attachment[] attachments;
    private Reaction[] userReactions;
    private ReactionTotal[] reactionTotals;
    private MarkerTotal[] markerTotals;
    private Marker[] userMarkers;
    private User[] mentionedUsers;
    private Message parentMessage;
    private long replyCount;
    /**
     * Kept as a short but read back widened to long through getDisplayCount; the builder defaults
     * it to 1.
     */
    private short displayCount;
    private long autoDeleteAt;
    private ForwardingDetails forwardingDetails;
    private BodyAttribute[] bodyAttributes;

    /**
     * Used only by MessageBuilder to make its default parent, a blank message whose id, tid and
     * channel are all zero.
     */
    private Message() {}

    public Message(long id, long tid, long channelId, String body, String type, String metaData, long createdAt,
                   long updatedAt, boolean incoming, boolean isTransient, boolean silent, DeliveryStatus deliveryStatus,
                   MessageState state, User user, Attachment[] attachments, Reaction[] userReactions,
                   ReactionTotal[] reactionTotal, MarkerTotal[] markerTotals, Marker[] userMarkers,
                   User[] mentionedUsers, Message parentMessage, long replyCount, short displayCount, long autoDeleteAt,
                   ForwardingDetails forwardingDetails,
                   BodyAttribute[] bodyAttributes) {
        this.id = id;
        this.tid = tid;
        this.channelId = channelId;
        this.body = body;
        this.type = type;
        this.metadata = metaData;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.incoming = incoming;
        this.isTransient = isTransient;
        this.silent = silent;
        this.deliveryStatus = deliveryStatus;
        this.state = state;
        this.user = user;
        this.attachments = attachments;
        this.userReactions = userReactions;
        this.reactionTotals = reactionTotal;
        this.markerTotals = markerTotals;
        this.userMarkers = userMarkers;
        this.mentionedUsers = mentionedUsers;
        this.parentMessage = parentMessage;
        this.replyCount = replyCount;
        this.displayCount = displayCount;
        this.autoDeleteAt = autoDeleteAt;
        this.forwardingDetails = forwardingDetails;
        this.bodyAttributes = bodyAttributes;
    }

    /**
     * Leaves id and tid at zero, so such a message equals another only as the same object until
     * setId or setTid gives it an identifier.
     */
    public Message(long channelId, String body, String type, Attachment[] attachments) {
        this.channelId = channelId;
        this.body = body;
        this.type = type;
        this.attachments = attachments;
    }

    /**
     * The boxed id is unboxed on assignment, so a null messageId throws NullPointerException;
     * every field besides id, channel and state keeps its default.
     */
    public Message(Long messageId, long channelId, MessageState state) {
        this.id = messageId;
        this.channelId = channelId;
        this.state = state;
    }

    /**
     * A tid of zero means none was given, so ClientWrapper.generateTid() supplies one, while
     * updatedAt, delivery status, state, reactions, markers, reply count and auto-delete time keep
     * their defaults.
     */
    public Message(MessageBuilder builder) {
        this.channelId = builder.channelId;
        this.id = builder.id;
        this.tid = builder.tid == 0 ? ClientWrapper.generateTid() : builder.tid;
        this.body = builder.body;
        this.type = builder.type;
        this.metadata = builder.metadata;
        this.attachments = builder.attachments;
        // parentMessage is never null here unless setParentMessage(null) was called, because the
        // builder starts with a blank Message as its parent.
        this.parentMessage = builder.parent;
        // A parentMessageId that was set becomes the parent's id; a parent passed to
        // setParentMessage keeps its own otherwise. A null parent with an id set throws here.
        if (builder.parentMessageId != 0)
            this.parentMessage.id = builder.parentMessageId;
        this.isTransient = builder.isTransient;
        this.silent = builder.silent;
        this.user = builder.user;
        // Mentions were collected in a HashSet, so the array holds each user once as judged by
        // User's equals and hashCode, in the set's iteration order rather than the order they were
        // added.
        User[] usersToMention = new User[builder.mentionedUsers.size()];
        builder.mentionedUsers.toArray(usersToMention);
        this.mentionedUsers = usersToMention;
        this.displayCount = builder.displayCount;
        this.createdAt = builder.createdAt;
        this.forwardingDetails = builder.forwardingDetails;
        this.bodyAttributes = builder.bodyAttributes;
    }


    public long getId() {
        return id;
    }

    public long getTid() {
        return tid;
    }

    public String getBody() {
        return body;
    }

    public String getType() {
        return type;
    }

    public String getMetadata() {
        return metadata;
    }

    /**
     * A new Date is made on each call, so changing the returned object leaves the stored time as
     * it is.
     */
    public Date getCreatedAt() {
        return new Date(createdAt);
    }

    public Date getUpdatedAt() {
        return new Date(updatedAt);
    }

    public boolean getIncoming() {
        return incoming;
    }

    public User getUser() {
        return user;
    }

    public MessageState getState() {
        return state;
    }

    public DeliveryStatus getDeliveryStatus() {
        return deliveryStatus;
    }

    public Attachment[] getAttachments() {
        return attachments;
    }

    public Reaction[] getUserReactions() {
        return userReactions;
    }

    public ReactionTotal[] getReactionTotals() {
        return reactionTotals;
    }

    public MarkerTotal[] getMarkerTotals() {
        return markerTotals;
    }

    public Marker[] getUserMarkers() {
        return userMarkers;
    }

    public User[] getMentionedUsers() {
        return mentionedUsers;
    }

    public Message getParentMessage() {
        return parentMessage;
    }

    public long getReplyCount() {
        return replyCount;
    }

    public void setTid(long tid) {
        this.tid = tid;
    }

    public long getChannelId() {
        return channelId;
    }

    public void setDeliveryStatus(DeliveryStatus deliveryStatus) {
        this.deliveryStatus = deliveryStatus;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setChannelId(long channelId) {
        this.channelId = channelId;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setState(MessageState state) {
        this.state = state;
    }

    public void setMetadata(String metaData) {
        this.metadata = metaData;
    }

    public void setMentionedUsers(User[] mentionedUsers) {
        this.mentionedUsers = mentionedUsers;
    }

    public boolean isTransient() {
        return isTransient;
    }

    public boolean getSilent() {
        return silent;
    }

    public long getDisplayCount() {
        return displayCount;
    }

    public ForwardingDetails getForwardingDetails() {
        return forwardingDetails;
    }

    /**
     * Forwarded only when details exist and carry a positive message id; details made by
     * setForwardingMessageId(0) report false.
     */
    public boolean isForwarded() {
        return forwardingDetails != null && forwardingDetails.messageId > 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing exact classes means a subclass instance never equals a plain Message. Example:
        // two messages with id 0 and tid 7 are equal; ids 5 and 5 match whatever the tids; when
        // both ids and both tids are zero they match only as the same object.
        if (o == null || getClass() != o.getClass()) return false;
        Message that = (Message) o;
        // Messages are equal when they share the same nonzero id, or the same nonzero tid.
        return (id != 0 && id == that.id) || (tid != 0 && tid == that.tid);
    }

    @Override
    public int hashCode() {
        // Equal messages may differ in id or in tid but not in channel, so the hash is the channel's.
        return Objects.hash(channelId);
    }

    @Override
    public String toString() {
        return "Message{" +
                "id=" + id +
                ", tid=" + tid +
                ", channelId=" + channelId +
                ", body='" + body + '\'' +
                ", type='" + type + '\'' +
                ", deliveryStatus=" + deliveryStatus +
                ", state=" + state +
                '}';
    }

    /**
     * Only setSaved changes this flag; no constructor sets it, so it starts false.
     */
    public boolean isSaved() {
        return saved;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    public long getAutoDeleteAt() {
        return autoDeleteAt;
    }

    public BodyAttribute[] getBodyAttributes() {
        return bodyAttributes;
    }

    /**
     * Collects fields for a new message; each setter returns the builder for chaining, and every
     * build() makes a new Message from the current values, all built from the same parent object.
     */
    public static class MessageBuilder {
        private long channelId;
        private long id;
        private long tid;
        private String body = "";
        private String type = "";
        private Attachment[] attachments;
        private String metadata = "";
        private long parentMessageId;
        private boolean isTransient = false;
        private boolean silent = false;
        private long createdAt;
        /**
         * Accumulates across calls to setMentionedUsers and setMentionedUserIds; neither clears
         * earlier entries.
         */
        private final Set<User> mentionedUsers = new HashSet<>();
        private short displayCount = 1;
        /**
         * Starts as a blank Message so build() can write a parent id into it without first
         * creating one.
         */
        private Message parent = new Message();
        private User user;
        private ForwardingDetails forwardingDetails;
        private BodyAttribute[] bodyAttributes;

        public MessageBuilder(long channelId) {
            this.channelId = channelId;
        }

        public MessageBuilder() {
        }

        public MessageBuilder setId(long id) {
            this.id = id;
            return this;
        }

        public MessageBuilder setTid(long tid) {
            this.tid = tid;
            return this;
        }

        public MessageBuilder setBody(String body) {
            this.body = body;
            return this;
        }

        public MessageBuilder setType(String type) {
            this.type = type;
            return this;
        }

        public MessageBuilder setMetadata(String metadata) {
            this.metadata = metadata;
            return this;
        }

        public MessageBuilder setAttachments(Attachment[] attachmentList) {
            this.attachments = attachmentList;
            return this;
        }

        public MessageBuilder setMentionedUsers(User[] mentionedUsers) {
            // Adds to the existing set instead of replacing it; a null array throws from
            // Arrays.asList.
            this.mentionedUsers.addAll(Arrays.asList(mentionedUsers));
            return this;
        }

        public MessageBuilder setMentionedUserIds(String[] mentionedUserIds) {
            for (String mentionedUserId : mentionedUserIds)
                mentionedUsers.add(new User(mentionedUserId));
            return this;
        }

        public MessageBuilder setParentMessageId(long parentMessageId) {
            this.parentMessageId = parentMessageId;
            return this;
        }

        public MessageBuilder setTransient(boolean isTransient) {
            this.isTransient = isTransient;
            return this;
        }

        public MessageBuilder setSilent(boolean silentMessage) {
            this.silent = silentMessage;
            return this;
        }

        public MessageBuilder setCreatedAt(long createdAt) {
            this.createdAt = createdAt;
            return this;
        }

        public MessageBuilder withDisplayCount(short displayCount) {
            this.displayCount = displayCount;
            return this;
        }

        /**
         * Passing null here makes build() throw if a parent message id is also set.
         */
        public MessageBuilder setParentMessage(Message parentMessage) {
            this.parent = parentMessage;
            return this;
        }

        public MessageBuilder setForwardingMessageId(long messageId) {
            // Only the first call creates details; later calls keep the earlier id, so
            // setForwardingMessageId(5) then setForwardingMessageId(9) leaves 5.
            if (forwardingDetails == null)
                forwardingDetails = new ForwardingDetails(messageId, 0, null, 0);
            return this;
        }

        public MessageBuilder setUser(User user) {
            this.user = user;
            return this;
        }

        public MessageBuilder setBodyAttributes(BodyAttribute[] bodyAttributes) {
            this.bodyAttributes = bodyAttributes;
            return this;
        }

        public Message build() {
            return new Message(this);
        }
    }

}
