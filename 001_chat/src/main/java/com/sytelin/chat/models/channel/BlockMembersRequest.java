/*
 * Blocks a set of users in one channel. execute turns the stored User list into a list of their
 * ids and sends those to ClientWrapper. It then passes either the updated channel or the error to
 * a ChannelCallback.
 */
package com.sytelin.chat.models.channel;

import android.util.Log;

import androidx.annotation.NonNull;

import com.sytelin.chat.models.user.User;
import com.sytelin.chat.sytelin_callbacks.ChannelCallback;
import com.sytelin.chat.wrapper.ClientWrapper;

import java.util.ArrayList;
import java.util.List;

public class BlockMembersRequest {
    private final static String TAG = BlockMembersRequest.class.getSimpleName();
    private final long channelId;
    private final List<User> members;

    public BlockMembersRequest(long channelId, List<User> members) {
        this.channelId = channelId;
        this.members = members;
    }

    public void execute(@NonNull ChannelCallback blockMembersCallback) {
        // The wrapper takes string ids rather than User objects, so the ids are collected first in
        // list order. An empty member list produces an empty id list, which is still sent.
        List<String> memberIds = new ArrayList<>();

        for (User member : members) {
            memberIds.add(member.getId());
        }
        ClientWrapper.blockChannelMember(channelId, memberIds,
                (channel, status) -> {
                    // A null status is swallowed by the catch below, so that case reaches onResult
                    // with the channel from the reply.
                    try {
                        if (status.getError() != null) {
                            blockMembersCallback.onError(status.getError());
                            Log.e(TAG, "onStatus: ", status.getError());
                            return;
                        }
                    } catch (NullPointerException ignored) {
                    }

                    Log.i(TAG, "onStatus: members removed from channel with id " + channel);
                    blockMembersCallback.onResult(channel);
                });
    }
}
