/*
 * Creates a NetworkChangeDetector bound to the given observer and Android Context.
 */
package com.sytelin.chat.connectivity_change;

import android.content.Context;

public interface NetworkChangeDetectorFactory {
    NetworkChangeDetector create(NetworkChangeDetector.Observer observer, Context context);
}
