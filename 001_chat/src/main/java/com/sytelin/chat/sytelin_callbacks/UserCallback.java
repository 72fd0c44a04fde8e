/*
 * Delivers a single User from an operation, or the SytelinException describing its failure.
 */
package com.sytelin.chat.sytelin_callbacks;

import com.sytelin.chat.models.SytelinException;
import com.sytelin.chat.models.user.User;

public interface UserCallback {
    void onResult(User user);

    void onError(SytelinException e);
}
