/*
 * Checks that changes made by other users, or by the connected user on a second device, come back
 * as listener events with the expected arguments. Before each test the connected user registers
 * Heard, one dynamic proxy acting as both ChannelListener and MessageListener, which queues every
 * call as its method name followed by its arguments. Each test then makes the change through the
 * Channels helpers and takes the queue strictly in order with next or channel, so an extra or
 * reordered event fails the name check. Events a test does not inspect, such as unread totals, are
 * still taken, both to assert that they arrive and to keep later names in step.
 */
package com.sytelin.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sytelin.chat.ChatClient;
import com.sytelin.chat.models.channel.Channel;
import com.sytelin.chat.models.member.Member;
import com.sytelin.chat.sytelin_listeners.ChannelListener;
import com.sytelin.chat.sytelin_listeners.MessageListener;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.sytelin.ChatServer;
import stubs.sytelin.Channels;

/** Others' changes, and the same user's on another device, reach the ChannelListener. */
public class ChannelEventsTest extends ChannelTestBase {

    /** Records every ChannelListener and MessageListener call as {name, args...}, in order. */
    static final class Heard implements InvocationHandler {
        /**
         * Blocking and thread-safe, so listener calls can be added from another thread while next
         * waits on the queue.
         */
        private final BlockingQueue<Object[]> calls = new LinkedBlockingQueue<>();

        static Heard listen() {
            Heard heard = new Heard();
            // One proxy for both interfaces puts channel and message events into a single queue,
            // in the order they arrive.
            Object listener = Proxy.newProxyInstance(ChannelListener.class.getClassLoader(),
                    new Class<?>[]{ChannelListener.class, MessageListener.class}, heard);
            ChatClient.getClient().addChannelListener("heard", (ChannelListener) listener);
            ChatClient.getClient().addMessageListener("heard", (MessageListener) listener);
            return heard;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            // Object methods are answered here and never recorded: equals compares identity,
            // hashCode is the identity hash and toString returns "Heard".
            if (method.getDeclaringClass() == Object.class)
                return method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("hashCode") ? (Object) System.identityHashCode(proxy) : "Heard";
            // Slot 0 holds the method name and the rest hold the arguments; a call with no
            // arguments passes null args and records only the name. For example
            // onChannelDeleted(id) is stored as {"onChannelDeleted", id}.
            Object[] call = new Object[1 + (args == null ? 0 : args.length)];
            call[0] = method.getName();
            if (args != null) System.arraycopy(args, 0, call, 1, args.length);
            calls.add(call);
            return null;
        }

        /** The next call, which must be to the named callback: its arguments. */
        Object[] next(String name) {
            try {
                // Waits up to 5 seconds for the next call; poll returns null on timeout.
                Object[] call = calls.poll(5, TimeUnit.SECONDS);
                if (call == null) throw new AssertionError("no " + name + " within 5 s");
                // The name must match, so an unexpected event in between fails here instead of
                // being skipped.
                assertEquals(name, call[0]);
                // Drops the name, so index 0 of the returned array is the first argument.
                return Arrays.copyOfRange(call, 1, call.length);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }

        /** The channel the next call, to the named callback, passes first. */
        Channel channel(String name) {
            // Only for callbacks whose first argument is a Channel; anything else fails the cast.
            return (Channel) next(name)[0];
        }
    }

    @SuppressWarnings("unchecked")
    static List<String> memberList(Object members) {
        // Unchecked cast of a recorded argument to a member list, which memberIds then formats.
        return memberIds((List<Member>) members);
    }

    /**
     * Wraps one member in an array for the Channels helpers; a null role leaves the role unset,
     * and in these tests such a member comes back as participant.
     */
    static Member[] member(String id, String role) {
        return new Member[]{new Member.Builder(id).roleName(role).build()};
    }

    private Heard heard;

    @Before
    public void connectAliceAndListen() {
        connect("alice");
        ChatServer.as("carol");
        // The listener goes on last, after connecting and after the third user's ChatServer.as
        // call.
        heard = Heard.listen();
    }

    @Test
    public void othersCreateUpdateAndDeleteChannels() throws Exception {
        // Another user creates a private channel that names the connected user without a role; the
        // event's channel shows that user as participant.
        long id = Channels.createChannel(ChatServer.as("bob"), "private", "", "team", "", "", member("alice", null)).getId();
        Channel created = heard.channel("onChannelCreated");
        assertEquals(id, created.getId());
        assertEquals("participant", created.getUserRole());

        // Only the subject is given, and only the subject is checked in the update event.
        Channels.updateChannel(ChatServer.as("bob"), id, null, "renamed", null, null);
        assertEquals("renamed", heard.channel("onChannelUpdated").getSubject());

        Channels.deleteChannel(ChatServer.as("bob"), id);
        // onChannelDeleted passes the channel id, not a Channel.
        assertEquals(id, heard.next("onChannelDeleted")[0]);
    }

    @Test
    public void joinAndLeaveUpdateTheStoredMembers() throws Exception {
        long id = create("public", "open").getId();
        Channels.joinChannel(ChatServer.as("carol"), id);
        // joined[0] is the stored channel and joined[1] is the list of members who joined.
        Object[] joined = heard.next("onChannelJoined");
        assertEquals(Collections.singletonList("carol:participant"), memberList(joined[1]));
        // The stored channel handed on now lists the new member.
        assertEquals(Arrays.asList("alice:owner", "carol:participant"), memberIds(((Channel) joined[0]).getMembers()));

        Channels.leaveChannel(ChatServer.as("carol"), id);
        Object[] left = heard.next("onChannelLeft");
        // After the leave, the stored channel handed on with onChannelLeft holds its owner alone.
        assertEquals(Collections.singletonList("carol:participant"), memberList(left[1]));
        assertEquals(Collections.singletonList("alice:owner"), memberIds(((Channel) left[0]).getMembers()));
    }

    @Test
    public void othersAddKickBlockAndUnblockMembers() throws Exception {
        long id = Channels.createChannel(ChatServer.as("bob"), "private", "", "", "", "", member("alice", null)).getId();
        // The create event has to be taken first, or next("onMembersAdded") would meet
        // onChannelCreated and fail.
        heard.next("onChannelCreated");
        String[] carol = {"carol"};
        Channels.addMembers(ChatServer.as("bob"), id, member("carol", null), true);
        assertEquals(Collections.singletonList("carol:participant"), memberList(heard.next("onMembersAdded")[1]));
        Channels.kickMembers(ChatServer.as("bob"), id, carol);
        assertEquals(Collections.singletonList("carol:participant"), memberList(heard.next("onMembersKicked")[1]));
        Channels.blockMembers(ChatServer.as("bob"), id, carol);
        // Block and unblock events are checked only for the channel they carry.
        assertEquals(id, heard.channel("onMembersBlocked").getId());
        Channels.unblockMembers(ChatServer.as("bob"), id, carol);
        assertEquals(id, heard.channel("onMembersUnblocked").getId());
    }

    @Test
    public void othersChangeRolesAndOwner() throws Exception {
        long id = Channels.createChannel(ChatServer.as("bob"), "private", "", "", "", "", member("alice", null)).getId();
        heard.next("onChannelCreated");
        Channels.addMembers(ChatServer.as("bob"), id, member("carol", null), true);
        heard.next("onMembersAdded");

        // Members given to changeRoles carry their new role; the event lists the changed member
        // with admin.
        Channels.changeRoles(ChatServer.as("bob"), id, member("carol", "admin"));
        Object[] roles = heard.next("onChangedMembersRole");
        assertEquals(Collections.singletonList("carol:admin"), memberList(roles[1]));
        // The members-added event had put carol into the stored channel.
        assertEquals(Arrays.asList("bob:owner", "alice:participant", "carol:admin"),
                memberIds(((Channel) roles[0]).getMembers()));

        Channels.changeOwner(ChatServer.as("bob"), id, "alice");
        Object[] owner = heard.next("onOwnerChanged");
        // Old owner, then new owner.
        assertEquals("bob", ((Member) owner[1]).getId());
        assertEquals("alice", ((Member) owner[2]).getId());
        // The connected user, now owner, sees owner as its own role in the channel the event
        // carries.
        assertEquals("owner", ((Channel) owner[0]).getUserRole());
    }

    @Test
    public void otherDeviceHidesMutesAndPins() throws Exception {
        long id = create("private", "s").getId();
        // Changes made on another device of the same user come back as events too, carrying the
        // per-user state just set.
        ChatServer.Actor device = ChatServer.otherDevice();
        Channels.hideChannel(device, id);
        assertTrue(heard.channel("onChannelHidden").isHidden());
        Channels.unhideChannel(device, id);
        assertFalse(heard.channel("onChannelUnHidden").isHidden());
        Channels.muteChannel(device, id, 0);
        assertTrue(heard.channel("onChannelMuted").isMuted());
        Channels.unmuteChannel(device, id);
        assertFalse(heard.channel("onChannelUnMuted").isMuted());
        Channels.pinChannel(device, id);
        // Pinning sets a positive pinnedAt and unpinning puts it back to 0.
        assertTrue(heard.channel("onChannelPinned").getPinnedAt() > 0);
        Channels.unpinChannel(device, id);
        assertEquals(0, heard.channel("onChannelUnPinned").getPinnedAt());
    }

    @Test
    public void otherDeviceMarksBlocksAndClearsWithUnreadTotals() throws Exception {
        long id = create("private", "s").getId();
        ChatServer.Actor device = ChatServer.otherDevice();
        Channels.markChannelAsUnread(device, id);
        assertTrue(heard.channel("onMarkedUsUnread").isUnread());
        // A change of read state is followed by a totals event, whose arguments are the channel
        // and then two counts.
        Object[] totals = heard.next("onTotalUnreadCountUpdated");
        assertTrue(((Channel) totals[0]).isUnread());
        // Arrays.asList(1L, 0L) holds Longs, so the counts must be boxed Longs to compare equal;
        // an Integer 1 would not equal a Long 1.
        assertEquals(Arrays.asList(1L, 0L), Arrays.asList(totals[1], totals[2]));

        Channels.markChannelAsRead(device, id);
        assertFalse(heard.channel("onMarkedUsRead").isUnread());
        // copyOfRange(..., 1, 3) keeps only the two counts, both 0 once the channel is read again.
        assertEquals(Arrays.asList(0L, 0L), Arrays.asList(Arrays.copyOfRange(heard.next("onTotalUnreadCountUpdated"), 1, 3)));

        // The boolean picks block (true) or unblock (false); each is followed by a totals event
        // that is taken before the next step.
        Channels.blockChannels(device, new long[]{id}, true);
        assertEquals(id, heard.next("onChannelBlocked")[0]);
        heard.next("onTotalUnreadCountUpdated");
        Channels.blockChannels(device, new long[]{id}, false);
        assertEquals(id, heard.next("onChannelUnBlocked")[0]);
        heard.next("onTotalUnreadCountUpdated");

        // false deletes the messages for this user only, which leaves the channel with no last
        // message.
        Channels.deleteAllMessages(device, false, id);
        assertNull(heard.channel("onDeleteAllMessagesForMe").getLastMessage());
        heard.next("onTotalUnreadCountUpdated");
    }

    @Test
    public void otherDeletesAllMessagesForEveryone() throws Exception {
        long id = Channels.createChannel(ChatServer.as("bob"), "private", "", "", "", "", member("alice", null)).getId();
        heard.next("onChannelCreated");
        // true deletes for everyone; here the channel's creator does it, and the connected user
        // hears it, followed by a totals event.
        Channels.deleteAllMessages(ChatServer.as("bob"), true, id);
        assertEquals(id, heard.channel("onDeleteAllMessagesForEveryone").getId());
        heard.next("onTotalUnreadCountUpdated");
    }
}
