/*
 * Lists the three deletion modes that DeleteMessageRequest passes to ClientWrapper.deleteMessage.
 */
package com.sytelin.chat.models.message;

public enum DeleteMessageType {
    DeleteHard,

    DeleteForEveryone,

    DeleteForMe
}
