/*
 * Delivers a Settings object; it has only onResult and no method for reporting an error.
 */
package com.sytelin.chat.sytelin_callbacks;

import com.sytelin.chat.models.settings.Settings;

public interface SettingsCallback {
    void onResult(Settings settings);
}
