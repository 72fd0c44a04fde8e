/*
 * Unblocks a set of users in one channel: execute collects the ids of the stored users, passes
 * them with the channel id to ClientWrapper.unblockChannelMember, and reports the asynchronous
 * reply to the given callback through onError when the status carries an error, or onResult with
 * the returned channel otherwise.
 */
package com.sytelin.chat.models.channel;

import android.util.Log;

import androidx.annotation.NonNull;

import com.sytelin.chat.models.user.User;
import com.sytelin.chat.sytelin_callbacks.ChannelCallback;
import com.sytelin.chat.wrapper.ClientWrapper;

import java.util.ArrayList;
import java.util.List;

public class UnBlockMembersRequest {
    /**
     * The constructor stores the list reference, and execute reads it only when called, so changes
     * made to the list before then are included.
     */
    private final List<User> members;
    private final long channelId;
    private final static String TAG = UnBlockMembersRequest.class.getSimpleName();

    public UnBlockMembersRequest(long channelId, List<User> members) {
        this.channelId = channelId;
        this.members = members;
    }

    public void execute(@NonNull ChannelCallback unblockMembersCallback) {
        // Ids keep the list order and duplicates are kept; an empty member list sends an empty id
        // list.
        List<String> memberIds = new ArrayList<>();
        for (User member : members)
            memberIds.add(member.getId());
        ClientWrapper.unblockChannelMember(channelId, memberIds, (channel, status) -> {
            try {
                // A null status makes getError throw, and the catch below sends control on to
                // onResult, so a missing status counts as success.
                if (status.getError() != null) {
                    unblockMembersCallback.onError(status.getError());
                    Log.e(TAG, "onStatus: ", status.getError());
                    return;
                }
            } catch (NullPointerException ignored) {
            }
            Log.i(TAG, "onStatus: members removed from channel with id " + channel);
            unblockMembersCallback.onResult(channel);
        });
    }
}
