/*
 * Lists the privacy settings by their wire key strings, which toString returns and which
 * PrivacySetting and the exception requests store.
 */
package com.sytelin.chat.models.settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public enum PrivacyKey {
    LastActiveAt("privacy_last_active_at"),
    PresenceState("privacy_presence_state"),
    PresenceStatus("privacy_presence_status"),
    ProfilePhoto("privacy_profile_photo"),
    AddToChannels("privacy_add_to_channels"),
    ForwardMessages("privacy_forward_messages"),
    ReadReceipts("privacy_read_receipts"),
    CallDirect("privacy_call_direct");

    private final String key;

    PrivacyKey(String key) {
        this.key = key;
    }

    /**
     * Matches while ignoring case, and returns null for an unknown or null key rather than
     * throwing, unlike PrivacyAccess.fromString; for example, "PRIVACY_READ_RECEIPTS" gives
     * ReadReceipts.
     */
    @Nullable
    public static PrivacyKey fromString(String key) {
        for (PrivacyKey privacyKey : PrivacyKey.values()) {
            if (privacyKey.key.equalsIgnoreCase(key)) {
                return privacyKey;
            }
        }
        return null;
    }

    @NonNull
    @Override
    public String toString() {
        return key;
    }
}
