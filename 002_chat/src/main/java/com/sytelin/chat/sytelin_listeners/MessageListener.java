/*
 * Receives message events: new messages, composing and paused signals, edits, deletions, and
 * reactions added or removed. Each method has an empty default body, so an implementer overrides
 * only what it handles.
 */
package com.sytelin.chat.sytelin_listeners;

import com.sytelin.chat.models.channel.Channel;
import com.sytelin.chat.models.message.Message;
import com.sytelin.chat.models.message.Reaction;

public interface MessageListener {
    default void onMessage(Channel channel, Message message) {
    }

    /**
     * Channel IDs here are Strings, unlike the long IDs that ChannelListener uses.
     */
    default void onMessageComposing(String fromChannelId, String toChannelId) {
    }

    default void onMessagePaused(String fromChannelId, String toChannelId) {
    }

    default void onMessageEdited(Message message) {
    }

    default void onMessageDeleted(Message message) {

    }

    /**
     * Both the message and the reaction are passed, so the handler can tell which message changed.
     */
    default void onReactionAdded(Message message, Reaction reaction) {
    }

    default void onReactionDeleted(Message message, Reaction reaction) {
    }
}
