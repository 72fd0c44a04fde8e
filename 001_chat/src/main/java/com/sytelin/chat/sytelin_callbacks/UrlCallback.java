/*
 * Delivers a URL as a String from an operation, or a SytelinException on failure.
 */
package com.sytelin.chat.sytelin_callbacks;

import com.sytelin.chat.models.SytelinException;

public interface UrlCallback {
    void onResult(String url);

    void onError(SytelinException e);
}
