package com.sytelin.chat.sytelin_callbacks;

import com.sytelin.chat.models.SytelinException;
import com.sytelin.chat.models.settings.UserSettings;

/**
 * Receives either the user's settings or a SytelinException on failure.
 */
public interface SettingsCallback {
    void onResult(UserSettings settings);

    void onError(SytelinException e);
}
