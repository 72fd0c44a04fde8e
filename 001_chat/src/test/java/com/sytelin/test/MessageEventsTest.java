/*
 * Checks that other users' actions arrive as listener callbacks on alice's client, whether made
 * through the stub server as bob or from another device of alice. Before each test alice connects,
 * opens a private channel with bob and starts a ChannelEventsTest.Heard recorder. Each test then
 * triggers an action and reads the next callback of the expected name from heard; the returned
 * array holds that callback's arguments in order. The tests depend on the callback sequence: a
 * message from bob is followed by an unread totals update, which fromBob consumes so later reads
 * start after it.
 */
package com.sytelin.test;

import static org.junit.Assert.assertEquals;

import com.sytelin.chat.ChatClient;
import com.sytelin.chat.models.channel.Channel;
import com.sytelin.chat.models.member.Member;
import com.sytelin.chat.models.message.Message;
import com.sytelin.chat.models.message.MessageListMarker;
import com.sytelin.chat.models.message.MessageState;
import com.sytelin.chat.models.message.Reaction;
import com.sytelin.chat.models.user.User;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;

import stubs.sytelin.ChatServer;
import stubs.sytelin.Channels;
import stubs.sytelin.Messages;

/** Others' messages, actions and receipts reach the MessageListener and ChannelListener. */
public class MessageEventsTest extends MessagingTestBase {

    /**
     * Set up anew before every test, as is ch, the id of the private channel with bob.
     */
    private ChannelEventsTest.Heard heard;
    private long ch;

    @Before
    public void connectAliceWithBob() {
        connect("alice");
        ch = create("private", "", "bob").getId();
        heard = ChannelEventsTest.Heard.listen();
    }

    /** bob's message, heard by the client along with the unread totals it brings. */
    private Message fromBob(String body) throws Exception {
        Message sent = sendAs("bob", ch, body);
        Object[] got = heard.next("onMessage");
        assertEquals(ch, ((Channel) got[0]).getId());
        assertEquals(body, ((Message) got[1]).getBody());
        // Consumes the totals update that follows each message, so the next expected callback is
        // read after it.
        heard.next("onTotalUnreadCountUpdated");
        return sent;
    }

    @Test
    public void othersMessagesEditsDeletesReactionsAndDirectMessages() throws Exception {
        Message theirs = sendAs("bob", ch, "hi");
        assertEquals("hi", ((Message) heard.next("onMessage")[1]).getBody());
        // The totals callback carries the channel, with one new message, and two counts that are
        // both 1 after bob's single message.
        Object[] totals = heard.next("onTotalUnreadCountUpdated");
        assertEquals(1, ((Channel) totals[0]).getNewMessageCount());
        assertEquals(Arrays.asList(1L, 1L), Arrays.asList(totals[1], totals[2]));

        // The edit is made on bob's copy of the message and sent through the stub as bob.
        theirs.setBody("edited");
        Messages.editMessage(ChatServer.as("bob"), theirs);
        assertEquals("edited", ((Message) heard.next("onMessageEdited")[0]).getBody());
        Messages.deleteMessage(ChatServer.as("bob"), theirs.getId(), false, false);
        assertEquals(MessageState.Deleted, ((Message) heard.next("onMessageDeleted")[0]).getState());

        Message mine = send(ch, "mine");
        // bob's reaction on alice's own message arrives with the message first and the reaction
        // second.
        Messages.addReaction(ChatServer.as("bob"), ch, mine.getId(), "like", 1, "", false);
        Object[] added = heard.next("onReactionAdded");
        assertEquals(mine.getId(), ((Message) added[0]).getId());
        assertEquals("like", ((Reaction) added[1]).getKey());
        Messages.deleteReaction(ChatServer.as("bob"), ch, mine.getId(), "like");
        assertEquals("like", ((Reaction) heard.next("onReactionDeleted")[1]).getKey());

        // A direct message uses channel id 0 and arrives through onDirectMessage.
        Messages.sendDirectMessage(ChatServer.as("bob"), "alice", text(0, "psst"));
        assertEquals("psst", ((Message) heard.next("onDirectMessage")[0]).getBody());
    }

    @Test
    public void othersMarkersOnMyMessagesAreReceipts() throws Exception {
        long mine = send(ch, "mine").getId();
        // bob's markers on alice's message map to callbacks by marker name. received arrives as a
        // delivery receipt with bob as the user and displayed as a read receipt. Any other name,
        // such as liked, arrives as a generic marker with the marker at argument 2.
        Messages.markMessages(ChatServer.as("bob"), ch, new long[]{mine}, "received");
        Object[] received = heard.next("onDeliveryReceiptReceived");
        assertEquals(mine, ((Channel) received[0]).getLastReceivedMessageId());
        assertEquals("bob", ((User) received[1]).getId());
        Messages.markMessages(ChatServer.as("bob"), ch, new long[]{mine}, "displayed");
        assertEquals(mine, ((Channel) heard.next("onReadReceiptReceived")[0]).getLastDisplayedMessageId());
        Messages.markMessages(ChatServer.as("bob"), ch, new long[]{mine}, "liked");
        assertEquals("liked", ((MessageListMarker) heard.next("onMarkerReceived")[2]).getName());
    }

    @Test
    public void incomingMessageIsMarkedReceivedWhenAutoDeliveredIsOn() throws Exception {
        // The auto-delivered flag is set client-wide, so the finally block turns it off again for
        // later tests.
        ChatClient.setEnableAutoSendMessageStatusDelivered(true);
        try {
            long theirs = fromBob("hi").getId();
            // The mark is queued before the read below, on the same executor.
            Result<Channel> read = new Result<>();
            ChatClient.getClient().getChannel(ch, into(read));
            assertEquals(theirs, read.get().getLastReceivedMessageId());
        } finally {
            ChatClient.setEnableAutoSendMessageStatusDelivered(false);
        }
    }

    @Test
    public void othersTypingStopsAndThreadsReachTheChannelListener() throws Exception {
        long theirs = fromBob("hi").getId();
        Messages.startTyping(ChatServer.as("bob"), ch);
        // The start callback must be read first so the stop callback is the next one checked.
        heard.next("onMemberStartedTyping");
        Messages.stopTyping(ChatServer.as("bob"), ch);
        Object[] stopped = heard.next("onMemberStoppedTyping");
        assertEquals(ch, ((Channel) stopped[0]).getId());
        assertEquals("bob", ((Member) stopped[1]).getId());

        // A thread bob opens on his message is heard with its parent set to the channel.
        Channel thread = Channels.createThread(ChatServer.as("bob"), ch, theirs);
        Channel heardThread = heard.channel("onThreadCreated");
        assertEquals(thread.getId(), heardThread.getId());
        assertEquals(ch, heardThread.getParentChannelId());
    }

    @Test
    public void readMarkFromAnotherDeviceIsStored() throws Exception {
        long theirs = fromBob("hi").getId();
        // A read mark from alice's other device sets the last displayed id to bob's message and
        // zeroes both unread counts.
        Channels.markChannelAsRead(ChatServer.otherDevice(), ch);
        assertEquals(theirs, heard.channel("onMarkedUsRead").getLastDisplayedMessageId());
        Object[] totals = heard.next("onTotalUnreadCountUpdated");
        assertEquals(Arrays.asList(0L, 0L), Arrays.asList(totals[1], totals[2]));
        // The pin event merges into the stored channel, which must hold the mark.
        Channels.pinChannel(ChatServer.otherDevice(), ch);
        assertEquals(theirs, heard.channel("onChannelPinned").getLastDisplayedMessageId());
    }
}
