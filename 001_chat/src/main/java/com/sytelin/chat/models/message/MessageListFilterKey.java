/*
 * Message fields a search can filter on, stored by ordinal, so order matters.
 */
package com.sytelin.chat.models.message;

public enum MessageListFilterKey {
    FilterKeyBody,
    FilterKeyType,
    FilterKeyAttachmentType
}
