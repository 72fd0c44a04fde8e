/*
 * Plain enum of seven presence states, whose ordinals follow declaration order.
 */
package com.sytelin.chat.models.user;

public enum UserPresenceStatus {
    Offline, Online, Invisible, Away, DND, Chat, Xa

}
