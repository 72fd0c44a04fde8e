/*
 * Receives a contacts response together with the status of the request.
 */
package com.sytelin.chat.callback;

import com.sytelin.chat.models.Status;
import com.sytelin.chat.models.contact.ContactsResponse;

public interface VContactCallback {
    void onResult(ContactsResponse response, Status status);
}
