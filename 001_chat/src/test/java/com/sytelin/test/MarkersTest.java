/*
 * Exercises message reactions, read and delivery markers, custom markers, and typing or channel
 * events against the stub chat server. The tests act as alice, while stub calls act as other
 * users. Each test connects alice, creates a private channel and lets other users act through the
 * stubs.sytelin helpers. It then checks what alice's ChannelOperator calls and list queries
 * return. The private helpers at the end turn callbacks into values: they route onResult into
 * Result.set and onError into Result.fail, so a test reads one outcome with get() and a failure
 * with error().
 */
package com.sytelin.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sytelin.chat.ChatClient;
import com.sytelin.chat.models.SCTLogLevel;
import com.sytelin.chat.models.SytelinException;
import com.sytelin.chat.models.channel.Channel;
import com.sytelin.chat.models.message.Marker;
import com.sytelin.chat.models.message.Message;
import com.sytelin.chat.models.message.MessageListMarker;
import com.sytelin.chat.models.message.MessageMarkerListQuery;
import com.sytelin.chat.models.message.Reaction;
import com.sytelin.chat.models.message.ReactionsListQuery;
import com.sytelin.chat.operators.ChannelOperator;
import com.sytelin.chat.sytelin_callbacks.MessageMarkCallback;
import com.sytelin.chat.sytelin_callbacks.MessageMarkersCallback;
import com.sytelin.chat.sytelin_callbacks.ReactionsCallback;
import com.sytelin.chat.sytelin_listeners.ChannelListener;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.sytelin.ChatServer;
import stubs.sytelin.Messages;

/** Reactions, markers, typing and channel events. */
public class MarkersTest extends MessagingTestBase {

    @Test
    public void reactionsReplaceByKeyOrAllWhenUniqueAndAreListed() throws Exception {
        connect("alice");
        long ch = create("private", "", "bob").getId();
        Message m = sendAs("bob", ch, "react to me");
        ChannelOperator op = ChannelOperator.build(ch);
        // like (score 1) and wow (score 2) are added without the unique flag, so both stay and the
        // second response holds two user reactions. love (score 3) is added with the flag set,
        // which leaves love as the only one.
        Result<Message> first = new Result<>(), second = new Result<>(), third = new Result<>();
        op.addReactionWithMessageId(m.getId(), "like", (short) 1, "", false, messageInto(first));
        first.get();
        op.addReactionWithMessageId(m.getId(), "wow", (short) 2, "", false, messageInto(second));
        assertEquals(2, second.get().getUserReactions().length);
        op.addReactionWithMessageId(m.getId(), "love", (short) 3, "", true, messageInto(third));
        assertEquals("love", third.get().getUserReactions()[0].getKey());
        assertEquals(1, third.get().getUserReactions().length);
        // bob adds love with score 5 through the stub, so the message now carries two reactions:
        // alice's love and bob's love.
        Messages.addReaction(ChatServer.as("bob"), ch, m.getId(), "love", 5, "", false);
        assertEquals(2, reactions(new ReactionsListQuery.Builder(m.getId()).build()).size());
        // Filtering by the key love returns both love reactions, whose scores sum to 3 + 5 = 8.
        assertEquals(8, reactions(new ReactionsListQuery.Builder(m.getId()).withReactionKey("love").build()).stream()
                .mapToInt(Reaction::getScore).sum());
        Result<Message> deleted = new Result<>(), again = new Result<>();
        // Deleting alice's love leaves her no user reactions, while the first total still counts
        // bob's score of 5.
        op.deleteReactionWithMessageId(m.getId(), "love", messageInto(deleted));
        assertEquals(0, deleted.get().getUserReactions().length);
        assertEquals(5, deleted.get().getReactionTotals()[0].getScore());
        // A second delete of the same key finds nothing and fails with NOT_FOUND.
        op.deleteReactionWithMessageId(m.getId(), "love", messageInto(again));
        assertEquals(ChatServer.NOT_FOUND, code(again.error()));
    }

    @Test
    public void displayedMovesTheUnreadCountAndReceivedTheReceivedId() throws Exception {
        connect("alice");
        long ch = create("private", "", "bob").getId();
        // bob sends three messages, so alice's unread count starts at 3.
        Message m1 = sendAs("bob", ch, "1"), m2 = sendAs("bob", ch, "2");
        sendAs("bob", ch, "3");
        assertEquals(3, channel(ch).getNewMessageCount());
        // Marking m2 as displayed leaves only the third message unread, so the count drops from 3
        // to 1 and the last displayed id becomes m2's.
        MessageListMarker marker = mark(cb -> ChannelOperator.build(ch).markMessagesAsDisplayed(new long[]{m2.getId()}, cb));
        assertEquals("displayed", marker.getName());
        Channel after = channel(ch);
        assertEquals(1, after.getNewMessageCount());
        assertEquals(m2.getId(), after.getLastDisplayedMessageId());
        // A received mark on m1 moves the last received id; the check uses >= so any id at or
        // after m1 passes.
        mark(cb -> ChannelOperator.build(ch).markMessagesAsReceived(new long[]{m1.getId()}, cb));
        assertTrue(channel(ch).getLastReceivedMessageId() >= m1.getId());
    }

    @Test
    public void customMarkersArePagedWithoutOverlap() throws Exception {
        connect("alice");
        // alice's channel has three other members, and each of them marks alice's message with the
        // custom name seen through the stub.
        long ch = create("private", "", "bob", "carol", "dave").getId();
        Message mine = send(ch, "seen?");
        for (String user : Arrays.asList("bob", "carol", "dave"))
            Messages.markMessages(ChatServer.as(user), ch, new long[]{mine.getId()}, "seen");
        Message theirs = sendAs("bob", ch, "mark me");
        // Marking with an arbitrary name returns a marker carrying that same name.
        assertEquals("liked", mark(cb -> ChannelOperator.build(ch)
                .markMessages(new long[]{theirs.getId()}, "liked", cb)).getName());
        // With limit 2 the same query object pages through the three seen markers: bob and carol
        // first, then dave, after which hasNext is false.
        MessageMarkerListQuery query = new MessageMarkerListQuery.Builder(mine.getId()).setName("seen").limit(2).build();
        assertEquals(Arrays.asList("bob", "carol"), users(markers(query)));
        assertTrue(query.hasNext());
        assertEquals(List.of("dave"), users(markers(query)));
        assertFalse(query.hasNext());
    }

    @Test
    public void othersTypingAndEventsReachTheClientButNotItsOwn() throws Exception {
        connect("alice");
        long ch = create("private", "", "bob").getId();
        // heard collects the names of ChannelListener methods the client calls. The
        // declaring-class check drops Object methods such as toString, which the proxy also routes
        // through this handler.
        BlockingQueue<String> heard = new LinkedBlockingQueue<>();
        ChatClient.getClient().addChannelListener("typing", (ChannelListener) Proxy.newProxyInstance(
                ChannelListener.class.getClassLoader(), new Class<?>[]{ChannelListener.class}, (proxy, method, args) -> {
                    if (method.getDeclaringClass() == ChannelListener.class) heard.add(method.getName());
                    return null;
                }));
        BlockingQueue<String> served = new LinkedBlockingQueue<>();
        // Client log lines at Info level are captured in served, so alice's own typing and event
        // calls are checked by the messages they log.
        ChatClient.setSytelinLogLevel(SCTLogLevel.Info, (level, tag, message) -> served.add(message));
        ChannelOperator op = ChannelOperator.build(ch);
        op.startTyping();
        op.sendEvent("mine");
        op.stopTyping();
        // alice's three calls must log in this order, each within five seconds.
        for (String called : Arrays.asList("nstartTyping", "nsendEvent", "nstopTyping"))
            assertEquals(called, served.poll(5, TimeUnit.SECONDS));
        // bob's typing start and event must reach the listener in that order. The final short poll
        // must come back empty, so nothing else was delivered, including alice's own typing and
        // event.
        Messages.startTyping(ChatServer.as("bob"), ch);
        Messages.sendEvent(ChatServer.as("bob"), ch, "poke");
        assertEquals("onMemberStartedTyping", heard.poll(5, TimeUnit.SECONDS));
        assertEquals("onChannelEvent", heard.poll(5, TimeUnit.SECONDS));
        assertEquals(null, heard.poll(100, TimeUnit.MILLISECONDS));
    }

    /**
     * Fetches the channel through a channel request and returns the value the callback placed in
     * result.
     */
    private Channel channel(long ch) {
        Result<Channel> result = new Result<>();
        ChannelOperator.getChannelRequest(ch).execute(into(result));
        return result.get();
    }

    /**
     * Lets each test pass its marking call as a lambda taking the callback, so mark can supply the
     * callback itself.
     */
    interface Mark {
        void run(MessageMarkCallback cb);
    }

    /**
     * Runs one marking call and returns its marker; onError fails the Result, so an error surfaces
     * through it rather than being lost.
     */
    private static MessageListMarker mark(Mark mark) {
        Result<MessageListMarker> result = new Result<>();
        mark.run(new MessageMarkCallback() {
            public void onResult(MessageListMarker marker) {
                result.set(marker);
            }

            public void onError(SytelinException e) {
                result.fail(e);
            }
        });
        return result.get();
    }

    /**
     * Loads only the next page of the reaction query and returns that page.
     */
    private static List<Reaction> reactions(ReactionsListQuery query) {
        Result<List<Reaction>> result = new Result<>();
        query.loadNext(new ReactionsCallback() {
            public void onResult(List<Reaction> reactions) {
                result.set(reactions);
            }

            public void onError(SytelinException e) {
                result.fail(e);
            }
        });
        return result.get();
    }

    /**
     * Loads the next page of markers; calling it again on the same query continues after the
     * previous page, as the paging test relies on.
     */
    private static List<Marker> markers(MessageMarkerListQuery query) {
        Result<List<Marker>> result = new Result<>();
        query.loadNext(new MessageMarkersCallback() {
            public void onResult(List<Marker> markers) {
                result.set(markers);
            }

            public void onError(SytelinException e) {
                result.fail(e);
            }
        });
        return result.get();
    }

    /**
     * Maps markers to user ids, keeping the page order the assertions compare against.
     */
    private static List<String> users(List<Marker> markers) {
        return markers.stream().map(m -> m.getUser().getId()).collect(java.util.stream.Collectors.toList());
    }
}
