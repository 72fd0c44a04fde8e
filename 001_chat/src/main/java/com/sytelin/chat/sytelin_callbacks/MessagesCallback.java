/*
 * Delivers a list of Message objects from an operation, or the SytelinException describing its
 * failure.
 */
package com.sytelin.chat.sytelin_callbacks;

import com.sytelin.chat.models.SytelinException;
import com.sytelin.chat.models.message.Message;

import java.util.List;

public interface MessagesCallback {
    void onResult(List<Message> messages);

    void onError(SytelinException e);
}
