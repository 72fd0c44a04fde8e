/*
 * Marks one channel as unread on the server and passes the returned channel to the
 * ChannelCallback, or the status error if there is one.
 */
package com.sytelin.chat.models.channel;

import android.util.Log;

import androidx.annotation.NonNull;

import com.sytelin.chat.ClientWrapper;
import com.sytelin.chat.callback.VChannelCallback;
import com.sytelin.chat.models.Status;
import com.sytelin.chat.sytelin_callbacks.ChannelCallback;

class MarkAsUnreadChannelRequest {
    private static final String TAG = MarkAsUnreadChannelRequest.class.getSimpleName();
    private long channelId;

    MarkAsUnreadChannelRequest(long channelId) {
        this.channelId = channelId;
    }

    public void execute(@NonNull ChannelCallback channelCallback) {
        // The local repository is left as it is, so a stored copy keeps its old unread count until
        // it is saved again.
        ClientWrapper.markChannelAsUnread(channelId, new VChannelCallback() {
            @Override
            public void onResult(Channel channel, Status status) {
                // If status is null, the exception is caught and onResult runs.
                try {
                    if (status.getError() != null) {
                        channelCallback.onError(status.getError());
                        Log.e(TAG, "onStatus: ", status.getError());
                        return;
                    }
                } catch (NullPointerException ignored) {
                }

                Log.i(TAG, "onStatus: marked as unread channel with id " + channelId);
                channelCallback.onResult(channel);
            }
        });
    }
}
