/*
 * Pairs a privacy key with its value. The key is kept as a raw string, so a setting whose key this
 * client does not know can still be built and held. getKey converts the string back to a
 * PrivacyKey on each call and returns null when it does not match. The Builder fills key and value
 * together, either from a typed helper or from withKeyVal.
 */
package com.sytelin.chat.models.settings;

import androidx.annotation.Nullable;

import java.io.Serializable;

public class PrivacySetting implements Serializable {
    private final String key;
    private final PrivacyValue value;

    public PrivacySetting(PrivacyKey key, PrivacyValue value) {
        this.key = key.toString();
        this.value = value;
    }

    /**
     * Accepts any key string without checking it; an unknown key only shows up later, as null from
     * getKey.
     */
    public PrivacySetting(String key, PrivacyValue value) {
        this.key = key;
        this.value = value;
    }

    @Nullable
    public PrivacyKey getKey() {
        return PrivacyKey.fromString(key);
    }

    public PrivacyValue getValue() {
        return value;
    }

    /**
     * Holds a single key and value: every with* call overwrites both, so after
     * withLastActiveAt(...).withReadReceipts(...) only the read-receipts setting is built.
     */
    public static class Builder {
        private String key;
        private PrivacyValue value;

        /**
         * Wraps the access level in a PrivacyValue with zero inclusion and exclusion counts, as
         * the other typed helpers do.
         */
        public Builder withLastActiveAt(PrivacyAccess privacyAccess) {
            this.key = PrivacyKey.LastActiveAt.toString();
            this.value = new PrivacyValue(privacyAccess);
            return this;
        }

        public Builder withPresenceState(PrivacyAccess privacyAccess) {
            this.key = PrivacyKey.PresenceState.toString();
            this.value = new PrivacyValue(privacyAccess);
            return this;
        }

        public Builder withPresenceStatus(PrivacyAccess privacyAccess) {
            this.key = PrivacyKey.PresenceStatus.toString();
            this.value = new PrivacyValue(privacyAccess);
            return this;
        }

        public Builder withProfilePhoto(PrivacyAccess privacyAccess) {
            this.key = PrivacyKey.ProfilePhoto.toString();
            this.value = new PrivacyValue(privacyAccess);
            return this;
        }

        public Builder withAddToChannels(PrivacyAccess privacyAccess) {
            this.key = PrivacyKey.AddToChannels.toString();
            this.value = new PrivacyValue(privacyAccess);
            return this;
        }

        public Builder withForwardMessages(PrivacyAccess privacyAccess) {
            this.key = PrivacyKey.ForwardMessages.toString();
            this.value = new PrivacyValue(privacyAccess);
            return this;
        }

        public Builder withReadReceipts(PrivacyAccess privacyAccess) {
            this.key = PrivacyKey.ReadReceipts.toString();
            this.value = new PrivacyValue(privacyAccess);
            return this;
        }

        public Builder withCallDirect(PrivacyAccess privacyAccess) {
            this.key = PrivacyKey.CallDirect.toString();
            this.value = new PrivacyValue(privacyAccess);
            return this;
        }

        public Builder withKeyVal(String key, PrivacyValue val) {
            this.key = key;
            this.value = val;
            return this;
        }

        /**
         * With no with* call, key and value are null; getKey then returns null, because no key
         * string matches null.
         */
        public PrivacySetting build() {
            return new PrivacySetting(key, value);
        }
    }
}
