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

/**
 * Blocks a group of users in one channel. execute reduces the User list to ids, calls
 * ClientWrapper.blockChannelMember once for all of them, and forwards the outcome to a
 * ChannelCallback.
 */
class BlockMembersRequest {
    private static final String TAG = BlockMembersRequest.class.getSimpleName();
    private long channelId;
    private List<User> members;

    BlockMembersRequest(long channelId, List<User> members) {
        this.channelId = channelId;
        this.members = members;
    }

    public void execute(@NonNull ChannelCallback blockMembersCallback) {
        // Ids keep the list's order, and duplicates are not removed. An empty members list still
        // sends one call with an empty id list.
        List<String> memberIds = new ArrayList<>();

        for (User member : members) {
            memberIds.add(member.getId());
        }

        ClientWrapper.blockChannelMember(channelId, memberIds, new VChannelCallback() {
            @Override
            public void onResult(Channel channel, Status status) {
                // A non-null error reaches onError and stops here. A null status throws on
                // getError, the throw is caught, and control continues to onResult with the
                // channel from the reply.
                try {
                    if (status.getError() != null) {
                        blockMembersCallback.onError(status.getError());
                        Log.e(TAG, "onStatus: ", status.getError());
                        return;
                    }
                } catch (NullPointerException e) {

                }
                Log.i(TAG, "onStatus: members removed from channel with id " + channelId);
                blockMembersCallback.onResult(channel);
            }
        });
    }
}
