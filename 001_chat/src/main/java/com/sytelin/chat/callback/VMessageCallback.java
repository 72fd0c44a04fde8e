/*
 * Receives a single message together with the Status of the request.
 */
package com.sytelin.chat.callback;

import com.sytelin.chat.models.Status;
import com.sytelin.chat.models.message.Message;

public interface VMessageCallback {
    void onResult(Message message, Status status);
}
