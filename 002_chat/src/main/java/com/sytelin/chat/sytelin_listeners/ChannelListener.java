/*
 * Receives channel events: channel lifecycle, invitations, blocking, hiding, muting, delivery and
 * read receipts, typing, unread totals, and membership and role changes. Every method has an empty
 * default body, so an implementer overrides only the events it needs and ignores the rest. Events
 * carry either a whole Channel or only a channel ID, and a maintainer must check which form a
 * handler receives.
 */
package com.sytelin.chat.sytelin_listeners;

import com.sytelin.chat.models.channel.Channel;
import com.sytelin.chat.models.member.Member;
import com.sytelin.chat.models.user.User;

import java.util.List;

public interface ChannelListener {
    default void onChannelCreated(Channel channel) {
    }

    default void onChannelJoined(Channel channel) {
    }

    default void onChannelLeft(Channel channel) {
    }

    /**
     * The channel ID is a boxed Long here while other ID parameters are primitive long, so this
     * value can be null.
     */
    default void onChannelInvited(Long channelId) {
    }

    default void onChannelDeleted(long channelId) {
    }

    default void onChannelUpdated(Channel channel) {
    }

    /**
     * Each entry in messageIds is the ID of one message covered by the receipt from the given
     * user.
     */
    default void onDeliveryReceiptReceived(Channel channel, User from, List<Long> messageIds) {
    }

    default void onReadReceiptReceived(Channel channel, User from, List<Long> messageIds) {
    }

    default void onMemberStartedTyping(Channel channel, Member member) {
    }

    default void onMemberStoppedTyping(Channel channel, Member member) {
    }

    default void onChannelBlocked(long channelId) {
    }

    default void onChannelUnBlocked(long channelId) {
    }

    default void onClearedHistory(Channel channel) {
    }

    /**
     * Two totals arrive separately: the number of channels with unread messages and the number of
     * unread messages.
     */
    default void onTotalUnreadCountUpdated(Channel channel, long totalUnreadChannelCount, long totalUnreadMessageCount) {

    }

    default void onChannelHidden(Channel channel) {
    }

    default void onChannelUnHidden(Channel channel) {
    }

    default void onMarkedUsUnread(Channel channel) {
    }

    default void onChannelMuted(Channel channel) {
    }

    default void onChannelUnMuted(Channel channel) {
    }

    default void onChangedMembersRole(Channel channel, List<Member> members) {
    }

    /**
     * The new owner comes before the old owner, so an implementer that swaps them reads the change
     * backwards.
     */
    default void onOwnerChanged(Channel channel, Member newOwner, Member oldOwner) {
    }

    /**
     * The members list holds every member affected by one event, so a single call can cover
     * several members.
     */
    default void onMembersKicked(Channel channel, List<Member> members) {
    }

    default void onMembersBlocked(Channel channel, List<Member> members) {
    }

    default void onMembersUnblocked(Channel channel, List<Member> members) {
    }

    default void onMembersAdded(Channel channel, List<Member> members) {
    }

}
