/*
 * Stand-in for the chat server behind the native library "sytelin": the in-memory state that the
 * shadow's natives and the peer API work on. Its parts: Session (identity and connection),
 * Accounts (users, settings, contacts, ...), Channels, Messages.
 */
package stubs.sytelin;

import com.sytelin.chat.connectivity_change.NetworkMonitor;
import com.sytelin.chat.models.ConnectionState;
import com.sytelin.chat.models.Status;
import com.sytelin.chat.models.SytelinException;
import com.sytelin.chat.models.channel.Channel;
import com.sytelin.chat.models.channel.ChannelQueryParam;
import com.sytelin.chat.models.channel.ChannelRepository;
import com.sytelin.chat.models.member.Member;
import com.sytelin.chat.models.attachment.Attachment;
import com.sytelin.chat.models.message.DeliveryStatus;
import com.sytelin.chat.models.message.Marker;
import com.sytelin.chat.models.message.MarkerTotal;
import com.sytelin.chat.models.message.Message;
import com.sytelin.chat.models.message.MessageState;
import com.sytelin.chat.models.message.Reaction;
import com.sytelin.chat.models.message.ReactionTotal;
import com.sytelin.chat.models.role.Role;
import com.sytelin.chat.models.user.Presence;
import com.sytelin.chat.models.user.PresenceState;
import com.sytelin.chat.models.user.User;
import com.sytelin.chat.models.user.UserState;
import com.sytelin.chat.wrapper.ClientWrapper;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;

public final class ChatServer {

    public static final int NOT_FOUND = 404, NOT_MEMBER = 403, NOT_ALLOWED = 405, BAD_INPUT = 400,
            UNAUTHORIZED = 401, NOT_CONNECTED = 503;

    private static volatile ChatServer instance = new ChatServer();

    // --- session (Session) ---
    String servUrl, appId, deviceId, sslFilePath;
    boolean initialized, reconnect;
    int connectTimeoutInSeconds, fileTransferTimeoutInSeconds;
    int logLevel;
    boolean hasLogger;
    ConnectionState state = ConnectionState.Disconnected;
    String token;
    String clientUserId;
    long lastTid;

    // --- shared state ---
    final Map<String, SUser> users = new LinkedHashMap<>();
    final Map<Long, SChannel> channels = new LinkedHashMap<>();
    final Map<Long, SMessage> messages = new LinkedHashMap<>();
    long lastChannelId, lastMessageId;

    // --- accounts state (Accounts) ---
    final List<Accounts.Report> reports = new ArrayList<>();
    long lastUploadId;
    long uploadSizeLimit = 25L * 1024 * 1024;

    // --- channels state (Channels) ---
    long lastSystemMessageId;

    // --- messages state (Messages) ---
    long lastAttachmentId, lastReactionId;
    /** Messages get strictly increasing creation times, so paging by time is exact. */
    long lastCreatedAt;

    private ChatServer() {
    }

    public static ChatServer get() {
        return instance;
    }

    /**
     * A fresh server, and ClientWrapper's and NetworkMonitor's static state as it is before any init.
     */
    public static void reset() {
        instance = new ChatServer();
        NetworkMonitor.getInstance().stopMonitoring(true);
        ChatServer.<AtomicReference<?>>field(NetworkMonitor.getInstance(), "lastType").set(null);
        ClientWrapper.currentUser = null;
        ClientWrapper.clientListeners.clear();
        ClientWrapper.channelListeners.clear();
        ClientWrapper.messageListeners.clear();
        ClientWrapper.sytelinUserListener.clear();
        ClientWrapper.attachmentProgressCallbacks.clear();
        ClientWrapper.attachmentActionCallbacks.clear();
        ClientWrapper.signalListeners.clear();
        try {
            Field logger = ClientWrapper.class.getDeclaredField("_nativeLogger");
            logger.setAccessible(true);
            logger.set(null, null);
            Field initialized = ClientWrapper.class.getDeclaredField("isInitialized");
            initialized.setAccessible(true);
            ((AtomicBoolean) initialized.get(null)).set(false);
            Field store = ChannelRepository.class.getDeclaredField("channelsStore");
            store.setAccessible(true);
            ((Map<?, ?>) store.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    // --- actors: the connected client, another user, the same user on another device ---

    public static final class Actor {
        public final String userId;
        /** True for the connected client's own session; its changes are not echoed back to it. */
        public final boolean client;

        Actor(String userId, boolean client) {
            this.userId = userId;
            this.client = client;
        }
    }

    /** The connected client, or null when no user is connected. */
    static Actor client() {
        ChatServer s = get();
        synchronized (s) {
            return s.clientUserId == null || s.state != ConnectionState.Connected ? null
                    : new Actor(s.clientUserId, true);
        }
    }

    /** Another user of the server (registered if new), acting through the peer API. */
    public static Actor as(String userId) {
        ChatServer s = get();
        synchronized (s) {
            s.register(userId);
        }
        return new Actor(userId, false);
    }

    /** The connected user, acting from another device. */
    public static Actor otherDevice() {
        ChatServer s = get();
        synchronized (s) {
            return new Actor(s.clientUserId, false);
        }
    }

    /**
     * Whether a change made by actor must reach the connected client as an event: only when the
     * connected user is concerned and the change did not come from the client itself.
     */
    boolean notifies(Actor actor, String concernedUserId) {
        return !actor.client && state == ConnectionState.Connected && clientUserId != null
                && clientUserId.equals(concernedUserId);
    }

    /** An HS256-shaped token with {"sub": userId} and, when exp is not 0, "exp" in seconds. */
    public static String issueToken(String userId, long exp) {
        Base64.Encoder enc = Base64.getUrlEncoder().withoutPadding();
        String payload = "{\"sub\":\"" + userId + "\"" + (exp != 0 ? ",\"exp\":" + exp : "") + "}";
        return enc.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + enc.encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + "."
                + enc.encodeToString(("sig:" + userId).getBytes(StandardCharsets.UTF_8));
    }

    // --- operations: run under the server's lock; events they emit are delivered after it ---

    /** A refused operation, carrying the error code and message of its status. */
    public static final class Failure extends Exception {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }

        Status status() {
            return error(code, getMessage());
        }
    }

    interface Op<T> {
        T run(ChatServer s) throws Failure;
    }

    interface Call<T> {
        T run() throws Failure;
    }

    /** Runs call and hands its result, or its failure with a null result, to the callback. */
    static <T> void reply(Call<T> call, BiConsumer<T, Status> callback) {
        T value;
        Status status;
        try {
            value = call.run();
            status = ok();
        } catch (Failure f) {
            value = null;
            status = f.status();
        }
        callback.accept(value, status);
    }

    /** A private field of a library object that has no getter for it. */
    @SuppressWarnings("unchecked")
    static <T> T field(Object target, String name) {
        try {
            Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    private final List<Runnable> pendingEvents = new ArrayList<>();
    private int depth;

    /**
     * Runs op under the lock. Events it emitted run after the outermost operation released the
     * lock, on the calling thread, so callbacks may call natives again.
     */
    static <T> T atomically(Op<T> op) throws Failure {
        ChatServer s = get();
        List<Runnable> events = null;
        T result;
        synchronized (s) {
            s.depth++;
            try {
                result = op.run(s);
            } finally {
                if (--s.depth == 0) {
                    events = new ArrayList<>(s.pendingEvents);
                    s.pendingEvents.clear();
                }
            }
        }
        if (events != null) for (Runnable event : events) event.run();
        return result;
    }

    /** Queues an event for the connected client; call only inside atomically. */
    void emit(Runnable event) {
        pendingEvents.add(event);
    }

    /** The connected client as an actor, or a failure when no user is connected. */
    static Actor clientOrFail() throws Failure {
        Actor actor = client();
        if (actor == null) throw new Failure(NOT_CONNECTED, "not connected");
        return actor;
    }

    static Failure fail(int code, String message) {
        return new Failure(code, message);
    }

    SUser userOrFail(String userId) throws Failure {
        SUser u = userId == null ? null : users.get(userId);
        if (u == null) throw fail(NOT_FOUND, "unknown user " + userId);
        return u;
    }

    SChannel channelOrFail(long channelId) throws Failure {
        SChannel c = channels.get(channelId);
        if (c == null) throw fail(NOT_FOUND, "unknown channel " + channelId);
        return c;
    }

    SChannel memberChannelOrFail(long channelId, String userId) throws Failure {
        SChannel c = channelOrFail(channelId);
        if (!c.members.containsKey(userId)) throw fail(NOT_MEMBER, "not a member of channel " + channelId);
        return c;
    }

    // --- statuses ---

    static Status ok() {
        return new Status(null);
    }

    static Status error(int code, String message) {
        return new Status(new SytelinException(code, message));
    }

    static Status notConnected() {
        return error(NOT_CONNECTED, "not connected");
    }

    static long now() {
        return System.currentTimeMillis();
    }

    // --- logging: the engine logs its calls when a logger is set ---

    /** SCTLogLevel ordinals (Fatal 1 ... Verbose 5) to Android log priorities. */
    private static final int[] PRIORITY = {0, 7, 6, 5, 4, 2};

    static void log(int sctLevel, String message) {
        ChatServer s = get();
        boolean on;
        synchronized (s) {
            on = s.hasLogger && sctLevel > 0 && sctLevel <= s.logLevel;
        }
        if (on) ClientWrapper.nOnNativeLog(PRIORITY[sctLevel], "sytelin", message);
    }

    static void logCall(String method) {
        log(4, method);
    }

    // --- users ---

    static final class SUser {
        final String id;
        String username = "", firstName = "", lastName = "", avatarUrl = "";
        Map<String, String> metadata = new HashMap<>();
        int presenceState;
        String presenceStatus = "";
        long lastActiveAt;
        final Set<String> blockedUsers = new HashSet<>();
        boolean muted;
        long mutedTill;
        final Map<String, com.sytelin.chat.models.settings.PrivacyAccess> privacy = new HashMap<>();
        /** Privacy exceptions by "key#type ordinal": user id to createdAt, in added order. */
        final Map<String, LinkedHashMap<String, Long>> privacyExceptions = new HashMap<>();
        String pushToken, pushProvider;
        /** Contacts by user id; discoveries by key. */
        final LinkedHashMap<String, com.sytelin.chat.models.contact.Contact> contacts = new LinkedHashMap<>();
        final LinkedHashMap<String, com.sytelin.chat.models.contact.ContactDiscovery> discoveries = new LinkedHashMap<>();

        SUser(String id) {
            this.id = id;
        }
    }

    SUser register(String userId) {
        return users.computeIfAbsent(userId, SUser::new);
    }

    User toUser(SUser u, String viewerId) {
        SUser viewer = viewerId == null ? null : users.get(viewerId);
        return new User(u.id, u.username, u.firstName, u.lastName, u.avatarUrl, new HashMap<>(u.metadata),
                new Presence(PresenceState.values()[u.presenceState], u.presenceStatus, u.lastActiveAt),
                UserState.Active, viewer != null && viewer.blockedUsers.contains(u.id));
    }

    // --- channels ---

    static final class SChannel {
        long id, parentChannelId, parentMessageId;
        String type, uri = "", subject = "", metadata = "", avatarUrl = "", createdBy;
        long createdAt, updatedAt, retentionPeriod;
        /** Member ids in join order, to role names. */
        final LinkedHashMap<String, String> members = new LinkedHashMap<>();
        final Set<String> blockedMembers = new HashSet<>();
        /** Per-user state, for members and former members. */
        final Map<String, SMembership> state = new HashMap<>();
        /** The channel's messages, ids ascending. */
        final List<SMessage> messages = new ArrayList<>();

        SMembership of(String userId) {
            return state.computeIfAbsent(userId, k -> new SMembership());
        }
    }

    static final class SMembership {
        boolean hidden, archived, blocked, muted, markedUnread;
        long mutedTill, pinnedAt, clearedAt, lastReceivedId, lastDisplayedId;
        /** The newest reaction when the user last marked messages displayed. */
        long lastDisplayedReactionId;
    }

    /** The channel as viewer sees it, with its members and last message. */
    Channel toChannel(SChannel c, String viewerId) {
        return toChannel(c, viewerId, null);
    }

    /**
     * With a query param: its message count gives the last N visible messages, its member count
     * limits the members (0: all), and includeLastMessage the last message.
     */
    Channel toChannel(SChannel c, String viewerId, ChannelQueryParam param) {
        int messageCount = param == null ? 0 : (Integer) field(param, "messageCount");
        int memberCount = param == null ? 0 : (Integer) field(param, "memberCount");
        boolean includeLast = param == null || (Boolean) field(param, "includeLastMessage");
        SMembership m = c.of(viewerId);
        List<Member> members = new ArrayList<>();
        for (Map.Entry<String, String> e : c.members.entrySet()) {
            if (memberCount > 0 && members.size() == memberCount) break;
            members.add(new Member(new Role(e.getValue()), toUser(register(e.getKey()), viewerId)));
        }
        List<SMessage> shown = new ArrayList<>();
        long unread = 0, mentions = 0, reacted = 0;
        for (SMessage sm : c.messages) {
            if (!visible(sm, viewerId, m)) continue;
            shown.add(sm);
            if (sm.id > m.lastDisplayedId && !viewerId.equals(sm.senderId)) {
                unread++;
                User[] mentioned = sm.message.getMentionedUsers();
                if (mentioned != null && Arrays.stream(mentioned).anyMatch(u -> viewerId.equals(u.getId()))) mentions++;
            }
            if (viewerId.equals(sm.senderId) && sm.reactions.stream().anyMatch(r ->
                    r.getId() > m.lastDisplayedReactionId && !viewerId.equals(r.getUser().getId()))) reacted++;
        }
        SMessage last = shown.isEmpty() ? null : shown.get(shown.size() - 1);
        List<Message> recent = new ArrayList<>();
        for (SMessage sm : shown.subList(Math.max(0, shown.size() - messageCount), shown.size()))
            recent.add(toMessage(sm, viewerId));
        boolean muted = m.muted && (m.mutedTill == 0 || m.mutedTill > now());
        String role = c.members.get(viewerId);
        return new Channel(c.id, c.parentChannelId, c.uri, c.type, c.subject, c.avatarUrl, c.metadata,
                c.createdAt, c.updatedAt, m.clearedAt, c.members.size(), toUser(register(c.createdBy), viewerId),
                role == null ? "" : role, m.markedUnread, unread, mentions, reacted, m.hidden, m.archived,
                muted, muted ? m.mutedTill : 0, m.pinnedAt, m.lastReceivedId, m.lastDisplayedId, c.retentionPeriod,
                last == null || !includeLast ? null : toMessage(last, viewerId), recent.toArray(new Message[0]),
                members.toArray(new Member[0]), new Reaction[0]);
    }

    // --- messages ---

    static final class SMessage {
        long id, tid, channelId;
        String senderId;
        /** The message as stored; toMessage builds what a viewer sees. */
        Message message;
        long createdAt, updatedAt;
        final Set<String> hiddenFor = new HashSet<>();
        /** The recipient of a direct message (channel 0). */
        String receiverId;
        MessageState state = MessageState.Unmodified;
        /** Attachments as stored: ids, uploader and url filled in. */
        Attachment[] attachments = new Attachment[0];
        /** Reactions in the order they were added (one per user and key). */
        final List<Reaction> reactions = new ArrayList<>();
        /** Marker name to user id to time marked, in marking order. */
        final Map<String, LinkedHashMap<String, Long>> markers = new LinkedHashMap<>();
    }

    /** Whether the message shows for viewer: not hidden for them and not cleared before. */
    boolean visible(SMessage sm, String viewerId, SMembership m) {
        return !sm.hiddenFor.contains(viewerId) && sm.createdAt > m.clearedAt;
    }

    /** The message as viewer sees it: their reactions and markers, totals, delivery status. */
    Message toMessage(SMessage sm, String viewerId) {
        Message m = sm.message;
        List<Reaction> mine = new ArrayList<>();
        Map<String, long[]> reactionTotals = new LinkedHashMap<>();
        for (Reaction r : sm.reactions) {
            if (r.getUser().getId().equals(viewerId)) mine.add(r);
            long[] t = reactionTotals.computeIfAbsent(r.getKey(), k -> new long[2]);
            t[0]++;
            t[1] += r.getScore();
        }
        List<ReactionTotal> totals = new ArrayList<>();
        for (Map.Entry<String, long[]> e : reactionTotals.entrySet())
            totals.add(new ReactionTotal(e.getKey(), e.getValue()[0], e.getValue()[1]));
        List<MarkerTotal> markerTotals = new ArrayList<>();
        List<Marker> userMarkers = new ArrayList<>();
        DeliveryStatus delivery = sm.id == 0 ? DeliveryStatus.Pending : DeliveryStatus.Sent;
        for (Map.Entry<String, LinkedHashMap<String, Long>> e : sm.markers.entrySet()) {
            markerTotals.add(new MarkerTotal(e.getKey(), e.getValue().size()));
            Long at = e.getValue().get(viewerId);
            if (at != null) userMarkers.add(new Marker(sm.id, toUser(register(viewerId), viewerId), e.getKey(), at));
            if (e.getValue().isEmpty()) continue;
            if ("displayed".equals(e.getKey())) delivery = DeliveryStatus.Displayed;
            else if ("received".equals(e.getKey()) && delivery == DeliveryStatus.Sent) delivery = DeliveryStatus.Received;
        }
        List<User> mentioned = new ArrayList<>();
        if (m.getMentionedUsers() != null) for (User u : m.getMentionedUsers()) {
            SUser su = users.get(u.getId());
            mentioned.add(su == null ? u : toUser(su, viewerId));
        }
        long parentId = m.getParentMessage() == null ? 0 : m.getParentMessage().getId();
        SMessage parent = parentId == 0 ? null : messages.get(parentId);
        long replies = 0;
        if (sm.id != 0) for (SMessage other : messages.values()) {
            Message p = other.message.getParentMessage();
            if (p != null && p.getId() == sm.id && other.state != MessageState.DeletedHard) replies++;
        }
        boolean gone = sm.state == MessageState.Deleted || sm.state == MessageState.DeletedHard;
        return new Message(sm.id, sm.tid, sm.channelId, gone ? "" : m.getBody(), m.getType(), m.getMetadata(),
                sm.createdAt, sm.updatedAt, !viewerId.equals(sm.senderId), m.isTransient(), m.getSilent(), delivery,
                sm.state, toUser(register(sm.senderId), viewerId), gone ? new Attachment[0] : sm.attachments.clone(),
                mine.toArray(new Reaction[0]), totals.toArray(new ReactionTotal[0]),
                markerTotals.toArray(new MarkerTotal[0]), userMarkers.toArray(new Marker[0]),
                mentioned.toArray(new User[0]), parent == null || parent == sm ? null : toMessage(parent, viewerId),
                replies, (short) m.getDisplayCount(), m.getAutoDeleteAt(), m.getForwardingDetails(),
                m.getBodyAttributes());
    }
}
