/*
 * Unblocks users in one channel. execute turns the stored User list into their ids, sends them
 * with the channel id to ClientWrapper.unblockChannelMember, and passes the returned channel or
 * the status error to the callback.
 */
package com.sytelin.chat.models.channel;

import android.util.Log;

import androidx.annotation.NonNull;

import com.sytelin.chat.ClientWrapper;
import com.sytelin.chat.callback.VChannelCallback;
import com.sytelin.chat.models.Status;
import com.sytelin.chat.models.user.User;
import com.sytelin.chat.sytelin_callbacks.ChannelCallback;

import java.util.ArrayList;
import java.util.List;

class UnBlockMembersRequest {
    private static final String TAG = UnBlockMembersRequest.class.getSimpleName();
    private long channelId;
    private List<User> members;

    UnBlockMembersRequest(long channelId, List<User> members) {
        this.channelId = channelId;
        this.members = members;
    }

    public void execute(@NonNull ChannelCallback unblockMembersCallback) {

        // Ids keep the list's order and duplicates. An empty list sends an empty id list, and a
        // null list throws before any call is made.
        List<String> memberIds = new ArrayList<>();
        for (User user : members) {
            memberIds.add(user.getId());
        }

        ClientWrapper.unblockChannelMember(channelId, memberIds, new VChannelCallback() {
            @Override
            public void onResult(Channel channel, Status status) {
                // A null status is caught as NullPointerException and treated as success.
                try {
                    if (status.getError() != null) {
                        unblockMembersCallback.onError(status.getError());
                        Log.e(TAG, "onStatus: ", status.getError());
                        return;
                    }
                } catch (NullPointerException ignored) {
                }
                Log.i(TAG, "onStatus: members removed from channel with id " + channelId);
                unblockMembersCallback.onResult(channel);
            }
        });
    }
}
