/*
 * Receives one page of messages, the paging state for further pages, and the status.
 */
package com.sytelin.chat.callback;

import com.sytelin.chat.models.ListQueryPage;
import com.sytelin.chat.models.Status;
import com.sytelin.chat.models.message.Message;

public interface VMessagesCallback {
    void onResult(Message[] messages, ListQueryPage page, Status status);
}
