/*
 * Read-only record of one user's reaction to a message: its key, score, reason, update time and
 * sender, with getters only.
 */
package com.sytelin.chat.models.message;

import com.sytelin.chat.models.user.User;

import java.util.Date;

public class Reaction {
    /**
     * These defaults never survive, because the constructor assigns every field.
     */
    private String key = "";
    private int score = 1;
    private String reason = "";
    private long updateAt = 0;
    private User from;

    public Reaction(String key, int score, String reason, long updateAt, User from){

        this.key = key;
        this.score = score;
        this.reason = reason;
        this.updateAt = updateAt;
        this.from = from;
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
     * updateAt holds epoch milliseconds; each call returns a new Date, so changing it leaves the
     * stored value intact.
     */
    public Date getUpdateAt() {
        return new Date(updateAt);
    }

    public User getUser() {
        return from;
    }



}
