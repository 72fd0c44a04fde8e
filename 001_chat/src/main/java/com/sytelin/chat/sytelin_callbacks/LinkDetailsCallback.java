package com.sytelin.chat.sytelin_callbacks;

import com.sytelin.chat.models.SytelinException;
import com.sytelin.chat.models.link.LinkDetails;

/**
 * Receives either the details of a link or a SytelinException on failure.
 */
public interface LinkDetailsCallback {
    void onResult(LinkDetails linkDetails);

    void onError(SytelinException e);
}
