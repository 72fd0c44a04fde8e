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
import com.sytelin.chat.models.channel.ChannelListQuery;
import com.sytelin.chat.models.channel.ChannelQueryParam;
import com.sytelin.chat.models.member.Member;
import com.sytelin.chat.models.Status;
import com.sytelin.chat.models.channel.Channel;
import com.sytelin.chat.models.member.MemberListQuery;
import com.sytelin.chat.wrapper.ClientWrapper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import stubs.sytelin.ChatServer.Actor;
import stubs.sytelin.ChatServer.Failure;
import stubs.sytelin.ChatServer.SChannel;

public final class Channels {

    static final Set<String> TYPES = new HashSet<>(Arrays.asList("public", "private", "direct"));

    private Channels() {
    }

    interface ChannelOp {
        Channel run() throws Failure;
    }

    /** Runs op and hands its channel, or its failure, to the callback outside the lock. */
    static void reply(VChannelCallback callback, ChannelOp op) {
        Channel channel;
        Status status;
        try {
            channel = op.run();
            status = ChatServer.ok();
        } catch (Failure f) {
            channel = null;
            status = f.status();
        }
        callback.onResult(channel, status);
    }

    static String orEmpty(String value) {
        return value == null ? "" : value;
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
            c.uri = orEmpty(uri);
            c.subject = orEmpty(subject);
            c.metadata = orEmpty(metadata);
            c.avatarUrl = orEmpty(avatarUrl);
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

    static void nupdateChannel(long channelId, String uri, String subject, String metadata, String avatarUri, VChannelCallback callback) {
        throw new UnsupportedOperationException("nupdateChannel");
    }

    static void naddMembersToChannel(long channelId, Member[] members, boolean shouldHistory, VChannelCallback callback) {
        throw new UnsupportedOperationException("naddMembersToChannel");
    }

    static void ndeleteUsersFromChannel(long channelId, String[] userIds, VChannelCallback callback) {
        throw new UnsupportedOperationException("ndeleteUsersFromChannel");
    }

    static void njoinChannel(long channelId, VChannelCallback callback) {
        throw new UnsupportedOperationException("njoinChannel");
    }

    static void nleaveChannel(long channelId, VChannelCallback callback) {
        throw new UnsupportedOperationException("nleaveChannel");
    }

    static void ndeleteChannel(long channelId, VStatusCallback callback) {
        throw new UnsupportedOperationException("ndeleteChannel");
    }

    static void ngetChannels(ChannelListQuery channelListQuery, VChannelsCallback callback) {
        throw new UnsupportedOperationException("ngetChannels");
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
            return s.toChannel(c, actor.userId);
        });
    }

    static void nblockChannel(long[] channelIds, VChannelsCallback callback) {
        throw new UnsupportedOperationException("nblockChannel");
    }

    static void nunblockChannel(long[] channelIds, VChannelsCallback callback) {
        throw new UnsupportedOperationException("nunblockChannel");
    }

    static void ngetBlockedChannels(int limit, int offset, VChannelsCallback callback) {
        throw new UnsupportedOperationException("ngetBlockedChannels");
    }

    static void ncreateThread(long channelId, long messageId, VChannelCallback callback) {
        throw new UnsupportedOperationException("ncreateThread");
    }

    static void nhideChannel(long channelId, VChannelCallback callback) {
        throw new UnsupportedOperationException("nhideChannel");
    }

    static void nunhideChannel(long channelId, VChannelCallback callback) {
        throw new UnsupportedOperationException("nunhideChannel");
    }

    static void nmuteChannel(long channelId, long mute, VChannelCallback callback) {
        throw new UnsupportedOperationException("nmuteChannel");
    }

    static void nunmuteChannel(long channelId, VChannelCallback callback) {
        throw new UnsupportedOperationException("nunmuteChannel");
    }

    static void npinChannel(long channelId, VChannelCallback callback) {
        throw new UnsupportedOperationException("npinChannel");
    }

    static void nunpinChannel(long channelId, VChannelCallback callback) {
        throw new UnsupportedOperationException("nunpinChannel");
    }

    static void ngetHiddenChannels(int limit, int offset, VChannelsCallback callback) {
        throw new UnsupportedOperationException("ngetHiddenChannels");
    }

    static void narchiveChannel(long channelId, VChannelCallback callback) {
        throw new UnsupportedOperationException("narchiveChannel");
    }

    static void nunarchiveChannel(long channelId, VChannelCallback callback) {
        throw new UnsupportedOperationException("nunarchiveChannel");
    }

    static void ngetArchivedChannels(int limit, int offset, VChannelsCallback callback) {
        throw new UnsupportedOperationException("ngetArchivedChannels");
    }

    static void nblockChannelMember(long channelId, String[] userIds, VChannelCallback callback) {
        throw new UnsupportedOperationException("nblockChannelMember");
    }

    static void nunblockChannelMember(long channelId, String[] userIds, VChannelCallback callback) {
        throw new UnsupportedOperationException("nunblockChannelMember");
    }

    static void ngetBlockedChannelMembers(long channelId, int limit, int position, VMembersCallback callback) {
        throw new UnsupportedOperationException("ngetBlockedChannelMembers");
    }

    static void ngetMembers(MemberListQuery memberListQuery, VMembersCallback callback) {
        throw new UnsupportedOperationException("ngetMembers");
    }

    static void ndeleteAllMessages(boolean forEveryone, long channelId, VChannelCallback callback) {
        throw new UnsupportedOperationException("ndeleteAllMessages");
    }

    static void nmarkChannelAsRead(long channelId, VChannelCallback callback) {
        throw new UnsupportedOperationException("nmarkChannelAsRead");
    }

    static void nmarkChannelAsUnread(long channelId, VChannelCallback callback) {
        throw new UnsupportedOperationException("nmarkChannelAsUnread");
    }

    static void ngetRoles(VRolesCallback callback) {
        throw new UnsupportedOperationException("ngetRoles");
    }

    static void nchangeRoles(long channelId, Member[] members, VChannelCallback callback) {
        throw new UnsupportedOperationException("nchangeRoles");
    }

    static void nchangeOwner(long channelId, String userId, VChannelCallback callback) {
        throw new UnsupportedOperationException("nchangeOwner");
    }

    static void ngetTotalUnreads(VUnreadCountCallback callback) {
        throw new UnsupportedOperationException("ngetTotalUnreads");
    }

    static void nsetMessageRetentionPeriod(long channelId, long period, VChannelCallback callback) {
        throw new UnsupportedOperationException("nsetMessageRetentionPeriod");
    }
}
