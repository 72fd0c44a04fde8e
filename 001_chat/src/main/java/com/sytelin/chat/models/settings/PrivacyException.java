/*
 * Plain holder for one privacy exception entry: a privacy key, a user id, and a creation time left
 * as a raw long.
 */
package com.sytelin.chat.models.settings;

public class PrivacyException {
    String key;
    String userId;
    long createdAt;

    public PrivacyException(String key, String userId, long createdAt) {
        this.key = key;
        this.userId = userId;
        this.createdAt = createdAt;
    }

    public String getUserId() {
        return userId;
    }

    public String getKey() {
        return key;
    }

    public long getCreatedAt() {
        return createdAt;
    }
}
