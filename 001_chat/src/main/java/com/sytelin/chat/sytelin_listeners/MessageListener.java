/*
 * Declares callbacks for incoming, direct, edited and deleted messages and for reactions added or
 * removed; only onMessage also receives a Channel, the others get the message.
 */
package com.sytelin.chat.sytelin_listeners;

import com.sytelin.chat.models.channel.Channel;
import com.sytelin.chat.models.message.Message;
import com.sytelin.chat.models.message.Reaction;

public interface MessageListener {
    void onMessage(Channel channel, Message message);

    void onDirectMessage(Message directMessage);

    void onMessageEdited(Message editedMessage);

    void onMessageDeleted(Message deletedMessage);

    void onReactionAdded(Message reactedMessage, Reaction reaction);

    void onReactionDeleted(Message reactedMessage, Reaction reaction);
}
