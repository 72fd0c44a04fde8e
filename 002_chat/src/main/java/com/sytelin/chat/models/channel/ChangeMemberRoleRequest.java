/*
 * Sends role changes for the given members of one channel through ClientWrapper.changeRoles and
 * forwards the outcome to a ChannelCallback. A non-null error goes to onError and returns early.
 * Otherwise onResult receives the channel from the reply, and a null status is caught and treated
 * the same way.
 */
package com.sytelin.chat.models.channel;

import android.util.Log;

import androidx.annotation.NonNull;

import com.sytelin.chat.ClientWrapper;
import com.sytelin.chat.callback.VChannelCallback;
import com.sytelin.chat.models.Status;
import com.sytelin.chat.models.member.Member;
import com.sytelin.chat.sytelin_callbacks.ChannelCallback;

import java.util.List;

class ChangeMemberRoleRequest {
    private static final String TAG = ChangeMemberRoleRequest.class.getSimpleName();
    private long channelId;
    private List<Member> members;

    ChangeMemberRoleRequest(long channelId, List<Member> members) {
        this.channelId = channelId;
        this.members = members;
    }

    public void execute(@NonNull ChannelCallback changeMemberRoleCallback) {
        // The whole member list goes in one call; the reply carries a single channel, not a result
        // per member.
        ClientWrapper.changeRoles(channelId, members, new VChannelCallback() {
            @Override
            public void onResult(Channel channel, Status status) {
                try {
                    if (status.getError() != null) {
                        changeMemberRoleCallback.onError(status.getError());
                        Log.e(TAG, "onStatus: ", status.getError());
                        return;
                    }
                } catch (NullPointerException e) {

                }
                Log.i(TAG, "onStatus: members removed from channel with id " + channelId);
                changeMemberRoleCallback.onResult(channel);
            }
        });
    }
}
