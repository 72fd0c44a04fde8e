/*
 * Receives the outcome of marking messages: a MessageListMarker on success, or a SytelinException
 * on failure.
 */
package com.sytelin.chat.sytelin_callbacks;

import com.sytelin.chat.models.SytelinException;
import com.sytelin.chat.models.message.MessageListMarker;

public interface MessageMarkCallback {
    void onResult(MessageListMarker messageMarker);

    void onError(SytelinException e);
}
