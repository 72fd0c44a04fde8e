/*
 * Holds one marker that a user set on a message, with its name and creation time, and the fields
 * have no getters.
 */
package com.sytelin.chat.models.message;

import com.sytelin.chat.models.user.User;

public class MessageMarker {
    long messageId;
    User user;
    String name;
    long createdAt;

    public MessageMarker(long messageId, User user, String name, long createdAt) {
        this.messageId = messageId;
        this.user = user;
        this.name = name;
        this.createdAt = createdAt;
    }
}
