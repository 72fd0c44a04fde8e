/*
 * Delivers a single Message from an operation, or the SytelinException describing why it failed.
 */
package com.sytelin.chat.sytelin_callbacks;

import com.sytelin.chat.models.SytelinException;
import com.sytelin.chat.models.message.Message;

public interface MessageCallback {
    void onResult(Message message);

    void onError(SytelinException e);
}
