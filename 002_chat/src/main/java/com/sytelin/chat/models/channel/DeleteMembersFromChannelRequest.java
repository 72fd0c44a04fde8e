/*
 * Removes a set of users from a channel by sending their ids to the server, then hands the updated
 * channel back through a ChannelCallback, or passes on the error if the status carries one.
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

class DeleteMembersFromChannelRequest {
    private static final String TAG = DeleteMembersFromChannelRequest.class.getSimpleName();
    private long channelId;
    private List<User> members;

    DeleteMembersFromChannelRequest(long channelId, List<User> users) {
        this.channelId = channelId;
        this.members = users;
    }

    public void execute(@NonNull ChannelCallback deleteMemberFromChannelCallback) {
        // Only each user's id is sent; a null members list would throw here, and an empty one
        // still makes the server call with no ids.
        List<String> memberIds = new ArrayList<>();
        for (User user : members) {
            memberIds.add(user.getId());
        }

        ClientWrapper.deleteUsersFromChannel(channelId, memberIds, new VChannelCallback() {
            @Override
            public void onResult(Channel channel, Status status) {
                // A null status is caught as a NullPointerException and treated as success, so
                // onResult then receives whatever channel came back.
                try {
                    if (status.getError() != null) {
                        deleteMemberFromChannelCallback.onError(status.getError());
                        Log.e(TAG, "onStatus: ", status.getError());
                        return;
                    }
                } catch (NullPointerException ignored) {
                }

                Log.i(TAG, "onStatus: members removed from channel with id " + channelId);
                deleteMemberFromChannelCallback.onResult(channel);
            }
        });

    }
}
