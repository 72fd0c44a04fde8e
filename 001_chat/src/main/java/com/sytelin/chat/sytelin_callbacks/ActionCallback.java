/*
 * Reports completion of an operation with no result value, either success or a SytelinException.
 */
package com.sytelin.chat.sytelin_callbacks;

import com.sytelin.chat.models.SytelinException;

public interface ActionCallback {
    void onSuccess();

    void onError(SytelinException e);
}
