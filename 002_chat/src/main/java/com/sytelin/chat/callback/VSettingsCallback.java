/*
 * Receives a Settings object alone, with no Status argument.
 */
package com.sytelin.chat.callback;

import com.sytelin.chat.models.settings.Settings;

public interface VSettingsCallback {
    void onResult(Settings settings);
}
