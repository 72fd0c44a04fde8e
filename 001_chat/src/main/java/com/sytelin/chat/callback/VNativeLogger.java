package com.sytelin.chat.callback;

/**
 * Receives log lines with the numeric level, a tag and the message.
 */
public interface VNativeLogger {
    void onNativeLog(int level, String tag, String message);
}
