/*
 * One-shot request that asks ClientWrapper to add members to a channel and relays the outcome to a
 * ChannelCallback. execute always passes the flag true. A non-null error goes to onError and
 * returns early; otherwise onResult receives the channel from the reply.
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

 class AddMembersToChannelRequest {
    private static final String TAG = AddMembersToChannelRequest.class.getSimpleName();
    private long channelId;
    private List<Member> members;

     AddMembersToChannelRequest(long channelId, List<Member> members) {
        this.channelId = channelId;
        this.members = members;
    }

    public void execute(@NonNull ChannelCallback channelCallback) {
        ClientWrapper.addUsersToChannel(channelId, members, true, new VChannelCallback() {
            @Override
            public void onResult(Channel channel, Status status) {
                // The check tests getError() rather than isOk(), so an error with code 0 still
                // goes to onError. A null status throws here, the throw is caught, and control
                // falls through to onResult.
                try {
                    if (status.getError() != null) {
                        channelCallback.onError(status.getError());
                        Log.e(TAG, "onStatus: ", status.getError());
                        return;
                    }
                } catch (NullPointerException e) {

                }
                Log.i(TAG, "onStatus: members added to channel with id " + channelId);
                channelCallback.onResult(channel);
            }
        });
    }
}
