/*
 * Receives an array of messages, the MessagesPage describing that page, and the request's Status.
 */
package com.sytelin.chat.callback;

import com.sytelin.chat.models.Status;
import com.sytelin.chat.models.message.Message;
import com.sytelin.chat.models.message.MessagesPage;

public interface VMessagesCallback {
    void onResult(Message[] messageList, MessagesPage messagesPage, Status status);
}
