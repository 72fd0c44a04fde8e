/*
 * Receives a signal object together with the status of the request.
 */
package com.sytelin.chat.callback;

import com.sytelin.chat.models.Status;
import com.sytelin.chat.models.signal.Signal;

public interface VSignalCallback {
    void onResult(Signal signal, Status status);
}
