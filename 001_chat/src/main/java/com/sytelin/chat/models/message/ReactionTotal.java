/*
 * Immutable total for one reaction key, holding a count and a score, and compared by value.
 */
package com.sytelin.chat.models.message;

import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.Objects;

public class ReactionTotal implements Serializable {
    private final String key;
    private final long score;
    private final long count;

    /**
     * Takes count before score, the reverse of the field order, so swapped arguments still
     * compile.
     */
    public ReactionTotal(String key, long count, long score) {
        this.key = key;
        this.count = count;
        this.score = score;

    }

    public String getKey() {
        return key;
    }

    public long getScore() {
        return score;
    }

    public long getCount() {
        return count;
    }

    /**
     * Two totals are equal only when key, count and score all match; hashCode hashes the same
     * three fields, so equal totals hash alike.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (!(obj instanceof ReactionTotal))
            return false;
        ReactionTotal reactionTotal = (ReactionTotal) obj;
        return key.equals(reactionTotal.key) &&
                count == reactionTotal.count &&
                score == reactionTotal.score;
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, count, score);
    }
}
