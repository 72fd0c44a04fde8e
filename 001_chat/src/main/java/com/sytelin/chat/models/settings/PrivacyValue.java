/*
 * Holds the access level for one privacy setting together with its inclusion and exclusion counts.
 */
package com.sytelin.chat.models.settings;

import java.io.Serializable;

public class PrivacyValue implements Serializable {
    private final PrivacyAccess privacyAccess;
    private final int inclusionCount;
    private final int exclusionCount;

    /**
     * Parses the access string with fromString, so an unknown string makes this constructor throw
     * IllegalArgumentException.
     */
    public PrivacyValue(String privacyAccess, int inclusionCount, int exclusionCount) {
        this.privacyAccess = fromString(privacyAccess);
        this.inclusionCount = inclusionCount;
        this.exclusionCount = exclusionCount;
    }

    public PrivacyValue(PrivacyAccess privacyAccess) {
        this.privacyAccess = privacyAccess;
        this.inclusionCount = 0;
        this.exclusionCount = 0;
    }

    public PrivacyAccess getPrivacyAccess() {
        return privacyAccess;
    }

    public int getInclusionCount() {
        return inclusionCount;
    }

    public int getExclusionCount() {
        return exclusionCount;
    }

    /**
     * Uses the same case-insensitive match as PrivacyAccess.fromString, reading the enum's
     * package-visible value field; for example, "nobody" gives Nobody and "" gives Default.
     */
    public static PrivacyAccess fromString(String privacyValue) {
        for (PrivacyAccess privacyAccess : PrivacyAccess.values()) {
            if (privacyAccess.value.equalsIgnoreCase(privacyValue)) {
                return privacyAccess;
            }
        }
        throw new IllegalArgumentException("Invalid PrivacyValue: " + privacyValue);
    }

}
