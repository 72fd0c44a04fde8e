/*
 * Delivers a list of Role objects from an operation, or the SytelinException that stopped it.
 */
package com.sytelin.chat.sytelin_callbacks;

import com.sytelin.chat.models.SytelinException;
import com.sytelin.chat.models.role.Role;

import java.util.List;

public interface RolesCallback {
    void onResult(List<Role> roles);

    void onError(SytelinException e);
}
