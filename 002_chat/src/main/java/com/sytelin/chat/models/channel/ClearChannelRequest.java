/*
 * Wraps one clear-history call for a channel id. execute forwards to ClientWrapper.clearHistory
 * and maps the reply onto ActionCallback: onError when the status carries an error, otherwise
 * onSuccess. A null status also leads to onSuccess, because the NullPointerException from getError
 * is caught.
 */
package com.sytelin.chat.models.channel;

import android.util.Log;

import androidx.annotation.NonNull;

import com.sytelin.chat.ClientWrapper;
import com.sytelin.chat.models.Status;
import com.sytelin.chat.sytelin_callbacks.ActionCallback;

class ClearChannelRequest {

    private static final String TAG = ClearChannelRequest.class.getSimpleName();
    private long channelId;

    /**
     * Clear channel history request
     *
     * @param channelId - channel id
     */
    ClearChannelRequest(long channelId) {
        this.channelId = channelId;
    }

    public void execute(@NonNull ActionCallback clearChannelCallback) {
        ClientWrapper.clearHistory(channelId, (channel, status) -> {
            try {
                if (status.getError() != null) {
                    clearChannelCallback.onError(status.getError());
                    Log.e(TAG, "onStatus: ", status.getError());
                    return;
                }
            } catch (NullPointerException e) {
            }
            Log.i(TAG, "onStatus: channel with id " + channelId + " deleted");
            clearChannelCallback.onSuccess();
        });
    }
}
