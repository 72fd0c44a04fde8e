/*
 * Receives details fetched for a link together with the request status.
 */
package com.sytelin.chat.callback;

import com.sytelin.chat.models.Status;
import com.sytelin.chat.models.link.LinkDetails;

public interface VLinkDetailsCallback {
    void onResult(LinkDetails linkDetails, Status status);
}
