/*
 * Lists four message delivery states, declared in the order Pending, Sent, Received, Displayed.
 */
package com.sytelin.chat.models.message;

public enum DeliveryStatus {
    Pending,
    Sent,
    Received,
    Displayed
}
