/*
 * Holds one user's reaction on a message: its key, score, optional reason, author, and creation
 * time kept as epoch milliseconds.
 */
package com.sytelin.chat.models.message;

import com.sytelin.chat.models.user.User;

import java.io.Serializable;
import java.util.Date;

public class Reaction implements Serializable {
    private long id;
    private long messageId;
    /**
     * These empty defaults never survive, because the only constructor assigns key and reason from
     * its arguments, null included.
     */
    private String key = "";
    private int score;
    private String reason = "";
    private long createdAt;
    private User user;

    public Reaction(long id, long messageId, String key,
                    int score, String reason, long createdAt,
                    User user) {
        this.id = id;
        this.messageId = messageId;
        this.key = key;
        this.score = score;
        this.reason = reason;
        this.createdAt = createdAt;
        this.user = user;
    }

    @Override
    public String toString() {
        return "Reaction{" +
                "id=" + id +
                ", messageId=" + messageId +
                ", key='" + key + '\'' +
                ", score=" + score +
                ", reason='" + reason + '\'' +
                ", createdAt=" + createdAt +
                ", user=" + user +
                '}';
    }

    public long getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public int getScore() {
        return score;
    }

    public String getReason() {
        return reason;
    }

    /**
     * Builds a new Date from the stored milliseconds on every call, so changing the returned Date
     * does not change the reaction.
     */
    public Date getCreatedAt() {
        return new Date(createdAt);
    }

    public User getUser() {
        return user;
    }

    public long getMessageId() {
        return messageId;
    }
}
