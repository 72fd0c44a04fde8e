/*
 * Lists the delivery stages a message can be in, including failure.
 */
package com.sytelin.chat.models.message;

public enum DeliveryStatus {
    Pending,
    Sent,
    Delivered,
    Read,
    Failed
}
