/*
 * Connection states held in each Participant's mediaConnectionState; Idle is the builder default.
 */
package com.sytelin.chat.models.signal;

public enum MediaConnectionState {
    Idle,
    Connecting,
    Connected,
    Reconnecting,
    Disconnected
}
