/*
 * Records a named mark on a message: the message id, the user who made it, the mark name and a
 * creation time. It is a serializable value whose equals compares all four fields and whose
 * hashCode omits the user.
 */
package com.sytelin.chat.models.message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sytelin.chat.models.user.User;

import java.io.Serializable;
import java.util.Objects;

public class Marker implements Serializable {
    long messageId;
    User user;
    String name;
    long createdAt;

    public Marker(long messageId, User user, String name, long createdAt) {
        this.messageId = messageId;
        this.user = user;
        this.name = name;
        this.createdAt = createdAt;
    }

    public long getMessageId() {
        return messageId;
    }

    public User getUser() {
        return user;
    }

    public String getName() {
        return name;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    @NonNull
    @Override
    public String toString() {
        return "Marker{" +
                "messageId=" + messageId +
                ", user=" + user +
                ", name='" + name + '\'' +
                ", createdAt=" + createdAt +
                '}';
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // Has no identity shortcut, and a null argument fails the instanceof test and returns
        // false.
        if (!(obj instanceof Marker)) return false;

        Marker marker = (Marker) obj;

        // Calls equals on this marker's user and name, so both must be non-null on the receiving
        // side.
        return this.messageId == marker.messageId
                && this.user.equals(marker.user)
                && this.name.equals(marker.name)
                && this.createdAt == marker.createdAt;
    }

    @Override
    public int hashCode() {
        // User is omitted, which stays consistent with equals, since equal markers share these
        // three values.
        return Objects.hash(messageId, name, createdAt);
    }
}
