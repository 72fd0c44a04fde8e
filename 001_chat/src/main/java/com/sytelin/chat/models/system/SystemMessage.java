/*
 * Base message model that holds only a numeric id, set by its single constructor.
 */
package com.sytelin.chat.models.system;

public class SystemMessage {
    long id = 0;

    public SystemMessage(long id) {
        this.id = id;
    }
}
