/*
 * Edits a sent message by marking it Edited and pushing it through ClientWrapper.updateMessage,
 * then relays the result to a MessageCallback.
 */
package com.sytelin.chat.models.message;

import com.sytelin.chat.ClientWrapper;
import com.sytelin.chat.callback.VMessageCallback;
import com.sytelin.chat.models.Status;
import com.sytelin.chat.sytelin_callbacks.MessageCallback;

/**
 * The Edit message Class. It is used to edit sent message.</p>
 *
 */
public class EditMessageRequest {

    private Message message;

    public EditMessageRequest(Message message) {
        this.message = message;
    }

    public EditMessageRequest withMessage(Message message) {
        this.message = message;
        return this;
    }

    public void execute(final MessageCallback messageCallback) {
        // This changes the caller's message before the request, so its state reads Edited even
        // when the update fails.
        message.setState(MessageState.Edited);
        ClientWrapper.updateMessage(message, new VMessageCallback() {
            @Override
            public void onResult(Message message, Status status) {
                // A null status is handled as success, and the message passed on is the one the
                // update returned.
                if (status != null && status.getError() != null) {
                    messageCallback.onError(status.getError());
                } else {
                    messageCallback.onResult(message);
                }
            }
        });

    }
}
