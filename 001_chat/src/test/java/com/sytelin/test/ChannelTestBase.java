/*
 * Shared helpers for channel tests, built on ChatTestBase.Result. Three adapters route a channel,
 * channel-list or member-list callback into a Result. create and step start an operation and block
 * until its Result is filled. ids and memberIds flatten the results into numbers and strings that
 * assertEquals can compare. Tests chain them: create a channel, run steps on its id, then compare
 * ids.
 */
package com.sytelin.test;

import com.sytelin.chat.models.SytelinException;
import com.sytelin.chat.models.channel.Channel;
import com.sytelin.chat.models.channel.CreateChannelRequest;
import com.sytelin.chat.models.member.Member;
import com.sytelin.chat.operators.ChannelOperator;
import com.sytelin.chat.sytelin_callbacks.ChannelCallback;
import com.sytelin.chat.sytelin_callbacks.ChannelsCallback;
import com.sytelin.chat.sytelin_callbacks.MembersCallback;

import java.util.ArrayList;
import java.util.List;

import stubs.sytelin.ChatServer;

/** Callback adapters and channel set-up shared by the channel, member and message tests. */
public abstract class ChannelTestBase extends ChatTestBase {

    static ChannelCallback into(Result<Channel> result) {
        return new ChannelCallback() {
            public void onResult(Channel channel) { result.set(channel); }
            public void onError(SytelinException e) { result.fail(e); }
        };
    }

    static ChannelsCallback intoList(Result<List<Channel>> result) {
        return new ChannelsCallback() {
            public void onResult(List<Channel> channels) { result.set(channels); }
            public void onError(SytelinException e) { result.fail(e); }
        };
    }

    static MembersCallback intoMembers(Result<List<Member>> result) {
        return new MembersCallback() {
            public void onResult(List<Member> members) { result.set(members); }
            public void onError(SytelinException e) { result.fail(e); }
        };
    }

    /** A channel the connected user creates with the given (registered) members. */
    static Channel create(String type, String subject, String... memberIds) {
        List<Member> members = new ArrayList<>();
        for (String id : memberIds) {
            // Each member id goes through ChatServer.as before it is added, as the javadoc's
            // registered members require.
            ChatServer.as(id);
            members.add(new Member.Builder(id).build());
        }
        Result<Channel> created = new Result<>();
        // Members are built without a role; the tests see them come back as participant, with the
        // creator as owner.
        new CreateChannelRequest.Builder(type).withSubject(subject).withMembers(members).build().execute(into(created));
        return created.get();
    }

    /**
     * Lets a lambda pick the operator call, while step supplies the operator and the Result that
     * the call must complete.
     */
    interface Step {
        void run(ChannelOperator op, Result<Channel> result);
    }

    /** Runs one operator call on the channel and waits for the channel it hands back. */
    static Channel step(long id, Step step) {
        Result<Channel> result = new Result<>();
        // A fresh operator is built for the id on every step.
        step.run(ChannelOperator.build(id), result);
        return result.get();
    }

    static List<Long> ids(List<? extends Channel> channels) {
        List<Long> ids = new ArrayList<>();
        for (Channel c : channels) ids.add(c.getId());
        return ids;
    }

    static List<String> memberIds(List<Member> members) {
        List<String> ids = new ArrayList<>();
        // Formats each member as id:role, so a member "b" with role "admin" gives "b:admin"; the
        // order follows the given list.
        for (Member m : members) ids.add(m.getId() + ":" + m.getRole().getName());
        return ids;
    }
}
