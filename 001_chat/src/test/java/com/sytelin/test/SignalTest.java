/*
 * Checks signals in both directions. A signal Alice sends comes back to her unchanged. An offer
 * Bob sends to Alice through the server's Accounts API is delivered to the listener Alice's client
 * registered.
 */
package com.sytelin.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.sytelin.chat.ChatClient;
import com.sytelin.chat.models.signal.Signal;
import com.sytelin.chat.models.signal.SignalEvent;

import org.junit.Test;

import stubs.sytelin.Accounts;
import stubs.sytelin.ChatServer;

public class SignalTest extends ChatTestBase {

    private static Signal offer(String from, String to, String callId) {
        return new Signal.Builder().setEvent(SignalEvent.OFFER).setFrom(from).setTo(to).setCallId(callId).build();
    }

    @Test
    public void sendSignalHandsItBack() {
        connect("alice");
        ChatServer.as("bob");
        Signal signal = offer("alice", "bob", "call-1");
        Result<Signal> sent = new Result<>();
        ChatClient.getClient().sendSignal(signal, AccountCallbacks.signal(sent));
        // assertSame holds because the server returns the very Signal object it was given, not a
        // copy.
        assertSame(signal, sent.get());
    }

    @Test
    public void aSignalToTheConnectedUserReachesTheListener() throws Exception {
        connect("alice");
        Result<Signal> received = new Result<>();
        // The listener is registered before Bob sends, so the delivery his sendSignal triggers has
        // somewhere to go.
        ChatClient.getClient().addSignalListener("calls", received::set);
        Accounts.sendSignal(ChatServer.as("bob"), offer("bob", "alice", "call-2"));
        assertEquals("call-2", received.get().getCallId());
    }
}
