package com.sytelin.chat.sytelin_callbacks;

import com.sytelin.chat.models.SytelinException;
import com.sytelin.chat.models.contact.ContactsResponse;

/**
 * Receives either a contacts response or a SytelinException describing the failure.
 */
public interface ContactCallback {
    void onResult(ContactsResponse contactsResponse);

    void onError(SytelinException e);
}
