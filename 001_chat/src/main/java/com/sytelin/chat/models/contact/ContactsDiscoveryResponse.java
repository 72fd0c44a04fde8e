/*
 * Pairs discovery entries with contacts: the public constructor copies both non-null lists into
 * new arrays, and each getter returns a fixed-size list view over its array.
 */
package com.sytelin.chat.models.contact;

import java.util.Arrays;
import java.util.List;

public class ContactsDiscoveryResponse {
    protected ContactDiscovery[] discoveries;
    protected Contact[] contacts;

    private ContactsDiscoveryResponse(ContactDiscovery[] discoveries, Contact[] contacts) {
        this.discoveries = discoveries;
        this.contacts = contacts;
    }

    public ContactsDiscoveryResponse(List<ContactDiscovery> discoveries, List<Contact> contacts) {
        this.discoveries = discoveries.toArray(new ContactDiscovery[0]);
        this.contacts = contacts.toArray(new Contact[0]);
    }

    public List<ContactDiscovery> getDiscoveries() {
        return Arrays.asList(discoveries);
    }

    public List<Contact> getContacts() {
        return Arrays.asList(contacts);
    }
}
