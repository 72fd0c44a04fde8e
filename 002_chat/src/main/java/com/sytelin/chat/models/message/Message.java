/*
 * Models one chat message with its content, timing, delivery progress, state, sender, attachments,
 * reactions, markers, mentions and thread parent. Complete messages come from the 26-argument
 * constructor and new ones from MessageBuilder, while the two short constructors fill only a few
 * fields. Identity rests on id or tid, as equals shows. Setters let id, tid, body, state, delivery
 * status and mentions change after creation.
 */
package com.sytelin.chat.models.message;

import com.sytelin.chat.models.attachment.Attachment;
import com.sytelin.chat.models.user.User;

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
    private String to;
    /**
     * Text fields default to empty strings, but the full and short constructors can overwrite them
     * with null.
     */
    private String body = "";
    private String type = "";
    private String metadata = "";

    /**
     * These are epoch milliseconds, and the date getters wrap them in a new Date on each call.
     */
    private long createdAt;
    private long updatedAt;

    /**
     * Only the full constructor sets these flags, except isTransient and silent, which the builder
     * also sets.
     */
    private boolean isIncoming;
    private boolean receipt;
    private boolean isTransient;
    private boolean silent;

    /**
     * These defaults apply only to constructors that do not set the fields; the 26-argument
     * constructor takes the values from its caller.
     */
    private DeliveryStatus deliveryStatus = DeliveryStatus.Pending;
    private MessageState state = MessageState.None;
    private User from;
    private Attachment[] attachments;
    private Reaction[] lastReactions;
    private Reaction[] selfReactions;
    private ReactionScore[] reactionScores;
    private MarkerCount[] markerCount;
    private String[] selfMarkers;
    private User[] mentionedUsers;
    private Message parent;
    private boolean replyInThread;
    /**
     * Holds the number of replies as supplied by the full constructor, and messages made by the
     * builder keep 0.
     */
    private long replyCount;

    /**
     * Used only to make the parent stub that holds just an id in the builder constructor.
     */
    private Message() {
    }

    /**
     * Sets every field from its argument as given, with no defaults or checks, so nulls and zeros
     * pass straight through.
     */
    public Message(long id, long tid, long channelId, String to, String body, String type, String metadata, long createdAt, long updatedAt, boolean isIncoming, boolean receipt, boolean isTransient, boolean silent,
                   DeliveryStatus deliveryStatus, MessageState state, User from, Attachment[] attachments, Reaction[] lastReactions, Reaction[] selfReactions,
                   ReactionScore[] reactionScores, MarkerCount[] markerCount, String[] selfMarkers, User[] mentionedUsers,
                   Message parent, boolean replyInThread, long replyCount) {
        this.id = id;
        this.tid = tid;
        this.channelId = channelId;
        this.to = to;
        this.body = body;
        this.type = type;
        this.metadata = metadata;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.isIncoming = isIncoming;
        this.receipt = receipt;
        this.isTransient = isTransient;
        this.silent = silent;
        this.deliveryStatus = deliveryStatus;
        this.state = state;
        this.from = from;
        this.attachments = attachments;
        this.lastReactions = lastReactions;
        this.selfReactions = selfReactions;
        this.reactionScores = reactionScores;
        this.markerCount = markerCount;
        this.selfMarkers = selfMarkers;
        this.mentionedUsers = mentionedUsers;
        this.parent = parent;
        this.replyInThread = replyInThread;
        this.replyCount = replyCount;
    }

    /**
     * Fills channel, body, type and attachments only, so id and tid stay 0 and state stays None.
     */
    public Message(long channelId, String body, String type, Attachment[] attachments) {
        this.channelId = channelId;
        this.body = body;
        this.type = type;
        this.attachments = attachments;
    }

    /**
     * The id is unboxed, so a null Long throws a NullPointerException; all other fields keep their
     * defaults.
     */
    public Message(Long id, long channelId, MessageState state) {
        this.id = id;
        this.channelId = channelId;
        this.state = state;
    }

    /**
     * Always creates a parent stub, so getParent is non-null for built messages and its id is 0
     * when no parent was set.
     */
    public Message(MessageBuilder builder) {
        this.channelId = builder.channelId;
        this.id = builder.id;
        this.tid = builder.tid;
        this.body = builder.body;
        this.type = builder.type;
        this.metadata = builder.metadata;
        this.attachments = builder.attachments;
        this.parent = new Message();
        this.parent.id = builder.parentMessageId;
        this.replyInThread = builder.replyInThread;
        this.isTransient = builder.isTransient;
        this.silent = builder.silent;

        // Copies the builder's set into a new array sized to it, in HashSet iteration order rather
        // than the order the users were added.
        User[] usersToMention = new User[builder.mentionedUsers.size()];
        builder.mentionedUsers.toArray(usersToMention);
        this.mentionedUsers = usersToMention;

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
     * Builds a new Date on each call, so changing the Date leaves createdAt as it was; an unset
     * value of 0 gives the start of the epoch.
     */
    public Date getCreatedAt() {
        return new Date(createdAt);
    }

    public Date getUpdatedAt() {
        return new Date(updatedAt);
    }

    public boolean isIncoming() {
        return isIncoming;
    }

    public User getFrom() {
        return from;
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


    public Reaction[] getSelfReactions() {
        return selfReactions;
    }

    public Reaction[] getLastReactions() {
        return lastReactions;
    }

    public ReactionScore[] getReactionScores() {
        return reactionScores;
    }

    public MarkerCount[] getMarkerCount() {
        return markerCount;
    }

    public String[] getSelfMarkers() {
        return selfMarkers;
    }

    public User[] getMentionedUsers() {
        return mentionedUsers;
    }

    /**
     * For messages from the full constructor this is whatever that constructor received, which may
     * be null.
     */
    public Message getParent() {
        return parent;
    }


    public boolean getReplyInThread() {
        return replyInThread;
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

    public String getTo() {
        return to;
    }


    public boolean isReceipt() {
        return receipt;
    }

    public void setDeliveryStatus(DeliveryStatus deliveryStatus) {
        this.deliveryStatus = deliveryStatus;
    }

    /**
     * Replacing a 0 id with a real one lets equals match by id, while a matching tid still counts
     * as well.
     */
    public void setId(long id) {
        this.id = id;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /**
     * The edit and delete requests use this to mark a message before sending it.
     */
    public void setState(MessageState state) {
        this.state = state;
    }

    public void setMentionedUsers(User[] mentionedUsers) {
        this.mentionedUsers = mentionedUsers;
    }

    public boolean isTransient() {
        return isTransient;
    }

    public boolean isSilent() {
        return silent;
    }


    public boolean isReplyInThread() {
        return replyInThread;
    }

    /**
     * Two messages are equal when they share the same non-zero id, or the same non-zero tid. Two
     * unsent messages, both with id 0, are equal only when they share a non-zero tid.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Message that = (Message) o;
        return (this.id != 0 && this.id == that.id) || (this.tid != 0 && this.tid == that.tid);
    }

    /**
     * Equal messages may differ in id or in tid, but they are one message and share its channel,
     * so the hash uses channelId.
     */
    @Override
    public int hashCode() {
        return Objects.hash(channelId);
    }

    public static class MessageBuilder {
        private long channelId;
        private long id;
        private long tid;
        private String body = "";
        private String type = "";
        private Attachment[] attachments;
        private String metadata = "";
        private long parentMessageId;
        private boolean replyInThread;
        private boolean isTransient = false;
        private boolean silent = false;
        /**
         * This is a set, so users that are equal under User's equals and hashCode are kept once
         * across all setter calls.
         */
        private final Set<User> mentionedUsers = new HashSet<>();

        public MessageBuilder() {
        }

        public MessageBuilder(long channelId) {
            this.channelId = channelId;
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

        public MessageBuilder setAttachments(Attachment[] attachments) {
            this.attachments = attachments;
            return this;
        }

        /**
         * Adds to the users already collected instead of replacing them, and a null array throws
         * from Arrays.asList.
         */
        public MessageBuilder setMentionedUsers(User[] mentionedUsers) {
            this.mentionedUsers.addAll(Arrays.asList(mentionedUsers));
            return this;
        }

        /**
         * Wraps each id in a new User through its id-only constructor and adds it to the same set
         * that setMentionedUsers fills.
         */
        public MessageBuilder setMentionedUserIds(String[] mentionedUserIds) {
            for (String s : mentionedUserIds) {
                this.mentionedUsers.add(new User(s));
            }
            return this;
        }

        /**
         * Leaving the default of zero gives the built message a parent stub whose id is 0.
         */
        public MessageBuilder setParentMessageId(long parentMessageId) {
            this.parentMessageId = parentMessageId;
            return this;
        }

        public MessageBuilder setReplyInThread(boolean replyInThread) {
            this.replyInThread = replyInThread;
            return this;
        }

        public MessageBuilder setTransient(boolean aTransient) {
            isTransient = aTransient;
            return this;
        }

        public MessageBuilder setSilent(boolean silent) {
            this.silent = silent;
            return this;
        }

        /**
         * Each call makes a new Message; attachments is passed by reference, while mentions are
         * copied into a fresh array.
         */
        public Message build() {
            return new Message(this);
        }
    }
}
