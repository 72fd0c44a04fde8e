package com.sytelin.chat.callback;

/**
 * Receives log lines with the numeric level, its text form and the message.
 */
public interface VNativeLogger {
    void onNativeLog(int level, String levelString, String string);
}
