/*
 * Receives one FileProgress snapshot per call, carrying the fraction, done flag and Status.
 */
package com.sytelin.chat.callback;

import com.sytelin.chat.models.attachment.FileProgress;

public interface VFileProgressCallback {
    void onResult(FileProgress progress);
}
