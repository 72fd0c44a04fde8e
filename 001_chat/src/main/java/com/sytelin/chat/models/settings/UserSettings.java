/*
 * Bundles a user's mute, presence, upload size limit and privacy settings, and answers per-key
 * privacy lookups. Each typed getter delegates to getPrivacyValue, which scans the settings array
 * for a matching key. The public constructor takes the array directly, while the Builder collects
 * a list and copies it into an array.
 */
package com.sytelin.chat.models.settings;

import com.sytelin.chat.models.user.Presence;

import java.util.List;

public class UserSettings {
    private final Mute mute;
    private final Presence presence;
    /**
     * The Builder has no setter for this, so settings built through it hold 0 here.
     */
    private long uploadSizeLimit;
    private final PrivacySetting[] privacySettings;

    public UserSettings(Mute mute, Presence presence, long uploadSizeLimit, PrivacySetting[] privacySettings) {
        this.mute = mute;
        this.presence = presence;
        this.uploadSizeLimit = uploadSizeLimit;
        this.privacySettings = privacySettings;
    }

    public PrivacyValue getLastActiveAtPrivacy() {
        return getPrivacyValue(PrivacyKey.LastActiveAt);
    }

    public PrivacyValue getPresenceStatePrivacy() {
        return getPrivacyValue(PrivacyKey.PresenceState);
    }

    public PrivacyValue getPresenceStatusPrivacy() {
        return getPrivacyValue(PrivacyKey.PresenceStatus);
    }

    public PrivacyValue getProfilePhotoPrivacy() {
        return getPrivacyValue(PrivacyKey.ProfilePhoto);
    }

    public PrivacyValue getAddToChannelsPrivacy() {
        return getPrivacyValue(PrivacyKey.AddToChannels);
    }

    public PrivacyValue getForwardMessagesPrivacy() {
        return getPrivacyValue(PrivacyKey.ForwardMessages);
    }

    public PrivacyValue getReadReceiptsPrivacy() {
        return getPrivacyValue(PrivacyKey.ReadReceipts);
    }

    public PrivacyValue getCallDirectPrivacy() {
        return getPrivacyValue(PrivacyKey.CallDirect);
    }

    /**
     * Scans the array in order, and the first setting with a matching key wins; settings whose key
     * string is unknown have a null key and are skipped. With no match it returns a new Default
     * value with zero counts instead of null.
     */
    public PrivacyValue getPrivacyValue(PrivacyKey key) {
        for (PrivacySetting privacySetting : privacySettings) {
            PrivacyKey k = privacySetting.getKey();
            if (k != null && k.equals(key)) {
                return privacySetting.getValue();
            }
        }
        return new PrivacyValue(PrivacyAccess.Default);
    }

    public Mute getMute() {
        return mute;
    }

    public Presence getPresence() {
        return presence;
    }

    public long getUploadSizeLimit() {
        return uploadSizeLimit;
    }

    /**
     * Returns the stored array itself, so changes to its elements are seen by later lookups.
     */
    public PrivacySetting[] getPrivacySettings() {
        return privacySettings;
    }


    public static class Builder {
        private Mute mute;
        private Presence presence;
        private List<PrivacySetting> privacySettings;

        public Builder() {
        }

        public Builder withMute(Mute mute) {
            this.mute = mute;
            return this;
        }

        public Builder withPresence(Presence presence) {
            this.presence = presence;
            return this;
        }

        /**
         * Keeps a reference to the list and copies it only at build time, so changes made before
         * build() are included; call this before build(), since build() reads the list.
         */
        public Builder addPrivacySettings(List<PrivacySetting> privacySettings) {
            this.privacySettings = privacySettings;
            return this;
        }

        public UserSettings build() {
            return new UserSettings(this);
        }
    }

    private UserSettings(Builder builder) {
        this.mute = builder.mute;
        this.presence = builder.presence;
        this.privacySettings = builder.privacySettings.toArray(new PrivacySetting[0]);
    }

}
