/*
 * Receives an array of MessageMarkerMap values together with the request's Status.
 */
package com.sytelin.chat.callback;

import com.sytelin.chat.models.Status;
import com.sytelin.chat.models.message.MessageMarkerMap;

public interface VMessageMarkerMapsCallback {
    void onResult(MessageMarkerMap[] messageMarkerMaps, Status status);
}
