/*
 * Receives an array of users together with the Status of the request.
 */
package com.sytelin.chat.callback;

import com.sytelin.chat.models.Status;
import com.sytelin.chat.models.user.User;

public interface VUsersCallback {
    void onResult(User[] users, Status status);
}
