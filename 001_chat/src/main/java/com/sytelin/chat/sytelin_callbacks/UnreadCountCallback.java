/*
 * Delivers one UnreadCount from an operation, or the SytelinException describing why it failed.
 */
package com.sytelin.chat.sytelin_callbacks;

import com.sytelin.chat.models.SytelinException;
import com.sytelin.chat.models.channel.UnreadCount;

public interface UnreadCountCallback {
    void onResult(UnreadCount unreadCount);

    void onError(SytelinException e);
}
