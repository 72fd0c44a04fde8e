/*
 * Delivers a list of MessageMarkerMap objects from an operation, or the SytelinException
 * describing why it failed.
 */
package com.sytelin.chat.sytelin_callbacks;

import com.sytelin.chat.models.SytelinException;
import com.sytelin.chat.models.message.MessageMarkerMap;

import java.util.List;

public interface MessageMarkerMapsCallback {
    void onResult(List<MessageMarkerMap> markerMaps);

    void onError(SytelinException e);
}
