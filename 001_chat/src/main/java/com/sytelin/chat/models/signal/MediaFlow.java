/*
 * Media routing modes carried by both CallData and Signal, with two values.
 */
package com.sytelin.chat.models.signal;

public enum MediaFlow {
    P2P,
    SFU
}
