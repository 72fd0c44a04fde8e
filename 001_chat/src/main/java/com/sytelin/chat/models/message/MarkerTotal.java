/*
 * Pairs a mark name with a count as an immutable, serializable value that compares and hashes on
 * both fields.
 */
package com.sytelin.chat.models.message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.Objects;

public class MarkerTotal implements Serializable {

    private final String name;
    private final long count;

    public MarkerTotal(String name, long count) {
        this.name = name;
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public long getCount() {
        return count;
    }

    @NonNull
    @Override
    public String toString() {
        return "MarkerTotal{" +
                "name='" + name + '\'' +
                ", count=" + count +
                '}';
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (!(obj instanceof MarkerTotal)) return false;
        MarkerTotal mt = (MarkerTotal) obj;
        // name is dereferenced on the receiver, so it must be non-null here; a null name in the
        // argument only gives false.
        return this.name.equals(mt.name) &&
                this.count == mt.count;
    }

    @Override
    public int hashCode() {
        // Objects.hash accepts a null name, so hashing works even where equals would throw.
        return Objects.hash(name, count);
    }
}
