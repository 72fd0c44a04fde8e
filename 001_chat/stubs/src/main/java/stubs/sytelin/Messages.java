/*
 * Stand-in for the native library "sytelin": messages, reactions, markers, typing and attachments
 * on the in-memory server.
 */
package stubs.sytelin;

import com.sytelin.chat.callback.VAttachmentsCallback;
import com.sytelin.chat.callback.VMessageCallback;
import com.sytelin.chat.callback.VMessageListMarkerCallback;
import com.sytelin.chat.callback.VMessageMarkersCallback;
import com.sytelin.chat.callback.VMessagesCallback;
import com.sytelin.chat.callback.VReactionsCallback;
import com.sytelin.chat.models.ConnectionState;
import com.sytelin.chat.models.ListQueryPage;
import com.sytelin.chat.models.SearchQueryOperator;
import com.sytelin.chat.models.Status;
import com.sytelin.chat.models.Types.Direction;
import com.sytelin.chat.models.attachment.Attachment;
import com.sytelin.chat.models.attachment.AttachmentListQuery;
import com.sytelin.chat.models.attachment.AttachmentProgress;
import com.sytelin.chat.models.channel.ChannelEvent;
import com.sytelin.chat.models.member.Member;
import com.sytelin.chat.models.message.Marker;
import com.sytelin.chat.models.message.Message;
import com.sytelin.chat.models.message.MessageAction;
import com.sytelin.chat.models.message.MessageActionType;
import com.sytelin.chat.models.message.MessageListMarker;
import com.sytelin.chat.models.message.MessageMarkerListQuery;
import com.sytelin.chat.models.message.MessageSearchField;
import com.sytelin.chat.models.message.MessageSearchQuery;
import com.sytelin.chat.models.message.MessageState;
import com.sytelin.chat.models.message.MessagesListQuery;
import com.sytelin.chat.models.message.MessagesListQueryByType;
import com.sytelin.chat.models.message.Reaction;
import com.sytelin.chat.models.message.ReactionsListQuery;
import com.sytelin.chat.models.role.Role;
import com.sytelin.chat.models.user.MemberTyping;
import com.sytelin.chat.models.user.User;
import com.sytelin.chat.wrapper.ClientWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.ToLongFunction;

import stubs.sytelin.ChatServer.Actor;
import stubs.sytelin.ChatServer.Failure;
import stubs.sytelin.ChatServer.SChannel;
import stubs.sytelin.ChatServer.SMessage;

/**
 * Entry points for messages, reactions, markers, history, attachments and typing. The n-prefixed
 * natives resolve the connected client as actor and hand a result or status to their callback; the
 * public methods take any Actor and run their change inside ChatServer.atomically, so state
 * changes happen under the server lock and queued ClientWrapper events fire only after it is
 * released.
 */
public final class Messages {

    private Messages() {
    }

    static void reply(VMessageCallback callback, ChatServer.Call<Message> op) {
        // ChatServer.reply turns a Failure into a null message plus the failure's status;
        // otherwise the callback gets the message and an ok status.
        ChatServer.reply(op, callback::onResult);
    }

    /** op gives the messages and their page. */
    static void replyMessages(VMessagesCallback callback, ChatServer.Call<Object[]> op) {
        // op returns a two-element array, [Message[], ListQueryPage]. On failure result is null,
        // so both data arguments are null and only the status carries the error.
        ChatServer.reply(op, (result, status) -> callback.onResult(result == null ? null : (Message[]) result[0],
                result == null ? null : (ListQueryPage) result[1], status));
    }

    /** The connected client; nsendMessage may run before nconnect finished, so it waits a while. */
    static Actor awaitClient() throws Failure {
        // Polls every 10 ms for up to 5000 ms. ChatServer.client() stays null until a client user
        // id is set and the state is Connected.
        long until = System.currentTimeMillis() + 5000;
        Actor actor;
        while ((actor = ChatServer.client()) == null && System.currentTimeMillis() < until) {
            ConnectionState state = Session.nconnectionState();
            // A Failed connection is not waited on any further, so the NOT_CONNECTED failure comes
            // at once.
            if (state == ConnectionState.Failed) break;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag for callers further up; the loop then ends and the
                // method fails with NOT_CONNECTED.
                Thread.currentThread().interrupt();
                break;
            }
        }
        // Reached on timeout and after either break. Inside reply this becomes an error status,
        // not a thrown exception.
        if (actor == null) throw ChatServer.fail(ChatServer.NOT_CONNECTED, "not connected");
        return actor;
    }


    // --- sending ---

    static Message ncreateMessage(long channelId, Message message) {
        // Builds a draft under the lock without going through atomically, so nothing is stored and
        // no event is queued.
        ChatServer s = ChatServer.get();
        synchronized (s) {
            // A tid set by the caller is kept; otherwise the session counter is advanced, e.g.
            // lastTid 7 gives the draft tid 8.
            long tid = message.getTid() != 0 ? message.getTid() : ++s.lastTid;
            // Without a client user id the draft keeps the user it came with. Otherwise the sender
            // is the registered client as they see themselves.
            User user = s.clientUserId == null ? message.getUser() : s.toUser(s.register(s.clientUserId), s.clientUserId);
            // Id 0 and Pending delivery mark a message that is not on the server yet; toMessage
            // likewise reports Pending for id 0.
            return new Message(0, tid, channelId, message.getBody(), message.getType(), message.getMetadata(),
                    ChatServer.now(), 0, false, message.isTransient(), message.getSilent(),
                    com.sytelin.chat.models.message.DeliveryStatus.Pending, MessageState.Unmodified, user,
                    message.getAttachments(), new Reaction[0], new com.sytelin.chat.models.message.ReactionTotal[0],
                    new com.sytelin.chat.models.message.MarkerTotal[0], new Marker[0],
                    message.getMentionedUsers(), message.getParentMessage(), 0, (short) message.getDisplayCount(),
                    message.getAutoDeleteAt(), message.getForwardingDetails(), message.getBodyAttributes());
        }
    }

    static void nsendMessage(long channelId, Message message, VMessageCallback callback) {
        // awaitClient runs inside the Call, so a timeout reaches the callback as a status.
        reply(callback, () -> sendMessage(awaitClient(), channelId, message));
    }

    /**
     * The actor sends a message to a channel they are a member of. Pending uploads report their
     * progress to the connected client; members told of it get nOnReceiveMessage.
     */
    public static Message sendMessage(Actor actor, long channelId, Message message) throws Failure {
        return ChatServer.atomically(s -> {
            // An unknown channel fails with NOT_FOUND and a non-member with NOT_MEMBER, before
            // anything is stored.
            SChannel c = s.memberChannelOrFail(channelId, actor.userId);
            // store gives the next global id, so appending keeps c.messages in ascending id order,
            // as history and paging expect.
            SMessage sm = store(s, actor, channelId, message);
            c.messages.add(sm);
            // The channel's updatedAt follows the creation time of its newest message.
            c.updatedAt = sm.createdAt;
            for (String userId : c.members.keySet()) {
                // notifies holds only for the connected user and only when the actor is not the
                // client's own session, so a send from the client gets no echo.
                if (s.notifies(actor, userId)) {
                    // The view is built now, under the lock, so the event shows the message as
                    // that member saw it at send time.
                    Message seen = s.toMessage(sm, userId);
                    s.emit(() -> ClientWrapper.nOnReceiveMessage(seen));
                }
                // Runs for each member, the sender included, whether or not that member was
                // notified.
                Channels.tellUnreads(s, actor, c, userId);
            }
            // The caller gets the sender's view, where the incoming flag is false.
            return s.toMessage(sm, actor.userId);
        });
    }

    static void nsendDirectMessage(String userId, Message message, VMessageCallback callback) {
        // Waits for the connection like nsendMessage.
        reply(callback, () -> sendDirectMessage(awaitClient(), userId, message));
    }

    /** A message to one registered user, outside any channel (channel 0). */
    public static Message sendDirectMessage(Actor actor, String userId, Message message) throws Failure {
        return ChatServer.atomically(s -> {
            // The receiver must be registered, else NOT_FOUND; channels and membership play no
            // part here.
            s.userOrFail(userId);
            // Channel 0 marks a direct message. seenOrFail and audience use it, together with
            // receiverId, to find its two ends.
            SMessage sm = store(s, actor, 0, message);
            // Set after store but still under the lock, so no lookup can see the message without
            // its receiver.
            sm.receiverId = userId;
            // The receiver hears of it only if they are the connected user and the sender is not
            // the client's own session.
            if (s.notifies(actor, userId)) {
                Message seen = s.toMessage(sm, userId);
                s.emit(() -> ClientWrapper.nOnReceiveDirectMessage(seen));
            }
            return s.toMessage(sm, actor.userId);
        });
    }

    /** Stores a copy of message with a new id; its pending uploads run when the actor is the client. */
    private static SMessage store(ChatServer s, Actor actor, long channelId, Message message) {
        SMessage sm = new SMessage();
        // One server-wide counter serves channel and direct messages alike, so ids ascend across
        // all channels.
        sm.id = ++s.lastMessageId;
        sm.tid = message.getTid();
        sm.channelId = channelId;
        sm.senderId = actor.userId;
        // Creation time is now, or one past the last one if the clock has not moved. Two sends in
        // millisecond 1000 get 1000 and 1001, which keeps time paging exact and in step with id
        // order.
        sm.createdAt = sm.updatedAt = s.lastCreatedAt = Math.max(ChatServer.now(), s.lastCreatedAt + 1);
        // The stored copy holds the new id and empty strings for a null body, type or metadata. It
        // leaves out the parts that depend on the viewer (delivery, sender, reactions, markers),
        // which toMessage fills in.
        sm.message = new Message(sm.id, sm.tid, channelId, ChatServer.orEmpty(message.getBody()), ChatServer.orEmpty(message.getType()),
                ChatServer.orEmpty(message.getMetadata()), sm.createdAt, sm.updatedAt, false, message.isTransient(),
                message.getSilent(), null, MessageState.Unmodified, null, null, null, null, null, null,
                message.getMentionedUsers(), message.getParentMessage(), 0, (short) message.getDisplayCount(),
                message.getAutoDeleteAt(), message.getForwardingDetails(), message.getBodyAttributes());
        List<Attachment> stored = new ArrayList<>();
        // A null attachment array and null entries are both skipped.
        if (message.getAttachments() != null) for (Attachment a : message.getAttachments()) {
            if (a == null) continue;
            long size = a.getSize();
            String url = a.getUrl();
            // An upload whose file exists takes its size and url from that file. Other attachments
            // keep the size and url they came with.
            if (a.isUpload()) {
                File file = a.getFilePath() == null ? null : new File(a.getFilePath());
                boolean exists = file != null && file.isFile();
                if (exists) {
                    size = file.length();
                    // The url path joins the new message id and the attachment tid; message 12
                    // with tid 3 gives "12/3".
                    url = Accounts.fileUrl(sm.id + "/" + a.getTid(), file.getName());
                }
                // Progress is produced only for the client's own session; a peer's upload is
                // stored without events. A missing file is passed as size -1.
                if (actor.client) upload(s, sm, a, exists ? size : -1, url);
                // An upload with no file behind it is reported but not stored on the message.
                if (!exists) continue;
            }
            // Each stored attachment gets the next attachment id and carries the message id, the
            // message's createdAt and the actor as uploader.
            stored.add(new Attachment(++s.lastAttachmentId, sm.id, a.getName(), a.getType(), a.getMetadata(), size,
                    url, sm.createdAt, actor.userId, a.getTid(), a.getFilePath(), a.isUpload()));
        }
        sm.attachments = stored.toArray(new Attachment[0]);
        // Only the global map is updated here; channel senders add the message to their channel's
        // list themselves.
        s.messages.put(sm.id, sm);
        return sm;
    }

    /** Upload progress of one attachment, keyed by its tid: 0 to 1 by the file's size; size -1 = missing. */
    private static void upload(ChatServer s, SMessage sm, Attachment a, long size, String url) {
        // Progress is keyed by the attachment's tid, because upload runs before the stored
        // attachment gets its id.
        long tid = a.getTid();
        // A missing file produces one finished event with progress 0, an empty url and a NOT_FOUND
        // status.
        if (size < 0) {
            Status error = ChatServer.error(ChatServer.NOT_FOUND, "no file at " + a.getFilePath());
            s.emit(() -> ClientWrapper.nOnReceiveAttachmentProgress(
                    new AttachmentProgress(0, true, sm.id, sm.channelId, "", tid, 0, error)));
            return;
        }
        // Each progress value that Accounts.chunks hands over is queued as an unfinished event
        // with an ok status.
        Accounts.chunks(size, progress -> {
            AttachmentProgress p = new AttachmentProgress(progress, false, sm.id, sm.channelId, "", tid, size, ChatServer.ok());
            s.emit(() -> ClientWrapper.nOnReceiveAttachmentProgress(p));
        });
        // The final event has progress 1 and carries the url and size. All these events are
        // queued, so they fire in this order once the lock is released.
        AttachmentProgress done = new AttachmentProgress(1, true, sm.id, sm.channelId, url, tid, size, ChatServer.ok());
        s.emit(() -> ClientWrapper.nOnReceiveAttachmentProgress(done));
    }

    // --- looking messages up ---

    /** A stored message the actor can see: in a channel they are a member of, or their direct message. */
    static SMessage seenOrFail(ChatServer s, Actor actor, long messageId) throws Failure {
        SMessage sm = s.messages.get(messageId);
        // A direct message is seen only by its sender or receiver, and not by one who hid it for
        // themselves.
        if (sm != null && sm.channelId == 0) {
            if (actor.userId.equals(sm.senderId) || actor.userId.equals(sm.receiverId)) {
                if (!sm.hiddenFor.contains(actor.userId)) return sm;
            }
        } else if (sm != null) {
            // A channel message needs membership (NOT_MEMBER otherwise) and visibility: not hidden
            // for the actor and created after their clearedAt.
            SChannel c = s.memberChannelOrFail(sm.channelId, actor.userId);
            if (s.visible(sm, actor.userId, c.of(actor.userId))) return sm;
        }
        // An unknown, hidden or cleared message fails with the same NOT_FOUND, so hidden messages
        // look as if they were absent.
        throw ChatServer.fail(ChatServer.NOT_FOUND, "unknown message " + messageId);
    }

    /** Who sees changes to the message: its channel's members, or both ends of a direct message. */
    static Set<String> audience(ChatServer s, SMessage sm) {
        // Insertion order keeps events in member join order, and a set avoids telling one user
        // twice when sender and receiver are the same.
        Set<String> users = new LinkedHashSet<>();
        if (sm.channelId == 0) {
            users.add(sm.senderId);
            users.add(sm.receiverId);
        } else {
            SChannel c = s.channels.get(sm.channelId);
            // A channel that is no longer in the map gives an empty audience.
            if (c != null) users.addAll(c.members.keySet());
        }
        // Users who hid the message are not told of later changes to it.
        users.removeAll(sm.hiddenFor);
        return users;
    }

    /** A MessageAction for each concerned user other than the actor's own session. */
    static void emitAction(ChatServer s, Actor actor, SMessage sm, Set<String> concerned, MessageActionType type,
                           Reaction reaction) {
        // Each user that passes notifies gets an action built from their own view. notifies needs
        // clientUserId, so this is at most the connected user.
        for (String userId : concerned) {
            if (!s.notifies(actor, userId)) continue;
            // The acting user is shown as the receiving user sees them, so the blocked flag is
            // theirs.
            MessageAction action = new MessageAction(type, s.toUser(s.register(actor.userId), userId), reaction,
                    s.toMessage(sm, userId), null);
            s.emit(() -> ClientWrapper.nOnReceiveMessageAction(action));
        }
    }

    // --- edit and delete ---

    static void neditMessage(Message message, VMessageCallback callback) {
        // Unlike sending, editing does not wait for a connection in progress.
        reply(callback, () -> editMessage(ChatServer.clientOrFail(), message));
    }

    /** The sender replaces body, metadata and mentions; the message becomes Edited. */
    public static Message editMessage(Actor actor, Message message) throws Failure {
        return ChatServer.atomically(s -> {
            // The message must be visible to the actor, so an edit to a hidden or cleared message
            // fails with NOT_FOUND.
            SMessage sm = seenOrFail(s, actor, message.getId());
            if (!actor.userId.equals(sm.senderId))
                throw ChatServer.fail(ChatServer.NOT_ALLOWED, "only the sender edits message " + sm.id);
            // A message deleted for everyone cannot be edited.
            if (sm.state == MessageState.Deleted) throw ChatServer.fail(ChatServer.NOT_ALLOWED, "message deleted");
            // Body and metadata are always replaced, and a null becomes an empty string; mentions
            // are replaced only when given.
            sm.message.setBody(ChatServer.orEmpty(message.getBody()));
            sm.message.setMetadata(ChatServer.orEmpty(message.getMetadata()));
            if (message.getMentionedUsers() != null) sm.message.setMentionedUsers(message.getMentionedUsers());
            // Only updatedAt moves. createdAt and the message's place in the channel stay, so
            // paging is unaffected.
            sm.state = MessageState.Edited;
            sm.updatedAt = ChatServer.now();
            emitAction(s, actor, sm, audience(s, sm), MessageActionType.EditMessage, null);
            return s.toMessage(sm, actor.userId);
        });
    }

    static void ndeleteMessage(Message message, boolean onlyForMe, boolean permanently, VMessageCallback callback) {
        // Only the id of the Message argument is used.
        reply(callback, () -> deleteMessage(ChatServer.clientOrFail(), message.getId(), onlyForMe, permanently));
    }

    /**
     * For me: hidden for the actor only. Otherwise the sender (or the channel's owner or admin)
     * deletes it for everyone (Deleted) or permanently (DeletedHard, removed from the server).
     */
    public static Message deleteMessage(Actor actor, long messageId, boolean onlyForMe, boolean permanently) throws Failure {
        return ChatServer.atomically(s -> {
            SMessage sm = seenOrFail(s, actor, messageId);
            if (onlyForMe) {
                // The reply is taken before hiding, with its state set to Deleted. Only this copy
                // changes; the stored message keeps its state for others.
                Message seen = s.toMessage(sm, actor.userId);
                seen.setState(MessageState.Deleted);
                // Hiding removes the message from the actor's history, their unread counts and
                // their seenOrFail lookups.
                sm.hiddenFor.add(actor.userId);
                // The client's own session never passes notifies, so this event fires only when
                // the actor is the same user on another device.
                if (s.notifies(actor, actor.userId)) {
                    MessageAction action = new MessageAction(MessageActionType.DeleteMessage,
                            s.toUser(s.register(actor.userId), actor.userId), null, seen, null);
                    s.emit(() -> ClientWrapper.nOnReceiveMessageAction(action));
                }
                // A direct message has no channel entry, so no unread update follows.
                SChannel c = s.channels.get(sm.channelId);
                if (c != null) Channels.tellUnreads(s, actor, c, actor.userId);
                return seen;
            }
            SChannel c = s.channels.get(sm.channelId);
            // role is null for a direct message or a non-member, which leaves only the sender
            // allowed to delete.
            String role = c == null ? null : c.members.get(actor.userId);
            if (!actor.userId.equals(sm.senderId) && !"owner".equals(role) && !"admin".equals(role))
                throw ChatServer.fail(ChatServer.NOT_ALLOWED, "not allowed to delete message " + sm.id);
            // The audience is taken before the state changes, so each user who could see the
            // message is told.
            Set<String> concerned = audience(s, sm);
            sm.state = permanently ? MessageState.DeletedHard : MessageState.Deleted;
            sm.updatedAt = ChatServer.now();
            // Actions are built while the message is still stored, so each one shows the deleted
            // state with an empty body and no attachments.
            emitAction(s, actor, sm, concerned, MessageActionType.DeleteMessage, null);
            Message seen = s.toMessage(sm, actor.userId);
            if (permanently) {
                // A permanent delete removes the message from the global map and from its channel.
                // Unread counts are then rebuilt for each user in the earlier audience.
                s.messages.remove(sm.id);
                if (c != null) {
                    c.messages.remove(sm);
                    for (String userId : concerned) Channels.tellUnreads(s, actor, c, userId);
                }
            }
            return seen;
        });
    }

    // --- reactions ---

    static void naddReaction(long channelId, long messageId, String key, int score, String reason, boolean enforceUnique, VMessageCallback callback) {
        reply(callback, () -> addReaction(ChatServer.clientOrFail(), channelId, messageId, key, score, reason, enforceUnique));
    }

    static SMessage channelMessageOrFail(ChatServer s, Actor actor, long channelId, long messageId) throws Failure {
        // Membership is checked first, so a non-member gets NOT_MEMBER even for a message that
        // exists.
        s.memberChannelOrFail(channelId, actor.userId);
        SMessage sm = seenOrFail(s, actor, messageId);
        // Refuses a message id from another channel paired with this channel id.
        if (sm.channelId != channelId) throw ChatServer.fail(ChatServer.NOT_FOUND, "message " + messageId + " not in channel " + channelId);
        // A message deleted for everyone takes no reactions; a permanently deleted one has already
        // failed the lookup.
        if (sm.state == MessageState.Deleted) throw ChatServer.fail(ChatServer.NOT_ALLOWED, "message deleted");
        return sm;
    }

    /**
     * The actor's reaction with key replaces their earlier one with that key; with enforceUnique
     * it replaces all their reactions on the message. The sender hears of it.
     */
    public static Message addReaction(Actor actor, long channelId, long messageId, String key, int score,
                                      String reason, boolean enforceUnique) throws Failure {
        return ChatServer.atomically(s -> {
            // An empty or null key is refused before any lookup.
            if (key == null || key.isEmpty()) throw ChatServer.fail(ChatServer.BAD_INPUT, "empty reaction key");
            SMessage sm = channelMessageOrFail(s, actor, channelId, messageId);
            // Without enforceUnique only the actor's earlier reaction with this key goes. With it,
            // all their reactions go: a "like" and a "heart" are both replaced by the new one.
            sm.reactions.removeIf(r -> r.getUser().getId().equals(actor.userId) && (enforceUnique || r.getKey().equals(key)));
            // Reaction ids ascend server-wide; toChannel compares them with
            // lastDisplayedReactionId to count reactions that are new to the sender. Because the
            // user is built with no viewer, its blocked flag is false.
            Reaction reaction = new Reaction(++s.lastReactionId, sm.id, key, score, ChatServer.orEmpty(reason), ChatServer.now(),
                    s.toUser(s.register(actor.userId), null));
            sm.reactions.add(reaction);
            // Only the message's sender is told, and only when they are the connected user and the
            // actor is not the client's own session.
            emitAction(s, actor, sm, Set.of(sm.senderId), MessageActionType.AddReaction, reaction);
            return s.toMessage(sm, actor.userId);
        });
    }

    static void ndeleteReaction(long channelId, long messageId, String key, VMessageCallback callback) {
        reply(callback, () -> deleteReaction(ChatServer.clientOrFail(), channelId, messageId, key));
    }

    /** Removes the actor's reaction with key; the sender hears of it. */
    public static Message deleteReaction(Actor actor, long channelId, long messageId, String key) throws Failure {
        return ChatServer.atomically(s -> {
            SMessage sm = channelMessageOrFail(s, actor, channelId, messageId);
            // When several match, the last one in list order is removed; addReaction keeps at most
            // one reaction per user and key.
            Reaction removed = null;
            for (Reaction r : sm.reactions) {
                if (r.getUser().getId().equals(actor.userId) && r.getKey().equals(key)) removed = r;
            }
            if (removed == null) throw ChatServer.fail(ChatServer.NOT_FOUND, "no reaction " + key + " on message " + messageId);
            sm.reactions.remove(removed);
            // The action carries the reaction that was removed.
            emitAction(s, actor, sm, Set.of(sm.senderId), MessageActionType.DeleteReaction, removed);
            return s.toMessage(sm, actor.userId);
        });
    }

    static void ngetReactions(ReactionsListQuery query, VReactionsCallback callback) {
        ChatServer.reply(() -> {
            Actor actor = ChatServer.clientOrFail();
            // The query's fields are read by reflection, since the query offers no getters for
            // them.
            long messageId = ChatServer.field(query, "messageId");
            String key = ChatServer.field(query, "key");
            int count = ChatServer.field(query, "count");
            String token = ChatServer.field(query, "nextToken");
            // A non-empty nextToken holds the id of the last reaction already returned; otherwise
            // the query's reactionId is the start. Only reactions with greater ids follow.
            long after = token == null || token.isEmpty() ? (long) ChatServer.field(query, "reactionId") : Long.parseLong(token);
            return ChatServer.atomically(s -> {
                SMessage sm = seenOrFail(s, actor, messageId);
                List<Reaction> all = new ArrayList<>();
                for (Reaction r : sm.reactions) {
                    // A null or empty key takes all keys.
                    if (r.getId() > after && (key == null || key.isEmpty() || key.equals(r.getKey()))) all.add(r);
                }
                // The sort by id makes the token, the last id returned, resume exactly.
                all.sort((a, b) -> Long.compare(a.getId(), b.getId()));
                // A count of 0 or less means 10.
                int limit = count > 0 ? count : 10;
                List<Reaction> got = all.subList(0, Math.min(limit, all.size()));
                // With 15 matches and count 10, the first call returns 10 and the id of the tenth
                // as token; the next returns 5 with last true and an empty token.
                boolean last = got.size() == all.size();
                return new Object[]{got.toArray(new Reaction[0]),
                        new ListQueryPage(last, last || got.isEmpty() ? "" : String.valueOf(got.get(got.size() - 1).getId()))};
            });
        }, (result, status) -> callback.onResult(result == null ? null : (Reaction[]) result[0],
                result == null ? null : (ListQueryPage) result[1], status));
    }

    // --- markers ---

    static void nmarkMessagesAsReceived(long channelId, long[] messageIds, VMessageListMarkerCallback callback) {
        nmarkMessages(channelId, messageIds, "received", callback);
    }

    static void nmarkMessagesAsDisplayed(long channelId, long[] messageIds, VMessageListMarkerCallback callback) {
        nmarkMessages(channelId, messageIds, "displayed", callback);
    }

    static void nmarkMessages(long channelId, long[] messageIds, String marker, VMessageListMarkerCallback callback) {
        ChatServer.reply(() -> markMessages(ChatServer.clientOrFail(), channelId, messageIds, marker), callback::onResult);
    }

    /**
     * The actor marks messages of others in the channel; "received" and "displayed" also move their
     * last received / displayed id (and so the unread count). Each sender hears of it.
     */
    public static MessageListMarker markMessages(Actor actor, long channelId, long[] messageIds, String marker) throws Failure {
        return ChatServer.atomically(s -> {
            // Fails with BAD_INPUT before any lookup, so an empty id list moves nothing.
            if (marker == null || marker.isEmpty() || messageIds == null || messageIds.length == 0)
                throw ChatServer.fail(ChatServer.BAD_INPUT, "no messages or marker");
            SChannel c = s.memberChannelOrFail(channelId, actor.userId);
            List<SMessage> marked = new ArrayList<>();
            for (long id : messageIds) {
                // Each id must be visible to the actor and belong to this channel. One bad id
                // fails the whole call before any marker is written.
                SMessage sm = seenOrFail(s, actor, id);
                if (sm.channelId != channelId) throw ChatServer.fail(ChatServer.NOT_FOUND, "message " + id + " not in channel " + channelId);
                marked.add(sm);
            }
            long now = ChatServer.now();
            long max = 0;
            Map<String, List<Long>> bySender = new LinkedHashMap<>();
            for (SMessage sm : marked) {
                // max also counts the actor's own messages, so marking only those still moves the
                // last received and displayed ids.
                max = Math.max(max, sm.id);
                // The actor's own messages get no marker and produce no sender event.
                if (actor.userId.equals(sm.senderId)) continue;
                // putIfAbsent keeps the first marking time, so marking again leaves it unchanged.
                sm.markers.computeIfAbsent(marker, k -> new LinkedHashMap<>()).putIfAbsent(actor.userId, now);
                bySender.computeIfAbsent(sm.senderId, k -> new ArrayList<>()).add(sm.id);
            }
            ChatServer.SMembership m = c.of(actor.userId);
            // Marking displayed also records the newest reaction id, so reactions up to now stop
            // counting as new, and it clears the marked-unread flag.
            if ("displayed".equals(marker)) {
                // Math.max keeps the ids from moving back: marking message 5 after message 9
                // leaves 9.
                m.lastDisplayedId = Math.max(m.lastDisplayedId, max);
                m.lastDisplayedReactionId = s.lastReactionId;
                m.markedUnread = false;
            }
            // received moves only lastReceivedId and displayed moves both; any other marker name
            // only stores markers.
            if ("displayed".equals(marker) || "received".equals(marker)) m.lastReceivedId = Math.max(m.lastReceivedId, max);
            // Each sender gets one AddMarker action listing only their own messages, with the
            // actor as that sender sees them.
            for (Map.Entry<String, List<Long>> e : bySender.entrySet()) {
                if (!s.notifies(actor, e.getKey())) continue;
                long[] ids = e.getValue().stream().mapToLong(Long::longValue).toArray();
                MessageAction action = new MessageAction(MessageActionType.AddMarker,
                        s.toUser(s.register(actor.userId), e.getKey()), null, null,
                        new MessageListMarker(ids, channelId, marker, now));
                s.emit(() -> ClientWrapper.nOnReceiveMessageAction(action));
            }
            // Unread counts change only on displayed, so only then are the actor's counts sent
            // again.
            if ("displayed".equals(marker)) Channels.tellUnreads(s, actor, c, actor.userId);
            // The reply lists every requested id, including the actor's own messages that got no
            // marker.
            return new MessageListMarker(messageIds.clone(), channelId, marker, now);
        });
    }

    static void ngetMessageMarkers(MessageMarkerListQuery query, VMessageMarkersCallback callback) {
        ChatServer.reply(() -> {
            Actor actor = ChatServer.clientOrFail();
            long messageId = ChatServer.field(query, "messageId");
            String name = ChatServer.field(query, "name");
            int limit = ChatServer.field(query, "limit");
            int position = ChatServer.field(query, "position");
            return ChatServer.atomically(s -> {
                SMessage sm = seenOrFail(s, actor, messageId);
                List<Marker> all = new ArrayList<>();
                for (Map.Entry<String, LinkedHashMap<String, Long>> e : sm.markers.entrySet()) {
                    // A null or empty name takes markers of every name.
                    if (name != null && !name.isEmpty() && !name.equals(e.getKey())) continue;
                    for (Map.Entry<String, Long> u : e.getValue().entrySet())
                        all.add(new Marker(sm.id, s.toUser(s.register(u.getKey()), actor.userId), e.getKey(), u.getValue()));
                }
                // Markers of all names are sorted together by marking time.
                all.sort((a, b) -> Long.compare(a.getCreatedAt(), b.getCreatedAt()));
                // position is an offset clamped to 0..size, and a limit of 0 or less means 10.
                // With 25 markers, position 20 and limit 10, the last 5 are returned.
                int from = Math.min(Math.max(position, 0), all.size());
                return all.subList(from, Math.min(all.size(), from + (limit > 0 ? limit : 10))).toArray(new Marker[0]);
            });
        }, callback::onResult);
    }

    // --- history ---

    /**
     * One page of items (ascending by key) around anchor: Previous = before it (the latest when
     * anchor is 0), Next = after it, Near = centred on it. last[0] tells whether nothing is left
     * in that direction.
     */
    static <T> List<T> page(List<T> items, ToLongFunction<T> key, Direction direction, long anchor, int limit,
                            boolean[] last) {
        // A limit of 0 or less means 10.
        if (limit <= 0) limit = 10;
        int from, to;
        if (direction == Direction.DirectionNear) {
            // at ends on the first item whose key is not below the anchor, or at the end of the
            // list.
            int at = 0;
            while (at < items.size() && key.applyAsLong(items.get(at)) < anchor) at++;
            // With limit 10 and at 20 in 100 items the page is 15..25. With at 98, to stops at 100
            // and from is pulled back to 90, so a full page is kept.
            from = Math.max(0, at - limit / 2);
            to = Math.min(items.size(), from + limit);
            from = Math.max(0, to - limit);
            // Near reports last only when the page holds the whole list.
            last[0] = from == 0 && to == items.size();
        } else if (direction == Direction.DirectionNext) {
            // Next starts at the first key greater than the anchor, so the anchor item itself is
            // left out.
            from = 0;
            while (from < items.size() && key.applyAsLong(items.get(from)) <= anchor) from++;
            to = Math.min(items.size(), from + limit);
            last[0] = to == items.size();
        } else {
            // Previous with anchor 0 ends at the end of the list, which gives the latest page.
            to = items.size();
            if (anchor != 0) {
                // Otherwise the page ends before the first key not below the anchor, again leaving
                // out the anchor item.
                to = 0;
                while (to < items.size() && key.applyAsLong(items.get(to)) < anchor) to++;
            }
            from = Math.max(0, to - limit);
            last[0] = from == 0;
        }
        // A copy, so the page does not stay tied to the source list.
        return new ArrayList<>(items.subList(from, to));
    }

    /** The messages of a channel (or a thread, which is a channel) that the actor sees, ascending. */
    static List<SMessage> history(ChatServer s, Actor actor, long channelId, Predicate<SMessage> filter) throws Failure {
        SChannel c = s.channelOrFail(channelId);
        // Public channels can be read by non-members; any other type fails with NOT_MEMBER.
        if (!c.members.containsKey(actor.userId) && !"public".equals(c.type))
            throw ChatServer.fail(ChatServer.NOT_MEMBER, "not a member of channel " + channelId);
        // For a non-member of a public channel this creates fresh state with clearedAt 0, so all
        // messages show.
        ChatServer.SMembership m = c.of(actor.userId);
        List<SMessage> seen = new ArrayList<>();
        // c.messages ascends by id, and creation times ascend with ids, so the result is ordered
        // by both keys.
        for (SMessage sm : c.messages) if (s.visible(sm, actor.userId, m) && filter.test(sm)) seen.add(sm);
        return seen;
    }

    /**
     * A page of messages. A token "direction|messageId|time|cursorId" continues a query whose
     * direction and anchor did not change since it was handed out.
     */
    static Object[] messagePage(ChatServer s, Actor actor, List<SMessage> items, Direction direction, boolean byTime,
                                long messageId, long time, int limit, String token) {
        // The prefix ties a token to the direction and anchor it was issued for; a token from a
        // changed query does not match and is ignored.
        String here = direction + "|" + messageId + "|" + time + "|";
        ToLongFunction<SMessage> key = byTime ? sm -> sm.createdAt : sm -> sm.id;
        long anchor = byTime ? time : messageId;
        // A matching token switches the key to the id and takes the cursor id as anchor, so a
        // query by time goes on by id from the edge of the last page. Near pages never get a
        // token.
        if (token != null && token.startsWith(here) && direction != Direction.DirectionNear) {
            key = sm -> sm.id;
            anchor = Long.parseLong(token.substring(here.length()));
        }
        boolean[] last = new boolean[1];
        List<SMessage> got = page(items, key, direction, anchor, limit, last);
        Message[] messages = new Message[got.size()];
        for (int i = 0; i < got.size(); i++) messages[i] = s.toMessage(got.get(i), actor.userId);
        // Next continues after the last id of the page and Previous before its first. A Previous
        // page holding ids 41..50 hands out a token ending in 41, and the next call returns ids
        // below 41.
        String next = last[0] || got.isEmpty() || direction == Direction.DirectionNear ? ""
                : here + (direction == Direction.DirectionNext ? got.get(got.size() - 1).id : got.get(0).id);
        return new Object[]{messages, new ListQueryPage(last[0], next)};
    }

    static void ngetMessages(MessagesListQuery query, VMessagesCallback callback) {
        replyMessages(callback, () -> {
            Actor actor = ChatServer.clientOrFail();
            // A thread id, when set, replaces the channel id, as a thread is a channel.
            long threadId = ChatServer.field(query, "threadId");
            long channelId = threadId != 0 ? threadId : (long) ChatServer.field(query, "channelId");
            MessageSearchQuery search = ChatServer.field(query, "searchQuery");
            // The reflected value is compared by identity with the enum constant.
            boolean byTime = ChatServer.field(query, "queryMessageBy") == MessagesListQuery.ListQueryMessageBy.ListQueryMessageByTime;
            return ChatServer.atomically(s -> messagePage(s, actor,
                    history(s, actor, channelId, sm -> matches(sm, search)), ChatServer.field(query, "direction"), byTime,
                    ChatServer.field(query, "messageId"), ChatServer.field(query, "time"), ChatServer.field(query, "limit"), ChatServer.field(query, "nextToken")));
        });
    }

    static void ngetMessagesByType(MessagesListQueryByType query, VMessagesCallback callback) {
        replyMessages(callback, () -> {
            Actor actor = ChatServer.clientOrFail();
            long channelId = ChatServer.field(query, "channelId");
            String type = ChatServer.field(query, "type");
            boolean isThread = ChatServer.field(query, "isThread");
            boolean byTime = ChatServer.field(query, "queryMessageBy") == MessagesListQuery.ListQueryMessageBy.ListQueryMessageByTime;
            Direction direction = ChatServer.field(query, "direction");
            // The token of the previous page, if any, continues the query; without one the query
            // starts over.
            ListQueryPage previous = ChatServer.field(query, "listQueryPage");
            return ChatServer.atomically(s -> {
                // isThread only checks that the channel has a parent channel.
                if (isThread && s.channelOrFail(channelId).parentChannelId == 0)
                    throw ChatServer.fail(ChatServer.BAD_INPUT, "channel " + channelId + " is not a thread");
                // A null or empty type takes all types, and a null direction means Next.
                return messagePage(s, actor, history(s, actor, channelId, sm -> type == null || type.isEmpty()
                                || type.equals(sm.message.getType())), direction == null ? Direction.DirectionNext : direction,
                        byTime, ChatServer.field(query, "messageId"), ChatServer.field(query, "time"), ChatServer.field(query, "count"),
                        previous == null ? "" : previous.getNextToken());
            });
        });
    }

    static void ngetMessagesById(long channelId, long[] messageIds, VMessagesCallback callback) {
        replyMessages(callback, () -> {
            Actor actor = ChatServer.clientOrFail();
            return ChatServer.atomically(s -> {
                // Ids are gathered in a set, so duplicates are not repeated. Results follow
                // history order, ascending by id, not the order requested, and ids the actor
                // cannot see are left out.
                Set<Long> wanted = new LinkedHashSet<>();
                for (long id : messageIds) wanted.add(id);
                List<Message> found = new ArrayList<>();
                for (SMessage sm : history(s, actor, channelId, sm -> wanted.contains(sm.id)))
                    found.add(s.toMessage(sm, actor.userId));
                // Always a single page, marked last, with no token.
                return new Object[]{found.toArray(new Message[0]), new ListQueryPage(true, "")};
            });
        });
    }

    /** Whether the message meets every field of the search query. */
    static boolean matches(SMessage sm, MessageSearchQuery search) {
        // No search, or one without fields, matches every message.
        if (search == null || search.getFields() == null) return true;
        for (MessageSearchField f : search.getFields()) {
            List<String> values = new ArrayList<>();
            // Key 0 tests the body and 1 the type; any other key tests the types of the message's
            // attachments.
            switch (f.getKey()) {
                case 0:
                    values.add(sm.message.getBody());
                    break;
                case 1:
                    values.add(sm.message.getType());
                    break;
                default:
                    // A message without attachments gives no values, so such a field fails.
                    for (Attachment a : sm.attachments) values.add(ChatServer.orEmpty(a.getType()));
            }
            boolean any = false;
            // A field holds when any of its values matches, by Channels.compare with the operator
            // at the query type's ordinal. Nulls are compared as empty strings.
            for (String v : values)
                any |= Channels.compare(SearchQueryOperator.values()[f.getQueryType()], ChatServer.orEmpty(v), ChatServer.orEmpty(f.getQuery()));
            // Fields combine as AND: the first field that fails rejects the message.
            if (!any) return false;
        }
        return true;
    }

    // --- attachments ---

    @SuppressWarnings("unchecked")
    static void ngetChannelAttachments(AttachmentListQuery query, VAttachmentsCallback callback) {
        ChatServer.reply(() -> {
            Actor actor = ChatServer.clientOrFail();
            long channelId = ChatServer.field(query, "channelId");
            String[] types = ChatServer.field(query, "types");
            boolean byTime = ChatServer.field(query, "queryAttachmentBy") == AttachmentListQuery.QueryBy.Timestamp;
            Direction direction = ChatServer.field(query, "direction");
            // The anchor is a timestamp or an attachment id, according to queryAttachmentBy; the
            // page key below follows the same choice.
            long anchor = byTime ? (long) ChatServer.field(query, "timestamp") : (long) ChatServer.field(query, "attachmentId");
            int count = ChatServer.field(query, "count");
            return ChatServer.atomically(s -> {
                List<Attachment> all = new ArrayList<>();
                // Messages deleted for everyone are skipped; permanently deleted ones are already
                // gone from the channel's list.
                for (SMessage sm : history(s, actor, channelId, sm -> sm.state != MessageState.Deleted)) {
                    for (Attachment a : sm.attachments) {
                        // Null or empty types take every attachment; otherwise the type must match
                        // exactly.
                        if (types == null || types.length == 0 || Arrays.asList(types).contains(a.getType())) all.add(a);
                    }
                }
                boolean[] last = new boolean[1];
                // Attachments are gathered in message order and stored order, so ids ascend and
                // creation times never decrease, as page needs.
                List<Attachment> got = page(all, byTime ? Attachment::getCreatedAt : Attachment::getId, direction,
                        anchor, count, last);
                // One user per uploader id, as the actor sees them.
                Map<String, User> uploaders = new HashMap<>();
                for (Attachment a : got) uploaders.put(a.getUserId(), s.toUser(s.register(a.getUserId()), actor.userId));
                // No token is handed out. The third element is the uploader map that the callback
                // receives.
                return new Object[]{got.toArray(new Attachment[0]), new ListQueryPage(last[0], ""), uploaders};
            });
        }, (result, status) -> callback.onResult(result == null ? null : (Attachment[]) result[0],
                result == null ? null : (ListQueryPage) result[1], result == null ? null : (Map<String, User>) result[2], status));
    }

    // --- typing and channel events ---

    static void nstartTyping(long channelId) {
        quietly(() -> typing(ChatServer.clientOrFail(), channelId, true));
    }

    static void nstopTyping(long channelId) {
        quietly(() -> typing(ChatServer.clientOrFail(), channelId, false));
    }

    static void nsendEvent(long channelId, String event) {
        quietly(() -> sendEvent(ChatServer.clientOrFail(), channelId, event));
    }

    interface VoidOp {
        void run() throws Failure;
    }

    /** Natives without a callback: a refusal is only logged. */
    static void quietly(VoidOp op) {
        // Runs op and does not pass a Failure on, since these natives have no callback to report
        // it to.
        try {
            op.run();
        } catch (Failure f) {
            // Logged at level 2, so it shows only when a logger is set and its level reaches 2.
            ChatServer.log(2, f.getMessage());
        }
    }

    public static void startTyping(Actor actor, long channelId) throws Failure {
        typing(actor, channelId, true);
    }

    public static void stopTyping(Actor actor, long channelId) throws Failure {
        typing(actor, channelId, false);
    }

    /** The channel's other members hear that the actor started or stopped typing. */
    static void typing(Actor actor, long channelId, boolean typing) throws Failure {
        ChatServer.atomically(s -> {
            SChannel c = s.memberChannelOrFail(channelId, actor.userId);
            for (String userId : c.members.keySet()) {
                // The actor is skipped, and only users who pass notifies get the event.
                if (userId.equals(actor.userId) || !s.notifies(actor, userId)) continue;
                // The member carries the actor's role in this channel and is shown as the
                // receiving user sees them.
                Member member = new Member(new Role(c.members.get(actor.userId)), s.toUser(s.register(actor.userId), userId));
                MemberTyping event = new MemberTyping(member, channelId, typing);
                s.emit(() -> ClientWrapper.nOnReceiveUserTyping(event));
            }
            // atomically needs a result, so null is returned.
            return null;
        });
    }

    /** A custom event from the actor to the channel's other members. */
    public static void sendEvent(Actor actor, long channelId, String event) throws Failure {
        ChatServer.atomically(s -> {
            // An empty or null event is refused before the membership check.
            if (event == null || event.isEmpty()) throw ChatServer.fail(ChatServer.BAD_INPUT, "empty event");
            SChannel c = s.memberChannelOrFail(channelId, actor.userId);
            for (String userId : c.members.keySet()) {
                if (userId.equals(actor.userId) || !s.notifies(actor, userId)) continue;
                // Each receiver gets the actor as they see them.
                ChannelEvent e = new ChannelEvent(channelId, s.toUser(s.register(actor.userId), userId), event);
                s.emit(() -> ClientWrapper.nOnReceiveChannelEvent(e));
            }
            return null;
        });
    }
}
