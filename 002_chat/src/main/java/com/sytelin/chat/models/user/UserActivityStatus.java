/*
 * Plain enum of three activity states, whose ordinals follow declaration order.
 */
package com.sytelin.chat.models.user;

public enum UserActivityStatus {
    Active, Inactive, Deleted
}
