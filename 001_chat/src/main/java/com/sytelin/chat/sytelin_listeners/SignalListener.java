/*
 * A single callback through which a received Signal is delivered.
 */
package com.sytelin.chat.sytelin_listeners;

import com.sytelin.chat.models.signal.Signal;

public interface SignalListener {
    void onSignalReceived(Signal signal);
}
