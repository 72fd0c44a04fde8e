/*
 * Asks ClientWrapper.resetPrivacyExceptions to reset the exceptions of one type for one privacy
 * key, and turns the returned status into success or error on an ActionCallback.
 */
package com.sytelin.chat.models.settings;

import com.sytelin.chat.callback.VStatusCallback;
import com.sytelin.chat.models.Status;
import com.sytelin.chat.sytelin_callbacks.ActionCallback;
import com.sytelin.chat.wrapper.ClientWrapper;

public class PrivacyExceptionResetRequest {
    private PrivacyExceptionType exceptionType;
    private String privacyKey;

    public PrivacyExceptionResetRequest(PrivacyKey privacyKey, PrivacyExceptionType exceptionType) {
        this.privacyKey = privacyKey.toString();
        this.exceptionType = exceptionType;
    }

    public void execute(ActionCallback actionCallback) {
        ClientWrapper.resetPrivacyExceptions(privacyKey, exceptionType, new VStatusCallback() {
            @Override
            public void onStatus(Status status) {
                // A null status counts as success, just like a status without an error; only a
                // non-null error reaches onError.
                if (status == null || status.getError() == null) {
                    actionCallback.onSuccess();
                } else {
                    actionCallback.onError(status.getError());
                }
            }
        });
    }
}
