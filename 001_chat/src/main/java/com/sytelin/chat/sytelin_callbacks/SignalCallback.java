package com.sytelin.chat.sytelin_callbacks;

import com.sytelin.chat.models.SytelinException;
import com.sytelin.chat.models.signal.Signal;

/**
 * Receives either the resulting signal or a SytelinException on failure.
 */
public interface SignalCallback {
    void onResult(Signal signal);

    void onError(SytelinException e);
}
