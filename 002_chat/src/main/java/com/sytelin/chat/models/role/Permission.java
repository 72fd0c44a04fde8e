/*
 * Value holder that pairs a numeric id with a name, both package-visible.
 */
package com.sytelin.chat.models.role;

public class Permission {
    long id;
    String name;

    public Permission(long id, String name) {
        this.id = id;
        this.name = name;

    }
}
