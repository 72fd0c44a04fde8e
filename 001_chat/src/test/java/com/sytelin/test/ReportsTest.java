/*
 * Checks that reporting succeeds for a channel Bob created and for Bob himself. It also checks
 * that reports naming a channel, message or user the server does not know come back as errors
 * carrying ChatServer.NOT_FOUND. Each call reports through action(...) into a Result<Boolean>,
 * which the test then reads for true or for the error.
 */
package com.sytelin.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sytelin.chat.ChatClient;
import com.sytelin.chat.models.SytelinException;
import com.sytelin.chat.models.channel.Channel;
import com.sytelin.chat.models.member.Member;

import org.junit.Test;

import java.util.Collections;

import stubs.sytelin.Channels;
import stubs.sytelin.ChatServer;

public class ReportsTest extends ChatTestBase {

    @Test
    public void reportAnExistingChannelAndUser() throws Exception {
        connect("alice");
        // Bob creates a public channel with no members, so Alice reports a channel she never
        // joined; the server only checks that the channel exists.
        Channel channel = Channels.createChannel(ChatServer.as("bob"), "public", "", "spam", "", "", new Member[0]);
        Result<Boolean> channelReport = new Result<>(), userReport = new Result<>();
        // The null message id list is accepted because the server skips the message check when no
        // ids are given.
        ChatClient.getClient().reportChannel(channel.getId(), null, "spam", "ads", action(channelReport));
        assertTrue(channelReport.get());
        ChatClient.getClient().reportUser("bob", Collections.emptyList(), "spam", "", action(userReport));
        assertTrue(userReport.get());
    }

    @Test
    public void reportsOfUnknownTargetsAreErrors() {
        connect("alice");
        Result<Boolean> channel = new Result<>(), messages = new Result<>(), user = new Result<>();
        // The test relies on channel 42, message 7 and user ghost not existing. For
        // reportMessages, the unknown channel is found before the message id is looked at.
        ChatClient.getClient().reportChannel(42, null, "spam", "", action(channel));
        ChatClient.getClient().reportMessages(42, Collections.singletonList(7L), "spam", "", action(messages));
        ChatClient.getClient().reportUser("ghost", Collections.emptyList(), "spam", "", action(user));
        assertEquals(ChatServer.NOT_FOUND, ((SytelinException) channel.error()).getCode());
        assertEquals(ChatServer.NOT_FOUND, ((SytelinException) messages.error()).getCode());
        assertEquals(ChatServer.NOT_FOUND, ((SytelinException) user.error()).getCode());
    }
}
