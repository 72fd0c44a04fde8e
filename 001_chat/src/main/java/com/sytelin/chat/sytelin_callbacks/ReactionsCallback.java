package com.sytelin.chat.sytelin_callbacks;

import com.sytelin.chat.models.SytelinException;
import com.sytelin.chat.models.message.Reaction;

import java.util.List;

/**
 * Receives either a list of reactions or a SytelinException on failure.
 */
public interface ReactionsCallback {
    void onResult(List<Reaction> reactions);

    void onError(SytelinException e);
}
