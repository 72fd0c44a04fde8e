/*
 * Transfers ownership of one channel to the user with the given id through
 * ClientWrapper.changeOwner, and forwards the outcome to a ChannelCallback.
 */
package com.sytelin.chat.models.channel;

import android.util.Log;

import androidx.annotation.NonNull;

import com.sytelin.chat.ClientWrapper;
import com.sytelin.chat.callback.VChannelCallback;
import com.sytelin.chat.models.Status;
import com.sytelin.chat.sytelin_callbacks.ChannelCallback;

class ChangeOwnerRequest {
    private static final String TAG = ChangeOwnerRequest.class.getSimpleName();
    private long channelId;
    private String userId;

    ChangeOwnerRequest(long channelId, String userId) {
        this.channelId = channelId;
        this.userId = userId;
    }

    public void execute(@NonNull ChannelCallback changeOwnerCallback) {
        ClientWrapper.changeOwner(channelId, userId, new VChannelCallback() {
            @Override
            public void onResult(Channel channel, Status status) {
                // Only a non-null error reaches onError and returns. A null status throws on
                // getError, the throw is caught, and control falls through to onResult.
                try {
                    if (status.getError() != null) {
                        changeOwnerCallback.onError(status.getError());
                        Log.e(TAG, "onStatus: ", status.getError());
                        return;
                    }
                } catch (NullPointerException e) {

                }
                Log.i(TAG, "onStatus: channel owner changed " + channelId);
                changeOwnerCallback.onResult(channel);
            }
        });
    }
}
