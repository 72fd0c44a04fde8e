/*
 * Copies the given non-null list of discovery entries into an array and returns it as a fixed-size
 * list view backed by that array.
 */
package com.sytelin.chat.models.contact;

import java.util.Arrays;
import java.util.List;

public class ContactsDiscoveryRequest {
    protected ContactDiscovery[] discoveries;

    public ContactsDiscoveryRequest(List<ContactDiscovery> discoveries) {
        this.discoveries = discoveries.toArray(new ContactDiscovery[0]);
    }

    public List<ContactDiscovery> getDiscoveries() {
        return Arrays.asList(discoveries);
    }
}
