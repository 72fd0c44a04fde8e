/*
 * Wraps one link URL and, on execute, asks ClientWrapper to load its details, then routes the
 * reply to the error or result side of a LinkDetailsCallback.
 */
package com.sytelin.chat.models.link;

import androidx.annotation.NonNull;

import com.sytelin.chat.sytelin_callbacks.LinkDetailsCallback;
import com.sytelin.chat.wrapper.ClientWrapper;

public class LoadLinkDetailsRequest {
    private final String link;

    public LoadLinkDetailsRequest(String link) {
        this.link = link;
    }

    public void execute(@NonNull LinkDetailsCallback callback) {
        ClientWrapper.loadLinkDetails(link,
                (linkDetails, status) -> {
                    // A null status makes getError() throw; that exception is swallowed, so a
                    // missing status is treated the same as success.
                    try {
                        if (status.getError() != null) {
                            callback.onError(status.getError());
                            return;
                        }
                    } catch (NullPointerException ignored) {
                    }

                    // Reached on success or null status; linkDetails is passed through unchanged
                    // and may itself be null.
                    callback.onResult(linkDetails);
                });
    }
}
