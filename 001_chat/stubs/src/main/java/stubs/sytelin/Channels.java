/*
 * Stand-in for the native library "sytelin": channels and members on the in-memory server.
 */
package stubs.sytelin;

import com.sytelin.chat.callback.VChannelCallback;
import com.sytelin.chat.callback.VChannelsCallback;
import com.sytelin.chat.callback.VMembersCallback;
import com.sytelin.chat.callback.VRolesCallback;
import com.sytelin.chat.callback.VStatusCallback;
import com.sytelin.chat.callback.VUnreadCountCallback;
import com.sytelin.chat.models.SearchQueryOperator;
import com.sytelin.chat.models.channel.ChannelListQuery;
import com.sytelin.chat.models.channel.ChannelQueryParam;
import com.sytelin.chat.models.channel.ChannelsPage;
import com.sytelin.chat.models.channel.UnreadCount;
import com.sytelin.chat.models.member.Member;
import com.sytelin.chat.models.channel.Channel;
import com.sytelin.chat.models.member.MemberListQuery;
import com.sytelin.chat.models.role.Role;
import com.sytelin.chat.models.system.ChannelSystemMessage;
import com.sytelin.chat.wrapper.ClientWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Consumer;

import stubs.sytelin.ChatServer.Actor;
import stubs.sytelin.ChatServer.Failure;
import stubs.sytelin.ChatServer.SChannel;
import stubs.sytelin.ChatServer.SMembership;
import stubs.sytelin.ChatServer.SMessage;

public final class Channels {

    static final Set<String> TYPES = new HashSet<>(Arrays.asList("public", "private", "direct"));

    private Channels() {
    }

    /** Runs op and hands its channel, or its failure, to the callback outside the lock. */
    static void reply(VChannelCallback callback, ChatServer.Call<Channel> op) {
        ChatServer.reply(op, callback::onResult);
    }

    static void ncreateChannel(String type, String uri, String subject, String metadata, String avatarUrl, Member[] members, VChannelCallback callback) {
        reply(callback, () -> createChannel(ChatServer.clientOrFail(), type, uri, subject, metadata, avatarUrl, members));
    }

    /**
     * The actor creates a channel and owns it; the others join as "participant" unless their
     * Member carries a role. Members told of it get nOnReceiveChannelNewCreate.
     */
    public static Channel createChannel(Actor actor, String type, String uri, String subject, String metadata,
                                        String avatarUrl, Member[] members) throws Failure {
        return ChatServer.atomically(s -> {
            if (!TYPES.contains(type)) throw ChatServer.fail(ChatServer.BAD_INPUT, "unknown channel type " + type);
            for (Member member : members) s.userOrFail(member.getId());
            SChannel c = new SChannel();
            c.id = ++s.lastChannelId;
            c.type = type;
            c.uri = ChatServer.orEmpty(uri);
            c.subject = ChatServer.orEmpty(subject);
            c.metadata = ChatServer.orEmpty(metadata);
            c.avatarUrl = ChatServer.orEmpty(avatarUrl);
            c.createdBy = actor.userId;
            c.createdAt = c.updatedAt = ChatServer.now();
            c.members.put(actor.userId, "owner");
            for (Member member : members) {
                if (member.getId().equals(actor.userId)) continue;
                String role = member.getRole() == null ? null : member.getRole().getName();
                c.members.put(member.getId(), role == null || role.isEmpty() ? "participant" : role);
            }
            s.channels.put(c.id, c);
            for (String userId : c.members.keySet()) {
                if (s.notifies(actor, userId)) {
                    Channel seen = s.toChannel(c, userId);
                    s.emit(() -> ClientWrapper.nOnReceiveChannelNewCreate(seen));
                }
            }
            return s.toChannel(c, actor.userId);
        });
    }

    static void ngetChannel(long channelId, ChannelQueryParam queryParam, VChannelCallback callback) {
        reply(callback, () -> getChannel(ChatServer.clientOrFail(), channelId, queryParam));
    }

    /** A channel the actor is a member of, or a public one. */
    public static Channel getChannel(Actor actor, long channelId, ChannelQueryParam queryParam) throws Failure {
        return ChatServer.atomically(s -> {
            SChannel c = s.channelOrFail(channelId);
            if (!c.members.containsKey(actor.userId) && !"public".equals(c.type))
                throw ChatServer.fail(ChatServer.NOT_MEMBER, "not a member of channel " + channelId);
            return s.toChannel(c, actor.userId, queryParam);
        });
    }

    // --- replies and events ---

    /** A page of channels or members with its paging data. */
    public static final class Page<T> {
        public final T[] items;
        public final ChannelsPage page;

        Page(T[] items, ChannelsPage page) {
            this.items = items;
            this.page = page;
        }
    }

    static void replyChannels(VChannelsCallback callback, ChatServer.Call<Page<Channel>> op) {
        ChatServer.reply(op, (page, status) ->
                callback.onResult(page == null ? null : page.items, page == null ? null : page.page, status));
    }

    static void replyMembers(VMembersCallback callback, ChatServer.Call<Page<Member>> op) {
        ChatServer.reply(op, (page, status) ->
                callback.onResult(page == null ? null : page.items, page == null ? null : page.page, status));
    }

    /** Members built from user ids to role names, as viewer sees the users. */
    static List<Member> members(ChatServer s, Map<String, String> roles, String viewerId) {
        List<Member> members = new ArrayList<>();
        for (Map.Entry<String, String> e : roles.entrySet())
            members.add(new Member(new Role(e.getValue()), s.toUser(s.register(e.getKey()), viewerId)));
        return members;
    }

    /** The channel as viewer sees it; with a delta, only those members (what member events carry). */
    static Channel view(ChatServer s, SChannel c, String viewerId, Map<String, String> delta) {
        Channel channel = s.toChannel(c, viewerId);
        if (delta != null) channel.setMembers(members(s, delta, viewerId));
        return channel;
    }

    /** Queues event for each concerned user that the actor's change must reach. */
    static void tell(ChatServer s, Actor actor, SChannel c, Collection<String> concerned, Map<String, String> delta,
                     Consumer<Channel> event) {
        for (String userId : concerned) {
            if (!s.notifies(actor, userId)) continue;
            Channel seen = view(s, c, userId, delta);
            s.emit(() -> event.accept(seen));
        }
    }

    /** Tells the user the channel's unread counts and their totals, as a ChannelSystemMessage. */
    static void tellUnreads(ChatServer s, Actor actor, SChannel c, String userId) {
        if (!s.notifies(actor, userId)) return;
        Channel seen = s.toChannel(c, userId);
        UnreadCount totals = totals(s, userId);
        ChannelSystemMessage message = new ChannelSystemMessage(++s.lastSystemMessageId, c.id, ChatServer.now(),
                new UnreadCount(seen.getNewMessageCount(), seen.getNewMentionCount(), seen.getNewReactedMessageCount(),
                        c.of(userId).markedUnread,
                        totals.getTotalUnreadMessagesCount(), totals.getTotalUnreadChannelCount()));
        s.emit(() -> ClientWrapper.nOnReceiveSystemMessage(message));
    }

    static boolean manager(SChannel c, String userId) {
        String role = c.members.get(userId);
        return "owner".equals(role) || "admin".equals(role);
    }

    /** A channel the user is a member of and manages (owner or admin). */
    static SChannel managedOrFail(ChatServer s, long channelId, String userId) throws Failure {
        SChannel c = s.memberChannelOrFail(channelId, userId);
        if (!manager(c, userId)) throw ChatServer.fail(ChatServer.NOT_ALLOWED, "only the owner or an admin may do this");
        return c;
    }

    static long lastMessageId(ChatServer s, SChannel c, String userId) {
        long id = 0;
        SMembership m = c.of(userId);
        for (SMessage sm : c.messages) if (s.visible(sm, userId, m)) id = sm.id;
        return id;
    }

    /** When the channel last saw activity: its last visible message, or its creation. */
    static long activity(ChatServer s, SChannel c, String userId) {
        long at = c.createdAt;
        SMembership m = c.of(userId);
        for (SMessage sm : c.messages) if (s.visible(sm, userId, m)) at = Math.max(at, sm.createdAt);
        return at;
    }

    /** One page of the given channels, with totals over all of them. */
    static Page<Channel> page(ChatServer s, List<SChannel> all, String userId, int limit, int offset, ChannelQueryParam param) {
        int from = Math.max(0, Math.min(offset, all.size()));
        int to = limit <= 0 ? all.size() : Math.min(all.size(), from + limit);
        Channel[] channels = new Channel[to - from];
        int totalUnread = 0, unreadChannels = 0;
        for (int i = 0; i < all.size(); i++) {
            Channel seen = s.toChannel(all.get(i), userId, param);
            totalUnread += seen.getNewMessageCount();
            if (seen.isUnread()) unreadChannels++;
            if (i >= from && i < to) channels[i - from] = seen;
        }
        return new Page<>(channels, new ChannelsPage(from, all.size(), totalUnread, unreadChannels,
                to < all.size() ? String.valueOf(to) : ""));
    }

    // --- create, update, delete ---

    static void nupdateChannel(long channelId, String uri, String subject, String metadata, String avatarUri, VChannelCallback callback) {
        reply(callback, () -> updateChannel(ChatServer.clientOrFail(), channelId, uri, subject, metadata, avatarUri));
    }

    /** "" or null leaves a field unchanged. Group channels: owner or admin; direct: any member. */
    public static Channel updateChannel(Actor actor, long channelId, String uri, String subject, String metadata,
                                        String avatarUrl) throws Failure {
        return ChatServer.atomically(s -> {
            SChannel c = "direct".equals(s.channelOrFail(channelId).type)
                    ? s.memberChannelOrFail(channelId, actor.userId) : managedOrFail(s, channelId, actor.userId);
            if (uri != null && !uri.isEmpty()) c.uri = uri;
            if (subject != null && !subject.isEmpty()) c.subject = subject;
            if (metadata != null && !metadata.isEmpty()) c.metadata = metadata;
            if (avatarUrl != null && !avatarUrl.isEmpty()) c.avatarUrl = avatarUrl;
            c.updatedAt = ChatServer.now();
            tell(s, actor, c, c.members.keySet(), null, ClientWrapper::nOnReceiveChannelUpdate);
            return s.toChannel(c, actor.userId);
        });
    }

    static void ndeleteChannel(long channelId, VStatusCallback callback) {
        Accounts.replyStatus(() -> {
            deleteChannel(ChatServer.clientOrFail(), channelId);
            return null;
        }, callback);
    }

    /** Only the owner deletes a channel; its messages go with it. */
    public static void deleteChannel(Actor actor, long channelId) throws Failure {
        ChatServer.atomically(s -> {
            SChannel c = s.memberChannelOrFail(channelId, actor.userId);
            if (!"owner".equals(c.members.get(actor.userId)))
                throw ChatServer.fail(ChatServer.NOT_ALLOWED, "only the owner may delete channel " + channelId);
            s.channels.remove(channelId);
            for (SMessage sm : c.messages) s.messages.remove(sm.id);
            for (String userId : c.members.keySet()) {
                if (s.notifies(actor, userId)) s.emit(() -> ClientWrapper.nOnReceiveChannelDelete(channelId));
            }
            return null;
        });
    }

    static void ndeleteAllMessages(boolean forEveryone, long channelId, VChannelCallback callback) {
        reply(callback, () -> deleteAllMessages(ChatServer.clientOrFail(), forEveryone, channelId));
    }

    /** For me: messages up to now no longer show for the actor. For everyone (owner or admin): gone. */
    public static Channel deleteAllMessages(Actor actor, boolean forEveryone, long channelId) throws Failure {
        return ChatServer.atomically(s -> {
            if (!forEveryone) {
                SChannel c = s.memberChannelOrFail(channelId, actor.userId);
                c.of(actor.userId).clearedAt = ChatServer.now();
                tell(s, actor, c, Collections.singleton(actor.userId), null,
                        ClientWrapper::nOnReceiveDeleteAllChannelMessagesForMe);
                tellUnreads(s, actor, c, actor.userId);
                return s.toChannel(c, actor.userId);
            }
            SChannel c = managedOrFail(s, channelId, actor.userId);
            for (SMessage sm : c.messages) s.messages.remove(sm.id);
            c.messages.clear();
            tell(s, actor, c, c.members.keySet(), null, ClientWrapper::nOnReceiveDeleteAllChannelMessagesForEveryone);
            for (String userId : c.members.keySet()) tellUnreads(s, actor, c, userId);
            return s.toChannel(c, actor.userId);
        });
    }

    static void nsetMessageRetentionPeriod(long channelId, long period, VChannelCallback callback) {
        reply(callback, () -> setMessageRetentionPeriod(ChatServer.clientOrFail(), channelId, period));
    }

    /** Owner or admin; a period below 0 is bad input. */
    public static Channel setMessageRetentionPeriod(Actor actor, long channelId, long period) throws Failure {
        return ChatServer.atomically(s -> {
            SChannel c = managedOrFail(s, channelId, actor.userId);
            if (period < 0) throw ChatServer.fail(ChatServer.BAD_INPUT, "negative retention period");
            c.retentionPeriod = period;
            c.updatedAt = ChatServer.now();
            tell(s, actor, c, c.members.keySet(), null, ClientWrapper::nOnReceiveChannelUpdate);
            return s.toChannel(c, actor.userId);
        });
    }

    static void ncreateThread(long channelId, long messageId, VChannelCallback callback) {
        reply(callback, () -> createThread(ChatServer.clientOrFail(), channelId, messageId));
    }

    /**
     * The thread of a message: a channel of the parent's type and members; asking again returns
     * the same thread.
     */
    public static Channel createThread(Actor actor, long channelId, long messageId) throws Failure {
        return ChatServer.atomically(s -> {
            SChannel parent = s.memberChannelOrFail(channelId, actor.userId);
            SMessage sm = s.messages.get(messageId);
            if (sm == null || sm.channelId != channelId)
                throw ChatServer.fail(ChatServer.NOT_FOUND, "unknown message " + messageId + " in channel " + channelId);
            for (SChannel t : s.channels.values()) {
                if (t.parentChannelId == channelId && t.parentMessageId == messageId) return s.toChannel(t, actor.userId);
            }
            SChannel t = new SChannel();
            t.id = ++s.lastChannelId;
            t.parentChannelId = channelId;
            t.parentMessageId = messageId;
            t.type = parent.type;
            t.subject = parent.subject;
            t.createdBy = actor.userId;
            t.createdAt = t.updatedAt = ChatServer.now();
            t.members.putAll(parent.members);
            s.channels.put(t.id, t);
            tell(s, actor, t, t.members.keySet(), null, ClientWrapper::nOnReceiveThreadCreated);
            return s.toChannel(t, actor.userId);
        });
    }

    // --- lists ---

    static void ngetChannels(ChannelListQuery channelListQuery, VChannelsCallback callback) {
        replyChannels(callback, () -> getChannels(ChatServer.clientOrFail(), channelListQuery));
    }

    /**
     * The actor's channels (threads aside) that are not hidden, archived or blocked, of the
     * query's types and matching all its search items, in its order.
     */
    public static Page<Channel> getChannels(Actor actor, ChannelListQuery query) throws Failure {
        return ChatServer.atomically(s -> {
            List<String> types = query.getType() == null ? Collections.emptyList() : Arrays.asList(query.getType());
            Object[] items = (Object[]) ChatServer.field(query, "queries");
            List<SChannel> found = new ArrayList<>();
            for (SChannel c : s.channels.values()) {
                if (!c.members.containsKey(actor.userId) || c.parentChannelId != 0) continue;
                SMembership m = c.of(actor.userId);
                if (m.hidden || m.archived || m.blocked) continue;
                if (!types.isEmpty() && !types.contains(c.type)) continue;
                boolean all = true;
                for (Object item : items == null ? new Object[0] : items) all &= matches(s, c, item);
                if (all) found.add(c);
            }
            if (query.getOrder() == ChannelListQuery.ChannelListOrder.ListQueryChannelOrderCreatedAt.ordinal())
                found.sort(Comparator.comparingLong((SChannel c) -> c.createdAt).thenComparingLong(c -> c.id).reversed());
            else sortByActivity(s, found, actor.userId);
            return page(s, found, actor.userId, query.getLimit(), query.getOffset(), query.getQueryParam());
        });
    }

    /** Latest activity first, then newest channel first. */
    static void sortByActivity(ChatServer s, List<SChannel> channels, String userId) {
        channels.sort(Comparator.comparingLong((SChannel c) -> activity(s, c, userId)).thenComparingLong(c -> c.id).reversed());
    }

    /** Whether a search item (filter key, operator, text) holds for the channel. */
    static boolean matches(ChatServer s, SChannel c, Object item) {
        String text = (String) ChatServer.field(item, "query");
        int key = (Integer) ChatServer.field(item, "filterKey");
        SearchQueryOperator op = SearchQueryOperator.values()[(Integer) ChatServer.field(item, "queryType")];
        List<String> values = new ArrayList<>();
        switch (ChannelListQuery.ChannelListFilterKey.values()[key]) {
            case ListQueryChannelFilterKeyNone:
                return true;
            case ListQueryChannelFilterKeySubject:
                values.add(c.subject);
                break;
            case ListQueryChannelFilterKeyURI:
                values.add(c.uri);
                break;
            case ListQueryChannelFilterKeyUser:
                for (String userId : c.members.keySet()) {
                    values.add(userId);
                    values.add(s.register(userId).username);
                }
                break;
            default:
                break; // channels carry no labels
        }
        for (String value : values) if (compare(op, value, text == null ? "" : text)) return true;
        return false;
    }

    static boolean compare(SearchQueryOperator op, String value, String text) {
        String[] parts = text.split(",");
        switch (op) {
            case SearchQueryOperatorNone:
                return true;
            case SearchQueryOperatorContains:
                return value.toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT));
            case SearchQueryOperatorBegins:
                return value.toLowerCase(Locale.ROOT).startsWith(text.toLowerCase(Locale.ROOT));
            case SearchQueryOperatorEQ:
                return value.equals(text);
            case SearchQueryOperatorLT:
                return value.compareTo(text) < 0;
            case SearchQueryOperatorLTE:
                return value.compareTo(text) <= 0;
            case SearchQueryOperatorGT:
                return value.compareTo(text) > 0;
            case SearchQueryOperatorGTE:
                return value.compareTo(text) >= 0;
            case SearchQueryOperatorIn:
                for (String part : parts) if (part.trim().equals(value)) return true;
                return false;
            default: // Between: "low,high", both included
                return parts.length == 2 && value.compareTo(parts[0].trim()) >= 0 && value.compareTo(parts[1].trim()) <= 0;
        }
    }

    interface StateFlag {
        boolean of(SMembership m);
    }

    /** The channels whose per-user state for the actor has the flag, latest activity first. */
    static Page<Channel> flagged(Actor actor, StateFlag flag, int limit, int offset) throws Failure {
        return ChatServer.atomically(s -> {
            List<SChannel> found = new ArrayList<>();
            for (SChannel c : s.channels.values()) {
                SMembership m = c.state.get(actor.userId);
                if (m != null && flag.of(m)) found.add(c);
            }
            sortByActivity(s, found, actor.userId);
            return page(s, found, actor.userId, limit, offset, null);
        });
    }

    static void ngetHiddenChannels(int limit, int offset, VChannelsCallback callback) {
        replyChannels(callback, () -> getHiddenChannels(ChatServer.clientOrFail(), limit, offset));
    }

    public static Page<Channel> getHiddenChannels(Actor actor, int limit, int offset) throws Failure {
        return flagged(actor, m -> m.hidden, limit, offset);
    }

    static void ngetBlockedChannels(int limit, int offset, VChannelsCallback callback) {
        replyChannels(callback, () -> getBlockedChannels(ChatServer.clientOrFail(), limit, offset));
    }

    public static Page<Channel> getBlockedChannels(Actor actor, int limit, int offset) throws Failure {
        return flagged(actor, m -> m.blocked, limit, offset);
    }

    static void ngetArchivedChannels(int limit, int offset, VChannelsCallback callback) {
        replyChannels(callback, () -> getArchivedChannels(ChatServer.clientOrFail(), limit, offset));
    }

    public static Page<Channel> getArchivedChannels(Actor actor, int limit, int offset) throws Failure {
        return flagged(actor, m -> m.archived, limit, offset);
    }

    // --- per-user state ---

    interface StateChange {
        void apply(ChatServer s, SChannel c, SMembership m);
    }

    /**
     * Changes the actor's own state in a channel they are a member of; the same user's other
     * devices hear of it through event (none when null).
     */
    static Channel changeState(Actor actor, long channelId, StateChange change, Consumer<Channel> event) throws Failure {
        return ChatServer.atomically(s -> {
            SChannel c = s.memberChannelOrFail(channelId, actor.userId);
            change.apply(s, c, c.of(actor.userId));
            if (event != null) tell(s, actor, c, Collections.singleton(actor.userId), null, event);
            return s.toChannel(c, actor.userId);
        });
    }

    static void nhideChannel(long channelId, VChannelCallback callback) {
        reply(callback, () -> hideChannel(ChatServer.clientOrFail(), channelId));
    }

    public static Channel hideChannel(Actor actor, long channelId) throws Failure {
        return changeState(actor, channelId, (s, c, m) -> m.hidden = true, ClientWrapper::nOnReceiveChannelHide);
    }

    static void nunhideChannel(long channelId, VChannelCallback callback) {
        reply(callback, () -> unhideChannel(ChatServer.clientOrFail(), channelId));
    }

    public static Channel unhideChannel(Actor actor, long channelId) throws Failure {
        return changeState(actor, channelId, (s, c, m) -> m.hidden = false, ClientWrapper::nOnReceiveChannelUnhide);
    }

    static void narchiveChannel(long channelId, VChannelCallback callback) {
        reply(callback, () -> archiveChannel(ChatServer.clientOrFail(), channelId));
    }

    public static Channel archiveChannel(Actor actor, long channelId) throws Failure {
        return changeState(actor, channelId, (s, c, m) -> m.archived = true, null);
    }

    static void nunarchiveChannel(long channelId, VChannelCallback callback) {
        reply(callback, () -> unarchiveChannel(ChatServer.clientOrFail(), channelId));
    }

    public static Channel unarchiveChannel(Actor actor, long channelId) throws Failure {
        return changeState(actor, channelId, (s, c, m) -> m.archived = false, null);
    }

    static void nmuteChannel(long channelId, long mute, VChannelCallback callback) {
        reply(callback, () -> muteChannel(ChatServer.clientOrFail(), channelId, mute));
    }

    /** Muted for interval milliseconds from now; an interval of 0 or less mutes for good (mutedTill 0). */
    public static Channel muteChannel(Actor actor, long channelId, long interval) throws Failure {
        return changeState(actor, channelId, (s, c, m) -> {
            m.muted = true;
            m.mutedTill = interval > 0 ? ChatServer.now() + interval : 0;
        }, ClientWrapper::nOnReceiveChannelMute);
    }

    static void nunmuteChannel(long channelId, VChannelCallback callback) {
        reply(callback, () -> unmuteChannel(ChatServer.clientOrFail(), channelId));
    }

    public static Channel unmuteChannel(Actor actor, long channelId) throws Failure {
        return changeState(actor, channelId, (s, c, m) -> {
            m.muted = false;
            m.mutedTill = 0;
        }, ClientWrapper::nOnReceiveChannelUnmute);
    }

    static void npinChannel(long channelId, VChannelCallback callback) {
        reply(callback, () -> pinChannel(ChatServer.clientOrFail(), channelId));
    }

    public static Channel pinChannel(Actor actor, long channelId) throws Failure {
        return changeState(actor, channelId, (s, c, m) -> m.pinnedAt = ChatServer.now(), ClientWrapper::nOnReceiveChannelPin);
    }

    static void nunpinChannel(long channelId, VChannelCallback callback) {
        reply(callback, () -> unpinChannel(ChatServer.clientOrFail(), channelId));
    }

    public static Channel unpinChannel(Actor actor, long channelId) throws Failure {
        return changeState(actor, channelId, (s, c, m) -> m.pinnedAt = 0, ClientWrapper::nOnReceiveChannelUnpin);
    }

    static void nmarkChannelAsRead(long channelId, VChannelCallback callback) {
        reply(callback, () -> markChannelAsRead(ChatServer.clientOrFail(), channelId));
    }

    /** Everything up to the last message is displayed, and the unread mark is gone. */
    public static Channel markChannelAsRead(Actor actor, long channelId) throws Failure {
        return withUnreads(actor, channelId, () -> changeState(actor, channelId, (s, c, m) -> {
            long last = lastMessageId(s, c, actor.userId);
            m.lastDisplayedId = Math.max(m.lastDisplayedId, last);
            m.lastReceivedId = Math.max(m.lastReceivedId, last);
            m.markedUnread = false;
        }, ClientWrapper::nOnReceiveChannelMark));
    }

    /** Runs a change of the actor's unread state, then tells the counts. */
    static Channel withUnreads(Actor actor, long channelId, ChatServer.Call<Channel> op) throws Failure {
        return ChatServer.atomically(s -> {
            Channel channel = op.run();
            tellUnreads(s, actor, s.channelOrFail(channelId), actor.userId);
            return channel;
        });
    }

    static void nmarkChannelAsUnread(long channelId, VChannelCallback callback) {
        reply(callback, () -> markChannelAsUnread(ChatServer.clientOrFail(), channelId));
    }

    public static Channel markChannelAsUnread(Actor actor, long channelId) throws Failure {
        return withUnreads(actor, channelId,
                () -> changeState(actor, channelId, (s, c, m) -> m.markedUnread = true, ClientWrapper::nOnReceiveChannelMark));
    }

    static void nblockChannel(long[] channelIds, VChannelsCallback callback) {
        replyChannels(callback, () -> blockChannels(ChatServer.clientOrFail(), channelIds, true));
    }

    static void nunblockChannel(long[] channelIds, VChannelsCallback callback) {
        replyChannels(callback, () -> blockChannels(ChatServer.clientOrFail(), channelIds, false));
    }

    /** Blocks or unblocks channels the actor is a member of, or public ones; all or none. */
    public static Page<Channel> blockChannels(Actor actor, long[] channelIds, boolean block) throws Failure {
        return ChatServer.atomically(s -> {
            List<SChannel> found = new ArrayList<>();
            for (long id : channelIds) {
                SChannel c = s.channelOrFail(id);
                if (!c.members.containsKey(actor.userId) && !"public".equals(c.type))
                    throw ChatServer.fail(ChatServer.NOT_MEMBER, "not a member of channel " + id);
                found.add(c);
            }
            for (SChannel c : found) {
                c.of(actor.userId).blocked = block;
                tell(s, actor, c, Collections.singleton(actor.userId), null,
                        block ? ClientWrapper::nOnReceiveChannelBlock : ClientWrapper::nOnReceiveChannelUnblock);
                tellUnreads(s, actor, c, actor.userId);
            }
            return page(s, found, actor.userId, 0, 0, null);
        });
    }

    static void ngetTotalUnreads(VUnreadCountCallback callback) {
        ChatServer.reply(() -> getTotalUnreads(ChatServer.clientOrFail()), callback::onResult);
    }

    /**
     * Unread messages, mentions, reacted messages and unread channels summed over the actor's
     * channels that are not blocked.
     */
    public static UnreadCount getTotalUnreads(Actor actor) throws Failure {
        return ChatServer.atomically(s -> totals(s, actor.userId));
    }

    static UnreadCount totals(ChatServer s, String userId) {
        long messages = 0, mentions = 0, reacted = 0, channels = 0;
        boolean marked = false;
        for (SChannel c : s.channels.values()) {
            if (!c.members.containsKey(userId) || c.of(userId).blocked) continue;
            Channel seen = s.toChannel(c, userId);
            messages += seen.getNewMessageCount();
            mentions += seen.getNewMentionCount();
            reacted += seen.getNewReactedMessageCount();
            if (seen.getNewMessageCount() > 0 || seen.isUnread()) channels++;
            marked |= c.of(userId).markedUnread;
        }
        return new UnreadCount(messages, mentions, reacted, marked, messages, channels);
    }

    // --- join, leave, members ---

    static void njoinChannel(long channelId, VChannelCallback callback) {
        reply(callback, () -> joinChannel(ChatServer.clientOrFail(), channelId));
    }

    /** Public channels only, and not for users blocked in the channel. */
    public static Channel joinChannel(Actor actor, long channelId) throws Failure {
        return ChatServer.atomically(s -> {
            SChannel c = s.channelOrFail(channelId);
            if (!"public".equals(c.type))
                throw ChatServer.fail(ChatServer.NOT_ALLOWED, "only public channels can be joined");
            if (c.blockedMembers.contains(actor.userId))
                throw ChatServer.fail(ChatServer.NOT_ALLOWED, "blocked in channel " + channelId);
            if (!c.members.containsKey(actor.userId)) {
                c.members.put(actor.userId, "participant");
                tell(s, actor, c, c.members.keySet(), Collections.singletonMap(actor.userId, "participant"),
                        ClientWrapper::nOnReceiveChannelJoin);
            }
            return s.toChannel(c, actor.userId);
        });
    }

    static void nleaveChannel(long channelId, VChannelCallback callback) {
        reply(callback, () -> leaveChannel(ChatServer.clientOrFail(), channelId));
    }

    /** The owner may not leave while others remain: they change the owner or delete the channel. */
    public static Channel leaveChannel(Actor actor, long channelId) throws Failure {
        return ChatServer.atomically(s -> {
            SChannel c = s.memberChannelOrFail(channelId, actor.userId);
            String role = c.members.get(actor.userId);
            if ("owner".equals(role) && c.members.size() > 1)
                throw ChatServer.fail(ChatServer.NOT_ALLOWED, "the owner must change the owner before leaving");
            Set<String> concerned = new LinkedHashSet<>(c.members.keySet());
            c.members.remove(actor.userId);
            tell(s, actor, c, concerned, Collections.singletonMap(actor.userId, role), ClientWrapper::nOnReceiveChannelLeave);
            return s.toChannel(c, actor.userId);
        });
    }

    static void naddMembersToChannel(long channelId, Member[] members, boolean shouldHistory, VChannelCallback callback) {
        reply(callback, () -> addMembers(ChatServer.clientOrFail(), channelId, members, shouldHistory));
    }

    /**
     * Owner or admin adds users (unblocking them in the channel) as "participant" unless their
     * Member carries a role; without history they see only later messages. The channel that
     * comes back, like the event, carries the added members.
     */
    public static Channel addMembers(Actor actor, long channelId, Member[] members, boolean shouldHistory) throws Failure {
        return ChatServer.atomically(s -> {
            SChannel c = managedOrFail(s, channelId, actor.userId);
            if ("direct".equals(c.type)) throw ChatServer.fail(ChatServer.NOT_ALLOWED, "a direct channel keeps its members");
            Map<String, String> added = new LinkedHashMap<>();
            for (Member member : members) {
                s.userOrFail(member.getId());
                String role = member.getRole() == null ? null : member.getRole().getName();
                if ("owner".equals(role)) throw ChatServer.fail(ChatServer.NOT_ALLOWED, "there is one owner");
                if (!c.members.containsKey(member.getId()))
                    added.put(member.getId(), role == null || role.isEmpty() ? "participant" : role);
            }
            for (Map.Entry<String, String> e : added.entrySet()) {
                c.members.put(e.getKey(), e.getValue());
                c.blockedMembers.remove(e.getKey());
                if (!shouldHistory) c.of(e.getKey()).clearedAt = ChatServer.now();
            }
            tell(s, actor, c, c.members.keySet(), added, ClientWrapper::nOnReceiveChannelAddMember);
            return view(s, c, actor.userId, added);
        });
    }

    /** Removes members (not the owner), and with block also keeps them out until unblocked. */
    static Channel removeMembers(Actor actor, long channelId, String[] userIds, boolean block) throws Failure {
        return ChatServer.atomically(s -> {
            SChannel c = managedOrFail(s, channelId, actor.userId);
            Map<String, String> removed = new LinkedHashMap<>();
            for (String userId : userIds) {
                s.userOrFail(userId);
                String role = c.members.get(userId);
                if (role == null && !block) throw ChatServer.fail(ChatServer.BAD_INPUT, userId + " is not a member");
                if ("owner".equals(role)) throw ChatServer.fail(ChatServer.NOT_ALLOWED, "the owner can not be removed");
                removed.put(userId, block ? "" : role);
            }
            Set<String> concerned = new LinkedHashSet<>(c.members.keySet());
            for (String userId : removed.keySet()) {
                c.members.remove(userId);
                if (block) c.blockedMembers.add(userId);
            }
            tell(s, actor, c, concerned, removed,
                    block ? ClientWrapper::nOnReceiveChannelMemberBlock : ClientWrapper::nOnReceiveChannelKickMember);
            return view(s, c, actor.userId, removed);
        });
    }

    static void ndeleteUsersFromChannel(long channelId, String[] userIds, VChannelCallback callback) {
        reply(callback, () -> kickMembers(ChatServer.clientOrFail(), channelId, userIds));
    }

    /** Owner or admin; the channel that comes back carries the kicked members. */
    public static Channel kickMembers(Actor actor, long channelId, String[] userIds) throws Failure {
        return removeMembers(actor, channelId, userIds, false);
    }

    static void nblockChannelMember(long channelId, String[] userIds, VChannelCallback callback) {
        reply(callback, () -> blockMembers(ChatServer.clientOrFail(), channelId, userIds));
    }

    /** Owner or admin; blocked users leave the members and may not join until unblocked. */
    public static Channel blockMembers(Actor actor, long channelId, String[] userIds) throws Failure {
        return removeMembers(actor, channelId, userIds, true);
    }

    static void nunblockChannelMember(long channelId, String[] userIds, VChannelCallback callback) {
        reply(callback, () -> unblockMembers(ChatServer.clientOrFail(), channelId, userIds));
    }

    /** Owner or admin; unblocked users may join or be added again. */
    public static Channel unblockMembers(Actor actor, long channelId, String[] userIds) throws Failure {
        return ChatServer.atomically(s -> {
            SChannel c = managedOrFail(s, channelId, actor.userId);
            Map<String, String> unblocked = new LinkedHashMap<>();
            for (String userId : userIds) {
                if (!c.blockedMembers.contains(userId)) throw ChatServer.fail(ChatServer.BAD_INPUT, userId + " is not blocked");
                unblocked.put(userId, "");
            }
            c.blockedMembers.removeAll(unblocked.keySet());
            Set<String> concerned = new LinkedHashSet<>(c.members.keySet());
            concerned.addAll(unblocked.keySet());
            tell(s, actor, c, concerned, unblocked, ClientWrapper::nOnReceiveChannelMemberUnblock);
            return view(s, c, actor.userId, unblocked);
        });
    }

    static void ngetBlockedChannelMembers(long channelId, int limit, int position, VMembersCallback callback) {
        replyMembers(callback, () -> getBlockedMembers(ChatServer.clientOrFail(), channelId, limit, position));
    }

    /** The channel's blocked users by id, for its members. */
    public static Page<Member> getBlockedMembers(Actor actor, long channelId, int limit, int offset) throws Failure {
        return ChatServer.atomically(s -> {
            SChannel c = s.memberChannelOrFail(channelId, actor.userId);
            List<String> ids = new ArrayList<>(c.blockedMembers);
            Collections.sort(ids);
            Map<String, String> roles = new LinkedHashMap<>();
            for (String id : ids) roles.put(id, "");
            return memberPage(members(s, roles, actor.userId), limit, offset);
        });
    }

    static Page<Member> memberPage(List<Member> all, int limit, int offset) {
        int from = Math.max(0, Math.min(offset, all.size()));
        int to = limit <= 0 ? all.size() : Math.min(all.size(), from + limit);
        return new Page<>(all.subList(from, to).toArray(new Member[0]),
                new ChannelsPage(from, all.size(), 0, 0, to < all.size() ? String.valueOf(to) : ""));
    }

    static void ngetMembers(MemberListQuery memberListQuery, VMembersCallback callback) {
        replyMembers(callback, () -> getMembers(ChatServer.clientOrFail(), memberListQuery));
    }

    /** Members of a channel the actor is in (or a public one): privileged only or of one role, ordered. */
    public static Page<Member> getMembers(Actor actor, MemberListQuery query) throws Failure {
        return ChatServer.atomically(s -> {
            SChannel c = s.channelOrFail(query.getChannelId());
            if (!c.members.containsKey(actor.userId) && !"public".equals(c.type))
                throw ChatServer.fail(ChatServer.NOT_MEMBER, "not a member of channel " + c.id);
            boolean privileged = query.getQueryType() == MemberListQuery.MemberListQueryType.MemberListQueryTypePrivileged;
            String role = query.getRole();
            List<Member> found = new ArrayList<>();
            for (Member member : members(s, c.members, actor.userId)) {
                String name = member.getRole().getName();
                if (privileged && !"owner".equals(name) && !"admin".equals(name)) continue;
                if (role != null && !role.isEmpty() && !role.equals(name)) continue;
                found.add(member);
            }
            Comparator<Member> order;
            switch (query.getOrderKey()) {
                case MemberListQueryOrderKeyFirstName:
                    order = Comparator.comparing(Member::getFirstName);
                    break;
                case MemberListQueryOrderKeyLastName:
                    order = Comparator.comparing(Member::getLastName);
                    break;
                default:
                    order = Comparator.comparing(Member::getUsername);
            }
            order = order.thenComparing(Member::getId);
            if (query.getOrderType() == MemberListQuery.QueryOrderType.ListQueryOrderDescending) order = order.reversed();
            found.sort(order);
            return memberPage(found, query.getLimit(), query.getOffset());
        });
    }

    static void nchangeRoles(long channelId, Member[] members, VChannelCallback callback) {
        reply(callback, () -> changeRoles(ChatServer.clientOrFail(), channelId, members));
    }

    /** Owner or admin sets members' roles; "owner" only moves through changeOwner. */
    public static Channel changeRoles(Actor actor, long channelId, Member[] members) throws Failure {
        return ChatServer.atomically(s -> {
            SChannel c = managedOrFail(s, channelId, actor.userId);
            Map<String, String> changed = new LinkedHashMap<>();
            for (Member member : members) {
                String role = member.getRole() == null ? null : member.getRole().getName();
                if (!c.members.containsKey(member.getId()))
                    throw ChatServer.fail(ChatServer.BAD_INPUT, member.getId() + " is not a member");
                if (role == null || role.isEmpty()) throw ChatServer.fail(ChatServer.BAD_INPUT, "no role for " + member.getId());
                if ("owner".equals(role) || "owner".equals(c.members.get(member.getId())))
                    throw ChatServer.fail(ChatServer.NOT_ALLOWED, "the owner changes through changeOwner");
                changed.put(member.getId(), role);
            }
            c.members.putAll(changed);
            tell(s, actor, c, c.members.keySet(), changed, ClientWrapper::nOnReceiveChannelChangeMembersRole);
            return view(s, c, actor.userId, changed);
        });
    }

    static void nchangeOwner(long channelId, String userId, VChannelCallback callback) {
        reply(callback, () -> changeOwner(ChatServer.clientOrFail(), channelId, userId));
    }

    /** The owner hands the channel to a member and becomes "admin"; members = new owner, old owner. */
    public static Channel changeOwner(Actor actor, long channelId, String userId) throws Failure {
        return ChatServer.atomically(s -> {
            SChannel c = s.memberChannelOrFail(channelId, actor.userId);
            if (!"owner".equals(c.members.get(actor.userId)))
                throw ChatServer.fail(ChatServer.NOT_ALLOWED, "only the owner may change the owner");
            if (!c.members.containsKey(userId)) throw ChatServer.fail(ChatServer.BAD_INPUT, userId + " is not a member");
            if (userId.equals(actor.userId)) return view(s, c, actor.userId, Collections.singletonMap(userId, "owner"));
            c.members.put(userId, "owner");
            c.members.put(actor.userId, "admin");
            Map<String, String> changed = new LinkedHashMap<>();
            changed.put(userId, "owner");
            changed.put(actor.userId, "admin");
            tell(s, actor, c, c.members.keySet(), changed, ClientWrapper::nOnReceiveChannelChangeOwner);
            return view(s, c, actor.userId, changed);
        });
    }

    static void ngetRoles(VRolesCallback callback) {
        ChatServer.reply(() -> {
            ChatServer.clientOrFail();
            return getRoles();
        }, callback::onResult);
    }

    /** "owner", "admin", "participant", then any other role in use, by name. */
    public static Role[] getRoles() throws Failure {
        return ChatServer.atomically(s -> {
            Set<String> names = new TreeSet<>();
            for (SChannel c : s.channels.values()) names.addAll(c.members.values());
            List<String> ordered = new ArrayList<>(Arrays.asList("owner", "admin", "participant"));
            names.removeAll(ordered);
            ordered.addAll(names);
            Role[] roles = new Role[ordered.size()];
            for (int i = 0; i < roles.length; i++) roles[i] = new Role(ordered.get(i));
            return roles;
        });
    }
}
