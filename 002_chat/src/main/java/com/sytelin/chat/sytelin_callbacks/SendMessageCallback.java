/*
 * Callback that adds a hook for a temporary message to those inherited from MessageCallback.
 */
package com.sytelin.chat.sytelin_callbacks;

import com.sytelin.chat.models.message.Message;

public interface SendMessageCallback extends MessageCallback {
    void onTemporaryMessage(Message message);
}
