/*
 * Receives one MessageListMarker together with the Status of the request that produced it.
 */
package com.sytelin.chat.callback;

import com.sytelin.chat.models.Status;
import com.sytelin.chat.models.message.MessageListMarker;

public interface VMessageListMarkerCallback {
    void onResult(MessageListMarker messageListMarker, Status status);
}
