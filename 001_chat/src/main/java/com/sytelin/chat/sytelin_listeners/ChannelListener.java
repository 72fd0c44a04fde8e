/*
 * Declares the callbacks an implementation receives for channel events: creation, joining and
 * leaving, updates, read and delivery markers, typing, blocking, hiding, muting, pinning,
 * read-state changes and member changes. Most events carry the affected Channel, and a few carry
 * only its numeric id. Each paired state change, such as muted and unmuted or pinned and unpinned,
 * has its own method, so an implementation tracking that state must handle both.
 */
package com.sytelin.chat.sytelin_listeners;

import com.sytelin.chat.models.channel.Channel;
import com.sytelin.chat.models.channel.ChannelEvent;
import com.sytelin.chat.models.member.Member;
import com.sytelin.chat.models.message.MessageListMarker;
import com.sytelin.chat.models.user.User;

import java.util.List;

public interface ChannelListener {
    void onChannelCreated(Channel channel);

    void onThreadCreated(Channel channel);

    void onChannelJoined(Channel channel, List<Member> members);

    void onChannelLeft(Channel channel, List<Member> members);

    /**
     * Only the id is passed, so there is no Channel object to read from in this event.
     */
    void onChannelDeleted(long channelId);

    void onChannelUpdated(Channel channel);

    // === marker events ===
    void onDeliveryReceiptReceived(Channel channel, User user, MessageListMarker markersList);

    void onMarkerReceived(Channel channel, User user, MessageListMarker markersList);

    void onReadReceiptReceived(Channel channel, User user, MessageListMarker markersList);

    // === typing events ===
    void onChannelEvent(Channel channel, ChannelEvent channelEvent);

    void onMemberStartedTyping(Channel channel, Member member);

    void onMemberStoppedTyping(Channel channel, Member member);

    /**
     * Like deletion, blocking and unblocking pass just a channel id, not a Channel.
     */
    void onChannelBlocked(long channelId);

    void onChannelUnBlocked(long unBlockedChannelId);

    void onDeleteAllMessagesForMe(Channel channel);

    void onDeleteAllMessagesForEveryone(Channel channel);

    /**
     * Carries the changed channel with two totals: unread channels and unread messages.
     */
    void onTotalUnreadCountUpdated(Channel updatedChannel,
                                   long unreadChannelsCount, long unreadMessageCount);

    void onChannelHidden(Channel channel);

    void onChannelUnHidden(Channel channel);

    void onMarkedUsUnread(Channel channel);

    void onMarkedUsRead(Channel channel);

    void onChannelMuted(Channel channel);

    void onChannelUnMuted(Channel channel);

    void onChannelPinned(Channel channel);

    void onChannelUnPinned(Channel channel);

    void onChangedMembersRole(Channel channel, List<Member> members);

    void onOwnerChanged(Channel channel, Member oldOwner, Member newOwner);

    void onMembersKicked(Channel channel, List<Member> kickedMembers);

    void onMembersBlocked(Channel channel, List<Member> blockedMembers);

    void onMembersUnblocked(Channel channel, List<Member> unBlockedMembers);

    void onMembersAdded(Channel channel, List<Member> addedMembers);
}
