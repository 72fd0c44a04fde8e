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
import com.sytelin.chat.models.member.MemberListQuery;

public final class Channels {

    private Channels() {
    }

    static void ncreateChannel(String type, String uri, String subject, String metadata, String avatarUrl, Member[] members, VChannelCallback callback) {
        throw new UnsupportedOperationException("ncreateChannel");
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
        throw new UnsupportedOperationException("ngetChannel");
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
