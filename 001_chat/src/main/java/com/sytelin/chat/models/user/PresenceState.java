/*
 * Five presence values a user can hold, from Offline to DND.
 */
package com.sytelin.chat.models.user;

public enum PresenceState {
    Offline, Online, Invisible, Away, DND
}
