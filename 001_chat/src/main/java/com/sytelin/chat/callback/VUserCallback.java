/*
 * Receives a single user together with the Status of the request.
 */
package com.sytelin.chat.callback;

import com.sytelin.chat.models.Status;
import com.sytelin.chat.models.user.User;

public interface VUserCallback {
    void onResult(User user, Status status);
}
