package com.sytelin.chat.sytelin_callbacks;

import com.sytelin.chat.models.SytelinException;
import com.sytelin.chat.models.contact.ContactsDiscoveryResponse;

/**
 * Receives either a contact discovery response or a SytelinException on failure.
 */
public interface ContactDiscoveryCallback {
    void onResult(ContactsDiscoveryResponse contactsDiscoveryResponse);

    void onError(SytelinException e);
}
