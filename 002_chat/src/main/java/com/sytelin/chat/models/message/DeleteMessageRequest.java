/*
 * Deletes a message by marking it Deleted and sending it through ClientWrapper.updateMessage, then
 * relays the result to a MessageCallback.
 */
package com.sytelin.chat.models.message;

import com.sytelin.chat.ClientWrapper;
import com.sytelin.chat.callback.VMessageCallback;
import com.sytelin.chat.models.Status;
import com.sytelin.chat.sytelin_callbacks.MessageCallback;

/**
 * The Delete message Class. It is used to delete a message.</p>
 *
 */
public class DeleteMessageRequest {

    private Message message;

    public DeleteMessageRequest(Message message) {
        this.message = message;
    }

    public DeleteMessageRequest withMessage(Message message) {
        this.message = message;
        return this;
    }

    public void execute(final MessageCallback messageCallback) {
        // The state is set on the caller's own message object before the request, so that object
        // stays Deleted even if the update fails.
        message.setState(MessageState.Deleted);
        ClientWrapper.updateMessage(message, new VMessageCallback() {
            @Override
            public void onResult(Message message, Status status) {
                // A null status counts as success, and onResult receives the message from the
                // response rather than the field.
                if (status != null && status.getError() != null) {
                    messageCallback.onError(status.getError());
                } else {
                    messageCallback.onResult(message);
                }
            }
        });

    }
}
