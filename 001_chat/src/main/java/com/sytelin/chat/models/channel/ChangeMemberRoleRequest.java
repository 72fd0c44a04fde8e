/*
 * Asks ClientWrapper to change member roles in one channel and forwards the resulting channel or
 * the error to a ChannelCallback. The member list is stored with the channel id and passed to the
 * wrapper unchanged.
 */
package com.sytelin.chat.models.channel;

import android.util.Log;

import androidx.annotation.NonNull;

import com.sytelin.chat.models.member.Member;
import com.sytelin.chat.sytelin_callbacks.ChannelCallback;
import com.sytelin.chat.wrapper.ClientWrapper;

import java.util.List;

public class ChangeMemberRoleRequest {
    private final static String TAG = ChangeMemberRoleRequest.class.getSimpleName();
    private long channelId;
    private List<Member> members;

    public ChangeMemberRoleRequest(long channelId, List<Member> members) {
        this.channelId = channelId;
        this.members = members;
    }

    public void execute(@NonNull ChannelCallback changeMemberRoleCallback) {
        ClientWrapper.changeRoles(channelId, members,
                (channel, status) -> {
                    // A null status is checked explicitly here instead of being caught as an
                    // exception. A null status skips this branch and counts as success, so
                    // onResult runs with the returned channel.
                    if (status != null && status.getError() != null) {
                        changeMemberRoleCallback.onError(status.getError());
                        Log.e(TAG, "onStatus: ", status.getError());
                        return;
                    }

                    Log.i(TAG, "onStatus: members removed from channel with id " + channelId);
                    changeMemberRoleCallback.onResult(channel);
                });
    }
}
