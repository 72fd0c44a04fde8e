/*
 * Delivers a float progress value for an operation, or a SytelinException on failure.
 */
package com.sytelin.chat.sytelin_callbacks;

import com.sytelin.chat.models.SytelinException;

public interface ProgressCallback {
    void onResult(float progress);

    void onError(SytelinException e);
}
