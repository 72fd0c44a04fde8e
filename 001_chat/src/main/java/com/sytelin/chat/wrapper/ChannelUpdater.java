/*
 * Merges a stored Channel with a newer copy from a server response or an event and returns a new
 * Channel. Before building it, both merge methods call updateLastMessageIfNeeded, which may set
 * the old channel's last message in place, so the passed-in object also changes. The result keeps
 * the old id and the old messages, members and new reactions as fresh arrays; the two methods
 * differ in which side supplies per-user state.
 */
package com.sytelin.chat.wrapper;

import com.sytelin.chat.models.channel.Channel;
import com.sytelin.chat.models.member.Member;
import com.sytelin.chat.models.message.Message;
import com.sytelin.chat.models.message.Reaction;

public class ChannelUpdater {
    /**
     * Takes per-user state such as role, unread and mention counts, hidden, muted and pinned from
     * the response, not the old channel.
     */
    Channel getUpdatedChannelFromResponse(Channel oldChannel, Channel responseChannel) {
        updateLastMessageIfNeeded(oldChannel, responseChannel);

        // A non-null response last message is used here even if its id is 0, a case the update
        // step skips.
        return new Channel(
                oldChannel.getId(),//id
                responseChannel.getParentChannelId(),
                responseChannel.getUri(),
                responseChannel.getType(),
                responseChannel.getSubject(),
                responseChannel.getAvatarUrl(),
                responseChannel.getMetadata(),
                responseChannel.getCreatedAt(),
                responseChannel.getUpdatedAt(),
                responseChannel.getMessagesClearedAt(),
                responseChannel.getMemberCount(),
                responseChannel.getCreatedBy(),
                responseChannel.getUserRole(),
                responseChannel.isUnread(),
                responseChannel.getNewMessageCount(),
                responseChannel.getNewMentionCount(),
                responseChannel.getNewReactedMessageCount(),
                responseChannel.isHidden(),
                responseChannel.isArchived(),
                responseChannel.isMuted(),
                responseChannel.getMutedTill(),
                responseChannel.getPinnedAt(),
                responseChannel.getLastReceivedMessageId(),
                responseChannel.getLastDisplayedMessageId(),
                responseChannel.getMessageRetentionPeriod(),
                responseChannel.getLastMessage() != null ? responseChannel.getLastMessage() : oldChannel.getLastMessage(),
                oldChannel.getMessages() != null ? oldChannel.getMessages().toArray(new Message[0]) : null,
                oldChannel.getMembers() != null ? oldChannel.getMembers().toArray(new Member[0]) : null,
                oldChannel.getNewReactions() != null ? oldChannel.getNewReactions().toArray(new Reaction[0]) : null
        );
    }

    /**
     * Keeps role, unread counts, hidden, archived, muted, pinned and marker ids from the old
     * channel; the event supplies descriptive fields and retention period.
     */
    Channel getUpdatedChannelFromEvent(Channel oldChannel, Channel eventChannel) {
        updateLastMessageIfNeeded(oldChannel, eventChannel);

        // Uses only the old last message, so a newer event message arrives solely via the update
        // step.
        return new Channel(
                oldChannel.getId(),//id
                eventChannel.getParentChannelId(),
                eventChannel.getUri(),
                eventChannel.getType(),
                eventChannel.getSubject(),
                eventChannel.getAvatarUrl(),
                eventChannel.getMetadata(),
                eventChannel.getCreatedAt(),
                eventChannel.getUpdatedAt(),
                eventChannel.getMessagesClearedAt(),
                eventChannel.getMemberCount(),
                eventChannel.getCreatedBy(),
                oldChannel.getUserRole(),
                oldChannel.isUnread(),
                oldChannel.getNewMessageCount(),
                oldChannel.getNewMentionCount(),
                oldChannel.getNewReactedMessageCount(),
                oldChannel.isHidden(),
                oldChannel.isArchived(),
                oldChannel.isMuted(),
                oldChannel.getMutedTill(),
                oldChannel.getPinnedAt(),
                oldChannel.getLastReceivedMessageId(),
                oldChannel.getLastDisplayedMessageId(),
                eventChannel.getMessageRetentionPeriod(),
                oldChannel.getLastMessage(),
                oldChannel.getMessages() != null ? oldChannel.getMessages().toArray(new Message[0]) : null,
                oldChannel.getMembers() != null ? oldChannel.getMembers().toArray(new Member[0]) : null,
                oldChannel.getNewReactions() != null ? oldChannel.getNewReactions().toArray(new Reaction[0]) : null
        );
    }

    /**
     * Replaces the old last message only when the incoming one exists with a nonzero id and the
     * old one is absent or has a smaller id; e.g. old 40, incoming 42 replaces, incoming 38 keeps
     * 40.
     */
    private void updateLastMessageIfNeeded(Channel oldChannel, Channel channelFromResponse) {
        Message responseLastMessage = channelFromResponse.getLastMessage();
        if (responseLastMessage == null || responseLastMessage.getId() == 0)
            return;

        if (oldChannel.getLastMessage() == null
                || channelFromResponse.getLastMessage().getId() > oldChannel.getLastMessage().getId()) {
            oldChannel.setLastMessage(channelFromResponse.getLastMessage());
        }
    }
}
