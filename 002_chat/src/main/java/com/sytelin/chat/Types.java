/*
 * Groups two enums: paging Direction values and the ConnectStatus values reported to
 * ClientListener.
 */
package com.sytelin.chat;

public class Types {
    public static enum Direction {
        DirectionNext,
        DirectionPrevious,
        DirectionNear
    }
    public enum ConnectStatus {
        StatusConnecting,
        StatusReconnecting,
        StatusConnected,
        StatusDisconnect,
        StatusFailed
    }
}
