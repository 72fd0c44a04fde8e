/*
 * Deletes one channel: it is first removed from the local channel repository, then the server is
 * asked to delete it, and the outcome reaches the caller's ActionCallback as an error or as
 * success.
 */
package com.sytelin.chat.models.channel;

import android.util.Log;

import androidx.annotation.NonNull;

import com.sytelin.chat.ClientWrapper;
import com.sytelin.chat.callback.VStatusCallback;
import com.sytelin.chat.models.Status;
import com.sytelin.chat.sytelin_callbacks.ActionCallback;

class DeleteChannelRequest {
    private static final String TAG = DeleteChannelRequest.class.getSimpleName();
    private long channelId;
    private IRepository channelRepository;

    DeleteChannelRequest(long channelId) {
        this.channelRepository = ChannelRepository.getInstance();
        this.channelId = channelId;
    }

    public void execute(@NonNull ActionCallback deleteChannelCallback) {
        // The local entry is removed before the server answers, so it stays removed even when the
        // callback later gets an error.
        channelRepository.deleteChannel(channelId);
        ClientWrapper.deleteChannel(channelId, new VStatusCallback() {
            @Override
            public void onStatus(Status status) {
                // A null status makes getError throw; the catch swallows that and the code falls
                // through to the success path.
                try {
                    if (status.getError() != null) {
                        deleteChannelCallback.onError(status.getError());
                        Log.e(TAG, "onStatus: ", status.getError());
                        return;
                    }
                } catch (NullPointerException ignored) {
                }

                Log.i(TAG, "onStatus: channel with id " + channelId + " deleted");
                deleteChannelCallback.onSuccess();
            }
        });
    }
}
