/*
 * Leaves one channel by id through ClientWrapper.leaveChannel; the outcome goes to an
 * ActionCallback, which carries no channel.
 */
package com.sytelin.chat.models.channel;

import android.util.Log;

import androidx.annotation.NonNull;

import com.sytelin.chat.sytelin_callbacks.ActionCallback;
import com.sytelin.chat.wrapper.ClientWrapper;

public class LeaveChannelRequest {
    private static final String TAG = LeaveChannelRequest.class.getSimpleName();
    private final long channelId;

    public LeaveChannelRequest(long channelId) {
        this.channelId = channelId;
    }

    public void execute(@NonNull ActionCallback actionCallback) {
        ClientWrapper.leaveChannel(channelId, (channel, status) -> {
            try {
                // The channel in the reply is ignored and only success or failure is reported; a
                // null status skips the error check through the empty catch and counts as success.
                if (status.getError() != null) {
                    actionCallback.onError(status.getError());
                    Log.e(TAG, "onStatus: ", status.getError());
                    return;
                }
            } catch (NullPointerException ignored) {
            }
            Log.i(TAG, "onStatus: user leaved channel with id " + channelId);
            actionCallback.onSuccess();
        });
    }
}
