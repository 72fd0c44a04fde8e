/*
 * Carries one edit or delete request for a message in a channel, together with the new body and a
 * receipt flag.
 */
package com.sytelin.chat.models.message;

public class MessageUpdateQuery {
    long channelId;
    long messageId;
    int type;
    String body;
    boolean receipt;

    enum MessageUpdateQueryType {
        MessageUpdateQueryEdit,
        MessageUpdateQueryDelete
    }

    public MessageUpdateQuery(long channelId, long messageId, MessageUpdateQueryType type, String body, boolean receipt) {
        this.channelId = channelId;
        this.messageId = messageId;
        // The kind is stored as its ordinal, so MessageUpdateQueryEdit becomes 0 and
        // MessageUpdateQueryDelete becomes 1; reordering the enum constants changes the stored
        // number.
        this.type = type.ordinal();
        this.body = body;
        this.receipt = receipt;
    }
}
