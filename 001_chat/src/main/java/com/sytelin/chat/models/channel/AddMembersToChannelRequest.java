/*
 * Sends a request to add members to a channel through ClientWrapper and reports the outcome to a
 * ChannelCallback. The constructor only stores the channel id and the member list. execute starts
 * the call, and the wrapper's (channel, status) reply goes either to onError or to onResult, never
 * to both.
 */
package com.sytelin.chat.models.channel;

import android.util.Log;

import androidx.annotation.NonNull;

import com.sytelin.chat.models.member.Member;
import com.sytelin.chat.sytelin_callbacks.ChannelCallback;
import com.sytelin.chat.wrapper.ClientWrapper;

import java.util.List;

public class AddMembersToChannelRequest {
    private final static String TAG = AddMembersToChannelRequest.class.getSimpleName();
    private long channelId;
    private List<Member> members;

    public AddMembersToChannelRequest(long channelId, List<Member> members) {
        this.channelId = channelId;
        this.members = members;
    }

    public void execute(@NonNull ChannelCallback channelCallback) {
        // The third argument is always passed as true. execute returns at once, and the lambda
        // runs whenever the wrapper replies.
        ClientWrapper.addUsersToChannel(channelId, members, true,
                (channel, status) -> {
                    // A null status throws inside this try and the exception is swallowed, so that
                    // reply reaches onResult with whatever channel came back.
                    try {
                        if (status.getError() != null) {
                            channelCallback.onError(status.getError());
                            Log.e(TAG, "onStatus: ", status.getError());
                            return;
                        }
                    } catch (NullPointerException ignored) {
                    }
                    Log.i(TAG, "onStatus: members added to channel with id " + channel);
                    channelCallback.onResult(channel);
                });
    }
}
