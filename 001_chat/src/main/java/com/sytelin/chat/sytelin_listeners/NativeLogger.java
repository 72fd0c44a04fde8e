/*
 * Receives log entries as an integer level, non-null tag and message.
 */
package com.sytelin.chat.sytelin_listeners;

import androidx.annotation.NonNull;

public interface NativeLogger {
    void onNativeLog(int level, @NonNull String tag, @NonNull String message);
}
