/*
 * Receives one page of privacy exceptions, the paging state for further pages, and the status.
 */
package com.sytelin.chat.callback;

import com.sytelin.chat.models.ListQueryPage;
import com.sytelin.chat.models.Status;
import com.sytelin.chat.models.settings.PrivacyException;

public interface VPrivacyExceptionsCallback {
    void onResult(PrivacyException[] privacyExceptions, ListQueryPage listQueryPage, Status status);
}
