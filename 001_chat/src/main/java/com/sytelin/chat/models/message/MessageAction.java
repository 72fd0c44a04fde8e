/*
 * Bundles one message event with its sender and whichever payload applies to it: a reaction, a
 * message or a list marker. The constructor fills all five fields as given, with no checks, and
 * the getters return them unchanged.
 */
package com.sytelin.chat.models.message;

import com.sytelin.chat.models.user.User;

public class MessageAction {

    MessageActionType messageActionType;
    User from;
    Reaction reaction;
    Message message;
    MessageListMarker messageListMarker;

    public MessageAction(MessageActionType messageActionType, User from, Reaction reaction, Message message, MessageListMarker messageListMarker) {
        this.messageActionType = messageActionType;
        this.from = from;
        this.reaction = reaction;
        this.message = message;
        this.messageListMarker = messageListMarker;
    }

    /**
     * Returns the action type, though the getter name differs from the field name.
     */
    public MessageActionType getEvent() {
        return messageActionType;
    }

    public User getFrom() {
        return from;
    }

    public Reaction getReaction() {
        return reaction;
    }

    public Message getMessage() {
        return message;
    }

    public MessageListMarker getMessageListMarker() {
        return messageListMarker;
    }
}
