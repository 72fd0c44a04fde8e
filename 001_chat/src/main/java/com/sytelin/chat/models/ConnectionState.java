/*
 * Names the five states a connection can be in, from connecting to failed.
 */
package com.sytelin.chat.models;

public enum ConnectionState {
    Connecting,
    Reconnecting,
    Connected,
    Disconnected,
    Failed
}
