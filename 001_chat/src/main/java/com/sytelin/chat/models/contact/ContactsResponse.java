/*
 * Holds reply contacts: the public constructor copies a list into an array, the private one keeps
 * the given array as is, and getContacts wraps it fixed-size.
 */
package com.sytelin.chat.models.contact;

import java.util.Arrays;
import java.util.List;

public class ContactsResponse {
    protected Contact[] contacts;

    private ContactsResponse(Contact[] contacts) {
        this.contacts = contacts;
    }

    public ContactsResponse(List<Contact> contacts) {
        this.contacts = contacts.toArray(new Contact[0]);
    }

    public List<Contact> getContacts() {
        return Arrays.asList(contacts);
    }
}
