/*
 * Names three message states: None, Edited and Deleted.
 */
package com.sytelin.chat.models.message;

public enum MessageState {
    None,
    Edited,
    Deleted
}
