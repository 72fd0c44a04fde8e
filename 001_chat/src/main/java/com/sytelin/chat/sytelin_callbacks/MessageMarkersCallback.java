package com.sytelin.chat.sytelin_callbacks;

import com.sytelin.chat.models.SytelinException;
import com.sytelin.chat.models.message.Marker;

import java.util.List;

/**
 * Receives either a list of message markers or a SytelinException on failure.
 */
public interface MessageMarkersCallback {
    void onResult(List<Marker> markers);

    void onError(SytelinException e);
}
