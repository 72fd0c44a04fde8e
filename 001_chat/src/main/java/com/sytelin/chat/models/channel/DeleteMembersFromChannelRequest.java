/*
 * Removes a set of users from a channel: execute() reduces the User list to its ids, passes them
 * to ClientWrapper.deleteUsersFromChannel, and reports the updated channel or the error on a
 * ChannelCallback.
 */
package com.sytelin.chat.models.channel;

import android.util.Log;

import androidx.annotation.NonNull;

import com.sytelin.chat.models.user.User;
import com.sytelin.chat.sytelin_callbacks.ChannelCallback;
import com.sytelin.chat.wrapper.ClientWrapper;

import java.util.ArrayList;
import java.util.List;

public class DeleteMembersFromChannelRequest {
    private static final String TAG = DeleteMembersFromChannelRequest.class.getSimpleName();
    private long channelId;
    /**
     * Neither field is final, but nothing in this class changes them after construction.
     */
    private List<User> members;


    public DeleteMembersFromChannelRequest(long channelId, List<User> members) {
        this.channelId = channelId;
        this.members = members;
    }


    public void execute(@NonNull ChannelCallback deleteMemberFromChannelCallback) {
        // Ids are collected in list order with duplicates kept; an empty list still makes the call
        // with no ids, and a null list throws here before anything is sent.
        List<String> memberIds = new ArrayList<>();
        for (User member : members) {
            memberIds.add(member.getId());
        }
        ClientWrapper.deleteUsersFromChannel(channelId, memberIds, (channel, status) -> {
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
        });
    }
}
