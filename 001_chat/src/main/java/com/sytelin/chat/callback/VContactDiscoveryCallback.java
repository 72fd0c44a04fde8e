/*
 * Receives the response of a contact discovery request along with its status.
 */
package com.sytelin.chat.callback;

import com.sytelin.chat.models.Status;
import com.sytelin.chat.models.contact.ContactsDiscoveryResponse;

public interface VContactDiscoveryCallback {
    void onResult(ContactsDiscoveryResponse response, Status status);
}
