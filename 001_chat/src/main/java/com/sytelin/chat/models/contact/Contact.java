/*
 * Models a contact as a user plus keys, metadata, and first and last names, with equals and
 * hashCode decided by the user alone, so two contacts with different names but equal users count
 * as one in hash sets and maps.
 */
package com.sytelin.chat.models.contact;

import com.sytelin.chat.models.user.User;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class Contact {
    protected User user;
    protected String[] keys;
    protected String metadata;
    protected String firstName;
    protected String lastName;

    private Contact(User user, String[] keys, String metadata, String firstName, String lastName) {
        this.user = user;
        this.keys = keys;
        this.metadata = metadata;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    /**
     * Builds the user from the id alone, with no keys; the private constructor fills them.
     */
    public Contact(String id, String metadata, String firstName, String lastName) {
        this.user = new User(id);
        // A contact made here starts with an empty key array rather than null, so getKeys returns
        // an empty list.
        this.keys = new String[0];
        this.metadata = metadata;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    public User getUser() {
        return user;
    }

    public List<String> getKeys() {
        // The list is fixed-size and backed by the keys array: set writes through to this contact,
        // while add and remove throw.
        return Arrays.asList(keys);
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
        Contact contact = (Contact) o;
        return user.equals(contact.user);
    }

    @Override
    public int hashCode() {
        return Objects.hash(user);
    }
}
