/*
 * Holds a message to edit and, on execute, sends it through ClientWrapper.editMessage, reporting
 * the edited message or the error to a MessageCallback.
 */
package com.sytelin.chat.models.message;

import com.sytelin.chat.sytelin_callbacks.MessageCallback;
import com.sytelin.chat.wrapper.ClientWrapper;

public class EditMessageRequest {
    private Message message;

    public EditMessageRequest(Message message) {
        this.message = message;
    }

    /**
     * Replaces the message and returns this; only the last message set before execute is sent.
     */
    public EditMessageRequest withMessage(Message message) {
        this.message = message;
        return this;
    }

    public void execute(MessageCallback messageCallback) {
        ClientWrapper.editMessage(message,
                (editedMessage, status) -> {
                    // A null status or a null error both lead to onResult with the edited message
                    // as returned.
                    if (status == null || status.getError() == null)
                        messageCallback.onResult(editedMessage);
                    else
                        messageCallback.onError(status.getError());
                });
    }
}
