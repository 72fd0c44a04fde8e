/*
 * Declares a single-method listener that receives a message status value.
 */
package com.sytelin.chat.callback;

import com.sytelin.chat.models.message.MessageStatus;

public interface VMessageStatusCallback {
    void onMessageStatus(MessageStatus messageStatus);
}
