/*
 * Builds a request to delete one message in a chosen mode and, on execute, runs it through
 * ClientWrapper.deleteMessage, passing the deleted message or the error to a MessageCallback.
 */
package com.sytelin.chat.models.message;

import com.sytelin.chat.sytelin_callbacks.MessageCallback;
import com.sytelin.chat.wrapper.ClientWrapper;

public class DeleteMessageRequest {
    private final Message message;
    /**
     * Used unless setDeleteMessageType is called before execute.
     */
    private DeleteMessageType deleteMessageType = DeleteMessageType.DeleteForEveryone;

    public DeleteMessageRequest(Message message) {
        this.message = message;
    }

    /**
     * Returns this so the mode can be chained onto the constructor.
     */
    public DeleteMessageRequest setDeleteMessageType(DeleteMessageType deleteMessageType) {
        this.deleteMessageType = deleteMessageType;
        return this;
    }

    public void execute(MessageCallback messageCallback) {
        ClientWrapper.deleteMessage(message, deleteMessageType,
                (deletedMessage, status) -> {
                    // A null status counts as success here as well, and deletedMessage is passed
                    // on unchanged.
                    if (status == null || status.getError() == null)
                        messageCallback.onResult(deletedMessage);
                    else
                        messageCallback.onError(status.getError());
                });
    }
}
