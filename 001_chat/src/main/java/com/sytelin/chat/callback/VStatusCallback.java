/*
 * Receives only a Status, with no result object passed alongside it.
 */
package com.sytelin.chat.callback;

import com.sytelin.chat.models.Status;

public interface VStatusCallback {
    void onStatus(Status status);
}
