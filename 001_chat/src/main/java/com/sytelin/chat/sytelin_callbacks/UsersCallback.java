/*
 * Delivers a list of User objects from an operation, or the SytelinException that stopped it.
 */
package com.sytelin.chat.sytelin_callbacks;

import com.sytelin.chat.models.SytelinException;
import com.sytelin.chat.models.user.User;

import java.util.List;

public interface UsersCallback {
    void onResult(List<User> users);

    void onError(SytelinException e);
}
