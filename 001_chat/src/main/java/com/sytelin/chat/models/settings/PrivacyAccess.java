/*
 * Maps each access level to its lowercase wire string, with Default standing for the empty string.
 */
package com.sytelin.chat.models.settings;

import androidx.annotation.NonNull;

public enum PrivacyAccess {
    Default(""),
    Anybody("anybody"),
    Nobody("nobody"),
    Contacts("contacts");

    final String value;

    PrivacyAccess(String value) {
        this.value = value;
    }

    /**
     * Matches while ignoring case, so "Contacts" gives Contacts; anything unmatched, null
     * included, throws IllegalArgumentException.
     */
    public static PrivacyAccess fromString(String privacyValue) {
        for (PrivacyAccess privacyAccess : PrivacyAccess.values()) {
            if (privacyAccess.value.equalsIgnoreCase(privacyValue)) {
                return privacyAccess;
            }
        }
        throw new IllegalArgumentException("Invalid PrivacyValue: " + privacyValue);
    }

    @NonNull
    @Override
    public String toString() {
        return value;
    }
}
