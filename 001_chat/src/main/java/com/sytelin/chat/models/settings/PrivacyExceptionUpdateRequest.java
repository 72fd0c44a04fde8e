/*
 * Sends one batch of user ids to add to, and remove from, a privacy key's inclusion or exclusion
 * list, then maps the returned status onto an ActionCallback.
 */
package com.sytelin.chat.models.settings;

import com.sytelin.chat.sytelin_callbacks.ActionCallback;
import com.sytelin.chat.wrapper.ClientWrapper;

import java.util.List;

public class PrivacyExceptionUpdateRequest {
    private PrivacyExceptionType exceptionType;
    private String privacyKey;
    private String[] addUsers;
    private String[] removeUsers;

    public PrivacyExceptionUpdateRequest(PrivacyKey privacyKey, PrivacyExceptionType exceptionType) {
        this.privacyKey = privacyKey.toString();
        this.exceptionType = exceptionType;
    }

    /**
     * Copies the list into an array, so later changes to the list do not affect the request; a
     * second call replaces the earlier ids rather than adding to them, and a side never set stays
     * null.
     */
    public PrivacyExceptionUpdateRequest addUsers(List<String> userIds) {
        addUsers = userIds.toArray(new String[0]);
        return this;
    }

    public PrivacyExceptionUpdateRequest removeUsers(List<String> userIds) {
        removeUsers = userIds.toArray(new String[0]);
        return this;
    }

    public void execute(ActionCallback actionCallback) {
        ClientWrapper.updatePrivacyExceptions(privacyKey, exceptionType, addUsers, removeUsers, status -> {
            // A null status counts as success.
            if (status == null || status.getError() == null) {
                actionCallback.onSuccess();
            } else {
                actionCallback.onError(status.getError());
            }
        });
    }
}
