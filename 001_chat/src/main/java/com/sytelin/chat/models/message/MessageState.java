/*
 * Edit and deletion states of a message; Unmodified is Message's default.
 */
package com.sytelin.chat.models.message;

public enum MessageState {
    Unmodified,
    Edited,
    Deleted,
    DeletedHard,
    Moderated
}
