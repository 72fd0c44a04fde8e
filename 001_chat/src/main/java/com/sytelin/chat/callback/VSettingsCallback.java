/*
 * Receives the user's settings together with the status of the request.
 */
package com.sytelin.chat.callback;

import com.sytelin.chat.models.Status;
import com.sytelin.chat.models.settings.UserSettings;

public interface VSettingsCallback {
    void onResult(UserSettings userSettings, Status status);
}
