/*
 * Exercises the channel operations the connected user makes against ChatServer. It covers creation
 * and roles, the typed operators, get with query parameters, and paging and filtering of the
 * channel, hidden, blocked and archived lists. It also covers partial updates, deletion, per-user
 * state, join and leave, retention, threads, roles in use and unread totals. Each test connects
 * the same user, starts an asynchronous call through a Result adapter from ChannelTestBase or
 * ChatTestBase, blocks on the Result and compares ids or id:role strings. The lists in these tests
 * come back newest first, so expected id lists are written in reverse order of creation.
 */
package com.sytelin.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sytelin.chat.ChatClient;
import com.sytelin.chat.models.channel.ArchivedChannelsQuery;
import com.sytelin.chat.models.channel.BlockedChannelListQuery;
import com.sytelin.chat.models.channel.Channel;
import com.sytelin.chat.models.channel.ChannelListQuery;
import com.sytelin.chat.models.channel.ChannelQueryParam;
import com.sytelin.chat.models.channel.CreateThreadRequest;
import com.sytelin.chat.models.channel.HiddenChannelListQuery;
import com.sytelin.chat.models.channel.UnreadCount;
import com.sytelin.chat.models.member.Member;
import com.sytelin.chat.models.message.Message;
import com.sytelin.chat.models.role.Role;
import com.sytelin.chat.models.SytelinException;
import com.sytelin.chat.models.user.User;
import com.sytelin.chat.operators.ChannelOperator;
import com.sytelin.chat.operators.DirectChannelOperator;
import com.sytelin.chat.operators.PrivateChannelOperator;
import com.sytelin.chat.operators.PublicChannelOperator;
import com.sytelin.chat.sytelin_callbacks.RolesCallback;
import com.sytelin.chat.sytelin_callbacks.UnreadCountCallback;
import com.sytelin.chat.wrapper.ClientWrapper;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubs.sytelin.Channels;
import stubs.sytelin.ChatServer;
import stubs.sytelin.Messages;

public class ChannelsTest extends ChannelTestBase {

    @Before
    public void connectAlice() {
        // Every test runs as this same connected user.
        connect("alice");
    }

    @Test
    public void createMakesTheCreatorOwnerAndKeepsGivenRoles() {
        ChatServer.as("bob");
        // Both other users go through ChatServer.as before being named as members.
        ChatServer.as("carol");
        Result<Channel> created = new Result<>();
        new com.sytelin.chat.models.channel.CreateChannelRequest.Builder("private").withSubject("team")
                .withMembers(Arrays.asList(new Member.Builder("bob").roleName("admin").build(), new Member.Builder("carol").build()))
                .build().execute(into(created));
        Channel c = created.get();
        assertEquals("private", c.getType());
        assertEquals("owner", c.getUserRole());
        // The creator comes first as owner, the given admin role is kept, and the member without a
        // role becomes participant.
        assertEquals(Arrays.asList("alice:owner", "bob:admin", "carol:participant"), memberIds(c.getMembers()));
    }

    @Test
    public void typedOperatorsCreateChannelsOfTheirType() {
        ChatServer.as("bob");
        Result<Channel> pub = new Result<>(), priv = new Result<>(), direct = new Result<>();
        PublicChannelOperator.createChannelRequest().withSubject("news").execute(into(pub));
        PrivateChannelOperator.createChannelRequest().withSubject("club").execute(into(priv));
        // A direct channel is created from the other User alone; it ends up with the creator as
        // owner and that user as participant.
        DirectChannelOperator.createChannelRequest(new User("bob")).execute(into(direct));
        assertEquals("public", pub.get().getType());
        assertEquals("private", priv.get().getType());
        assertEquals("direct", direct.get().getType());
        assertEquals(Arrays.asList("alice:owner", "bob:participant"), memberIds(direct.get().getMembers()));
    }

    @Test
    public void getChannelHonoursTheQueryParam() {
        Channel mine = create("private", "mine", "bob", "carol");
        Result<Channel> got = new Result<>();
        // withMemberCount(2) caps the members returned: three members exist and two come back, yet
        // getMemberCount still reports 3.
        ChannelOperator.getChannelRequest(mine.getId(), new ChannelQueryParam.ChannelQueryParamBuilder().withMemberCount(2).build())
                .execute(into(got));
        assertEquals(Arrays.asList("alice:owner", "bob:participant"), memberIds(got.get().getMembers()));
        assertEquals(3, got.get().getMemberCount());
    }

    /**
     * Loads one page; the query keeps its position, so repeated calls on the same query walk
     * through the pages.
     */
    private List<Channel> load(ChannelListQuery query) {
        Result<List<Channel>> page = new Result<>();
        query.loadNext(intoList(page));
        return page.get();
    }

    @Test
    public void channelListOffersTheLastPage() {
        long[] id = new long[5];
        for (int i = 0; i < 5; i++) id[i] = create("private", "c" + i).getId();
        // Five channels, two per page, newest created first: the pages hold ids 4 and 3, then 2
        // and 1, then 0, after which hasNext is false and the total reads 5.
        ChannelListQuery query = new ChannelListQuery.Builder().limit(2)
                .order(ChannelListQuery.ChannelListOrder.ListQueryChannelOrderCreatedAt).build();
        assertEquals(Arrays.asList(id[4], id[3]), ids(load(query)));
        assertEquals(Arrays.asList(id[2], id[1]), ids(load(query)));
        assertTrue(query.hasNext());
        assertEquals(Collections.singletonList(id[0]), ids(load(query)));
        assertFalse(query.hasNext());
        assertEquals(5, query.getTotalChannelsCount());
    }

    @Test
    public void channelListFiltersByTypeAndSearchAndLeavesOutArchived() {
        long alpha = create("public", "Alpha team").getId();
        long beta = create("private", "beta").getId();
        long archived = create("public", "alpine").getId();
        Result<Channel> a = new Result<>();
        // Only the channel argument of the archive callback is used; waiting on it makes sure the
        // archive is done before listing.
        ClientWrapper.archiveChannel(archived, (c, s) -> a.set(c));
        a.get();

        // The default list leaves out the archived channel and puts the newer of the other two
        // first.
        assertEquals(Arrays.asList(beta, alpha),
                ids(load(new ChannelListQuery.Builder().build())));
        // The search ignores case: "ALP" matches "Alpha team", and "alpine" would match too but is
        // archived.
        assertEquals(Collections.singletonList(alpha), ids(load(new ChannelListQuery.Builder().query("ALP").build())));
        assertEquals(Collections.singletonList(beta),
                ids(load(new ChannelListQuery.Builder().withTypes(Collections.singletonList("private")).build())));

        Result<List<Channel>> archivedList = new Result<>();
        // The archived list answers with an array, which is turned into a list for ids.
        ClientWrapper.getArchivedChannels(new ArchivedChannelsQuery.Builder().build(), (cs, p, s) -> archivedList.set(Arrays.asList(cs)));
        assertEquals(Collections.singletonList(archived), ids(archivedList.get()));
        Result<Channel> unarchived = new Result<>();
        ClientWrapper.unarchiveChannel(archived, (c, s) -> unarchived.set(c));
        assertFalse(unarchived.get().isArchived());
        // Once unarchived, the channel is listed again, and first, because it was created last.
        assertEquals(Arrays.asList(archived, beta, alpha), ids(load(new ChannelListQuery.Builder().build())));
    }

    @Test
    public void hiddenAndBlockedListsPageWithoutOverlap() {
        long[] id = new long[3];
        for (int i = 0; i < 3; i++) {
            id[i] = create("private", "c" + i).getId();
            Result<Channel> hidden = new Result<>();
            Result<List<Channel>> blocked = new Result<>();
            // Hide and block are started together, and both are awaited before the next channel is
            // made.
            ChannelOperator.build(id[i]).hide(into(hidden));
            ChannelOperator.build(id[i]).block(intoList(blocked));
            hidden.get();
            blocked.get();
        }
        HiddenChannelListQuery hiddenQuery = new HiddenChannelListQuery.Builder().limit(2).build();
        Result<List<Channel>> first = new Result<>(), second = new Result<>();
        hiddenQuery.loadNext(intoList(first));
        // Hidden list, two per page: ids 2 and 1, then 0, then nothing more.
        assertEquals(Arrays.asList(id[2], id[1]), ids(first.get()));
        hiddenQuery.loadNext(intoList(second));
        assertEquals(Collections.singletonList(id[0]), ids(second.get()));
        assertFalse(hiddenQuery.hasNext());

        BlockedChannelListQuery blockedQuery = new BlockedChannelListQuery.Builder().limit(2).build();
        Result<List<Channel>> b1 = new Result<>(), b2 = new Result<>();
        blockedQuery.loadNext(intoList(b1));
        assertEquals(Arrays.asList(id[2], id[1]), ids(b1.get()));
        assertTrue(blockedQuery.hasNext());
        blockedQuery.loadNext(intoList(b2));
        assertEquals(Collections.singletonList(id[0]), ids(b2.get()));
        assertFalse(blockedQuery.hasNext());
        Result<List<Channel>> unblocked = new Result<>(), left = new Result<>();
        // Unblocking the oldest channel leaves the newer two in a fresh blocked query.
        ChannelOperator.build(id[0]).unBlock(intoList(unblocked));
        unblocked.get();
        new BlockedChannelListQuery.Builder().build().loadNext(intoList(left));
        assertEquals(Arrays.asList(id[2], id[1]), ids(left.get()));
    }

    @Test
    public void updateChangesOnlyGivenFields() {
        Channel c = create("public", "old");
        Result<Channel> updated = new Result<>(), typed = new Result<>();
        // Empty strings and null are passed for the other arguments; only the subject is checked,
        // and it reads "new".
        ChannelOperator.build(c.getId()).updateChannel("", "new", null, "", into(updated));
        assertEquals("new", updated.get().getSubject());
        // Only the first argument is non-empty; it becomes the URI, and the subject set by the
        // previous update survives the empty arguments.
        PublicChannelOperator.build(c.getId()).update("chat://news", "", "", "", "", into(typed));
        assertEquals("chat://news", typed.get().getUri());
        assertEquals("new", typed.get().getSubject());
        Result<Channel> direct = new Result<>();
        long directId = create("direct", "", "bob").getId();
        // A direct channel's update takes metadata and a label; only the metadata is checked.
        DirectChannelOperator.build(directId).updateChannel("{\"pinned\":true}", "label", into(direct));
        assertEquals("{\"pinned\":true}", direct.get().getMetadata());
        Result<Channel> priv = new Result<>();
        // The private operator's update sets subject and metadata in one call.
        PrivateChannelOperator.build(create("private", "s").getId()).updateChannel("club", "{\"k\":1}", "", "", into(priv));
        assertEquals(Arrays.asList("club", "{\"k\":1}"), Arrays.asList(priv.get().getSubject(), priv.get().getMetadata()));
    }

    @Test
    public void deleteRemovesTheChannel() {
        Result<Boolean> deleted = new Result<>();
        long mine = create("private", "mine").getId();
        // Deletion reports a Boolean; afterwards getChannel fails with NOT_FOUND.
        ChannelOperator.build(mine).delete(action(deleted));
        assertTrue(deleted.get());
        Result<Channel> gone = new Result<>();
        ChatClient.getClient().getChannel(mine, into(gone));
        assertEquals(ChatServer.NOT_FOUND, code(gone.error()));
    }

    @Test
    public void deleteAllMessagesForMeClearsForMeAndForEveryoneNeedsAManager() throws Exception {
        // Another user creates the channel and adds the connected user without a role, so that
        // user is a plain participant and not a manager.
        long theirs = Channels.createChannel(ChatServer.as("bob"), "private", "", "", "", "",
                new Member[]{new Member.Builder("alice").build()}).getId();
        Result<Boolean> forMe = new Result<>(), forAll = new Result<>();
        // false clears the messages for this user only, which shows as a positive
        // messagesClearedAt.
        ChannelOperator.build(theirs).deleteAllChannelMessages(false, action(forMe));
        assertTrue(forMe.get());
        Result<Channel> got = new Result<>();
        ChatClient.getClient().getChannel(theirs, into(got));
        assertTrue(got.get().getMessagesClearedAt() > 0);
        // true would clear them for everyone, and it is refused with NOT_ALLOWED for a plain
        // member.
        ChannelOperator.build(theirs).deleteAllChannelMessages(true, action(forAll));
        assertEquals(ChatServer.NOT_ALLOWED, code(forAll.error()));
    }

    @Test
    public void perUserStateShowsInTheChannel() {
        long id = create("private", "s").getId();
        assertTrue(step(id, (op, r) -> op.hide(into(r))).isHidden());
        assertFalse(step(id, (op, r) -> op.unHide(into(r))).isHidden());
        // Taken before muting, so a 60,000 ms mute must give a mutedTill of at least before plus
        // 60,000.
        long before = System.currentTimeMillis();
        Channel muted = step(id, (op, r) -> op.mute(60_000L, into(r)));
        assertTrue(muted.isMuted());
        assertTrue(muted.getMutedTill() >= before + 60_000);
        // Muting without a duration keeps the channel muted with mutedTill at 0.
        Channel forever = step(id, (op, r) -> op.mute(into(r)));
        assertTrue(forever.isMuted());
        assertEquals(0, forever.getMutedTill());
        assertFalse(step(id, (op, r) -> op.unMute(into(r))).isMuted());
        // pinnedAt is a time at or after before; unpin sets it back to 0.
        assertTrue(step(id, (op, r) -> op.pin(into(r))).getPinnedAt() >= before);
        assertEquals(0, step(id, (op, r) -> op.unpin(into(r))).getPinnedAt());
        assertTrue(step(id, (op, r) -> op.markUsUnread(into(r))).isUnread());
        assertFalse(step(id, (op, r) -> op.markUsRead(into(r))).isUnread());
    }

    @Test
    public void joinAPublicChannelThenLeaveTakesMeOut() throws Exception {
        // A public channel from another user with no members, which the connected user then joins
        // as participant.
        long pub = Channels.createChannel(ChatServer.as("bob"), "public", "", "", "", "", new Member[0]).getId();
        Result<Channel> joined = new Result<>();
        ChannelOperator.build(pub).join(into(joined));
        assertEquals("participant", joined.get().getUserRole());

        Result<Boolean> left = new Result<>();
        ChannelOperator.build(pub).leave(action(left));
        assertTrue(left.get());
        // Having left, the connected user has no channels in a fresh list query.
        assertTrue(load(new ChannelListQuery.Builder().build()).isEmpty());
    }

    @Test
    public void retentionPeriodIsStoredAndAThreadHangsOffItsChannel() throws Exception {
        long id = create("private", "s", "bob").getId();
        // The retention period of 3600 is read back from the channel that the call returns.
        assertEquals(3600, step(id, (op, r) -> op.setMessageRetentionPeriod(3600, into(r))).getMessageRetentionPeriod());
        long messageId = Messages.sendMessage(ChatServer.as("bob"), id, new Message.MessageBuilder(id).setBody("topic").build()).getId();
        Result<Channel> created = new Result<>();
        // The thread is built from a message id and its channel id; it records that channel as
        // parent and has the same members.
        new CreateThreadRequest(messageId, id).execute(into(created));
        assertEquals(id, created.get().getParentChannelId());
        assertEquals(Arrays.asList("alice:owner", "bob:participant"), memberIds(created.get().getMembers()));
    }

    @Test
    public void rolesInUseAndTotalUnreads() {
        long id = create("private", "s", "bob").getId();
        step(id, (op, r) -> op.changeMemberRole(new Member.Builder("bob").roleName("moderator").build(), into(r)));
        step(id, (op, r) -> op.markUsUnread(into(r)));
        Result<List<Role>> roles = new Result<>();
        ChatClient.getClient().getRoles(new RolesCallback() {
            public void onResult(List<Role> list) { roles.set(list); }
            public void onError(SytelinException e) { roles.fail(e); }
        });
        // Four roles are in use, with moderator at index 3 after the member's role change.
        assertEquals("moderator", roles.get().get(3).getName());
        assertEquals(4, roles.get().size());
        Result<UnreadCount> unreads = new Result<>();
        ChatClient.getClient().getTotalUnreads(new UnreadCountCallback() {
            public void onResult(UnreadCount count) { unreads.set(count); }
            public void onError(SytelinException e) { unreads.fail(e); }
        });
        // Marking the channel unread counts one unread channel, and since no messages were sent
        // the message count is 0.
        assertEquals(1, unreads.get().getTotalUnreadChannelCount());
        assertEquals(0, unreads.get().getTotalUnreadMessagesCount());
    }
}
