/*
 * Runs one full session against ChatServer under Robolectric: set logging, initialize and connect
 * the client, create a channel with a second user, send a message, wait for that user's reply,
 * read the history and disconnect. Each asynchronous library call reports to a CountDownLatch or a
 * CompletableFuture. The test thread blocks on it for at most 5 seconds before going on, so each
 * step starts only after the one before has finished. Listeners are added before the action whose
 * events they wait for, so no event can arrive before anyone is listening.
 */
package com.sytelin.example;

import com.sytelin.chat.ChatClient;
import com.sytelin.chat.models.ConnectionState;
import com.sytelin.chat.models.SCTLogLevel;
import com.sytelin.chat.models.SytelinException;
import com.sytelin.chat.models.channel.Channel;
import com.sytelin.chat.models.member.Member;
import com.sytelin.chat.models.message.Message;
import com.sytelin.chat.models.message.MessagesListQuery;
import com.sytelin.chat.models.message.Reaction;
import com.sytelin.chat.models.user.User;
import com.sytelin.chat.operators.ChannelOperator;
import com.sytelin.chat.operators.PrivateChannelOperator;
import com.sytelin.chat.sytelin_callbacks.ChannelCallback;
import com.sytelin.chat.sytelin_callbacks.MessageCallback;
import com.sytelin.chat.sytelin_callbacks.MessagesCallback;
import com.sytelin.chat.sytelin_listeners.ClientListener;
import com.sytelin.chat.sytelin_listeners.MessageListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.sytelin.ChatServer;
import stubs.sytelin.Messages;
import stubs.sytelin.ShadowClientWrapper;

/**
 * What an app does with the library, hosted by Robolectric and served by the stand-in in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatExample {

    @Test
    public void run() throws Exception {
        ShadowClientWrapper.reset();
        // The log level and its sink are set before initialize; the sink prints each engine
        // message to standard output.
        ChatClient.setSytelinLogLevel(SCTLogLevel.Warning,
                (level, tag, message) -> System.out.println("engine: " + message));
        ChatClient.initialize(RuntimeEnvironment.getApplication(), "wss://chat.invalid", "example-app", "example-device");

        // Counted down once, by the client listener below, when the state reaches Connected;
        // connect reports through that listener, so the test waits here.
        CountDownLatch connected = new CountDownLatch(1);
        // Added before connect so the Connected transition cannot go unseen.
        ChatClient.getClient().addClientListener("example", new ClientListener() {
            @Override
            public void onConnectionStateChanged(ConnectionState state, SytelinException e) {
                System.out.println("connection: " + state + (e == null ? "" : " " + e.getMessage()));
                // Any other state, with its optional error, is only printed.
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
        // A timeout becomes an AssertionError, so a failed connection ends the test instead of
        // hanging it.
        if (!connected.await(5, TimeUnit.SECONDS)) throw new AssertionError("not connected");
        User me = ChatClient.getClient().getUser();
        System.out.println("state: " + ChatClient.getClient().connectionState() + ", user: " + me.getId());

        // The second user goes through ChatServer.as before being named as a member, as
        // ChannelTestBase.create does for its members.
        ChatServer.as("bob");
        // Bridges the callback to the test thread: onError completes it exceptionally, so get
        // below throws an ExecutionException that wraps the SytelinException.
        CompletableFuture<Channel> created = new CompletableFuture<>();
        PrivateChannelOperator.createChannelRequest()
                .withSubject("Lunch")
                .withMembers(new ArrayList<>(Collections.singletonList(new Member.Builder("bob").build())))
                .execute(new ChannelCallback() {
                    @Override
                    public void onResult(Channel channel) {
                        created.complete(channel);
                    }

                    @Override
                    public void onError(SytelinException e) {
                        created.completeExceptionally(e);
                    }
                });
        // Waits at most 5 seconds; if no callback comes in that time, get throws a
        // TimeoutException.
        Channel channel = created.get(5, TimeUnit.SECONDS);
        System.out.println("channel " + channel.getId() + " '" + channel.getSubject() + "' with "
                + channel.getMemberCount() + " members");

        CountDownLatch replied = new CountDownLatch(1);
        // Registered before the reply is sent, so the reply's onMessage is not missed; the first
        // onMessage call of any kind releases the latch.
        ChatClient.getClient().addMessageListener("example", new MessageListener() {
            @Override
            public void onMessage(Channel channel, Message message) {
                System.out.println("reply from " + message.getUser().getId() + ": " + message.getBody());
                replied.countDown();
            }

            @Override
            public void onDirectMessage(Message directMessage) {
            }

            @Override
            public void onMessageEdited(Message editedMessage) {
            }

            @Override
            public void onMessageDeleted(Message deletedMessage) {
            }

            @Override
            public void onReactionAdded(Message reactedMessage, Reaction reaction) {
            }

            @Override
            public void onReactionDeleted(Message reactedMessage, Reaction reaction) {
            }
        });

        CompletableFuture<Message> sent = new CompletableFuture<>();
        // sendMessage hands back the pending message at once; the stored message arrives later
        // through the callback.
        Message pending = ChannelOperator.build(channel.getId()).sendMessage(
                new Message.MessageBuilder(channel.getId()).setBody("Lunch at noon?").build(), new MessageCallback() {
                    @Override
                    public void onResult(Message message) {
                        sent.complete(message);
                    }

                    @Override
                    public void onError(SytelinException e) {
                        sent.completeExceptionally(e);
                    }
                });
        // The pending message already carries a tid, while the id printed next comes from the
        // callback's message.
        System.out.println("sending (tid " + pending.getTid() + ")");
        System.out.println("sent message " + sent.get(5, TimeUnit.SECONDS).getId());

        // Posts the reply as the second user through Messages.sendMessage, so it reaches the
        // listener registered above.
        Messages.sendMessage(ChatServer.as("bob"), channel.getId(),
                new Message.MessageBuilder(channel.getId()).setBody("Sure, see you there").build());
        if (!replied.await(5, TimeUnit.SECONDS)) throw new AssertionError("no reply");

        CompletableFuture<List<Message>> history = new CompletableFuture<>();
        // Asks for one page of at most 20 of the channel's messages through loadPrev.
        new MessagesListQuery.Builder(channel.getId()).setLimit(20).build().loadPrev(new MessagesCallback() {
            @Override
            public void onResult(List<Message> messages) {
                history.complete(messages);
            }

            @Override
            public void onError(SytelinException e) {
                history.completeExceptionally(e);
            }
        });
        for (Message message : history.get(5, TimeUnit.SECONDS)) {
            System.out.println("history: " + message.getUser().getId() + ": " + message.getBody());
        }

        ChatClient.getClient().disconnect();
    }
}
