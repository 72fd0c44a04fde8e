package com.sytelin.example;

import com.sytelin.chat.ChatClient;
import com.sytelin.chat.models.ConnectionState;
import com.sytelin.chat.models.SCTLogLevel;
import com.sytelin.chat.models.SytelinException;
import com.sytelin.chat.models.user.User;
import com.sytelin.chat.sytelin_listeners.ClientListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.sytelin.ChatServer;
import stubs.sytelin.ShadowClientWrapper;

/**
 * What an app does with the library, hosted by Robolectric and served by the stand-in in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatExample {

    @Test
    public void run() throws Exception {
        ShadowClientWrapper.reset();
        ChatClient.setSytelinLogLevel(SCTLogLevel.Warning,
                (level, tag, message) -> System.out.println("engine: " + message));
        ChatClient.initialize(RuntimeEnvironment.getApplication(), "wss://chat.invalid", "example-app", "example-device");

        CountDownLatch connected = new CountDownLatch(1);
        ChatClient.getClient().addClientListener("example", new ClientListener() {
            @Override
            public void onConnectionStateChanged(ConnectionState state, SytelinException e) {
                System.out.println("connection: " + state + (e == null ? "" : " " + e.getMessage()));
                if (state == ConnectionState.Connected) connected.countDown();
            }

            @Override
            public void onTokenWillExpire(long expirationTime) {
            }

            @Override
            public void onTokenExpired() {
            }
        });
        ChatClient.getClient().connect(ChatServer.issueToken("alice", 0));
        if (!connected.await(5, TimeUnit.SECONDS)) throw new AssertionError("not connected");
        User me = ChatClient.getClient().getUser();
        System.out.println("state: " + ChatClient.getClient().connectionState() + ", user: " + me.getId());

        ChatClient.getClient().disconnect();
    }
}
