/*
 * Names the kinds of change that a MessageAction can carry.
 */
package com.sytelin.chat.models.message;

public enum MessageActionType {
    ReceiveMessage,
    EditMessage,
    DeleteMessage,
    AddReaction,
    DeleteReaction,
    AddMarker
}
