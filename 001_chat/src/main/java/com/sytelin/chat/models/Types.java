/*
 * Holds the paging Direction used by queries: next, previous, or near a starting point.
 */
package com.sytelin.chat.models;

public class Types {
    public enum Direction {
        DirectionNext,

        DirectionPrevious,

        DirectionNear
    }
}
