/*
 * Leaves one channel on the server; on success the channel is removed from the local repository
 * and the caller's ActionCallback gets onSuccess, with no channel passed back.
 */
package com.sytelin.chat.models.channel;

import android.util.Log;

import androidx.annotation.NonNull;

import com.sytelin.chat.ClientWrapper;
import com.sytelin.chat.callback.VChannelCallback;
import com.sytelin.chat.models.Status;
import com.sytelin.chat.sytelin_callbacks.ActionCallback;

class LeaveChannelRequest {

    private static final String TAG = LeaveChannelRequest.class.getSimpleName();
    private long channelId;

    LeaveChannelRequest(long channelId) {
        this.channelId = channelId;
    }

    public void execute(@NonNull ActionCallback actionCallback) {
        ClientWrapper.leaveChannel(channelId, new VChannelCallback() {
            @Override
            public void onResult(Channel channel, Status status) {
                // A null status is swallowed by the catch, so the channel is still removed and
                // success is reported.
                try {
                    if (status.getError() != null) {
                        actionCallback.onError(status.getError());
                        Log.e(TAG, "onStatus: ", status.getError());
                        return;
                    }
                } catch (NullPointerException ignored) {
                }

                // Removal uses the requested id and runs only after the server answers without an
                // error, unlike DeleteChannelRequest, which removes first.
                ChannelRepository.getInstance().deleteChannel(channelId);
                Log.i(TAG, "onStatus: user leaved channel with id " + channelId);
                actionCallback.onSuccess();
            }
        });
    }
}
