/*
 * Holds a batch of contacts copied from a non-null list into an array and returned as a fixed-size
 * list view.
 */
package com.sytelin.chat.models.contact;

import java.util.Arrays;
import java.util.List;

public class ContactsRequest {
    protected Contact[] contacts;

    public ContactsRequest(List<Contact> contacts) {
        this.contacts = contacts.toArray(new Contact[0]);
    }

    public List<Contact> getContacts() {
        return Arrays.asList(contacts);
    }
}
