/*
 * Carries one lookup entry of key, metadata and names, with equals and hashCode based only on the
 * key, so entries with the same key collapse to one in a hash set.
 */
package com.sytelin.chat.models.contact;

import java.util.Objects;

public class ContactDiscovery {
    protected String key;
    protected String metadata;
    protected String firstName;
    protected String lastName;

    public ContactDiscovery(String key, String metadata, String firstName, String lastName) {
        this.key = key;
        this.metadata = metadata;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    public String getKey() {
        return key;
    }

    public String getMetadata() {
        return metadata;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ContactDiscovery that = (ContactDiscovery) o;
        // A null key on this entry makes this throw NullPointerException, while a null key on the
        // other entry simply compares unequal.
        return key.equals(that.key);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key);
    }
}
