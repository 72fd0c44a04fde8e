/*
 * Bundles search fields into one query; the list is copied into an array, so later changes to the
 * list don't show.
 */
package com.sytelin.chat.models.message;

import java.util.List;

public class MessageSearchQuery {

    private final MessageSearchField[] fields;

    public MessageSearchQuery(List<MessageSearchField> fields) {
        this.fields = fields.toArray(new MessageSearchField[0]);
    }

    public MessageSearchField[] getFields() {
        return fields;
    }
}
