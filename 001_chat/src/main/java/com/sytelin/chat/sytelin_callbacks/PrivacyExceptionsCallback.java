package com.sytelin.chat.sytelin_callbacks;

import com.sytelin.chat.models.SytelinException;
import com.sytelin.chat.models.settings.PrivacyException;

import java.util.List;

/**
 * Receives either the list of privacy exceptions or a SytelinException on failure.
 */
public interface PrivacyExceptionsCallback {
    void onResult(List<PrivacyException> privacyExceptions);

    void onError(SytelinException e);
}
