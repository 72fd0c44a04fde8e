/*
 * Checks channel membership operations as alice: adding and kicking members, permission refusals,
 * blocking and unblocking, role and owner changes, and paging of member and blocked-member lists.
 * Members are compared as strings in the form id:role, so order and role are checked together.
 * Most changes go through step, which runs a lambda given an operator and a Result and yields the
 * resulting channel. Channels are created through the Channels stub by bob to test refusals.
 */
package com.sytelin.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sytelin.chat.models.channel.Channel;
import com.sytelin.chat.models.member.BlockedMemberListQuery;
import com.sytelin.chat.models.member.Member;
import com.sytelin.chat.models.member.MemberListQuery;
import com.sytelin.chat.operators.ChannelOperator;
import com.sytelin.chat.operators.GroupChannelOperator;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import stubs.sytelin.ChatServer;
import stubs.sytelin.Channels;

public class MembersTest extends ChannelTestBase {

    /**
     * Every test acts as alice, so she connects before each one.
     */
    @Before
    public void connectAlice() {
        connect("alice");
    }

    /**
     * Loads one page of the query and returns it as id:role strings; repeated calls on the same
     * query move on to following pages.
     */
    private static List<String> members(MemberListQuery query) {
        Result<List<Member>> page = new Result<>();
        query.loadNext(intoMembers(page));
        return memberIds(page.get());
    }

    @Test
    public void addAndKickMembers() {
        long id = create("private", "s").getId();
        // Touches bob on the stub server before he is added; the returned handle is not used.
        ChatServer.as("bob");
        // The add response lists only the changed member, bob as participant, while the full list
        // query also shows alice as owner.
        Channel added = step(id, (op, r) -> op.addMember(new Member.Builder("bob").build(), into(r)));
        assertEquals(Collections.singletonList("bob:participant"), memberIds(added.getMembers()));
        assertEquals(Arrays.asList("alice:owner", "bob:participant"), members(new MemberListQuery.Builder(id).build()));

        // After kicking bob, the count and the list fall back to alice alone.
        Channel kicked = step(id, (op, r) -> op.kickMember("bob", into(r)));
        assertEquals(1, kicked.getMemberCount());
        assertEquals(Collections.singletonList("alice:owner"), members(new MemberListQuery.Builder(id).build()));
    }

    @Test
    public void memberManagementNeedsAManagerAndMembership() throws Exception {
        ChatServer.as("carol");
        // bob's channel holds alice and carol as plain members, so alice's attempt to kick carol
        // is refused with NOT_ALLOWED.
        long theirs = Channels.createChannel(ChatServer.as("bob"), "private", "", "", "", "",
                new Member[]{new Member.Builder("alice").build(), new Member.Builder("carol").build()}).getId();
        Result<Channel> kick = new Result<>();
        ChannelOperator.build(theirs).kickMember("carol", into(kick));
        assertEquals(ChatServer.NOT_ALLOWED, code(kick.error()));

        // This channel of bob's does not include alice, so her add is refused with NOT_MEMBER.
        long closed = Channels.createChannel(ChatServer.as("bob"), "private", "", "", "", "", new Member[0]).getId();
        Result<Channel> add = new Result<>();
        ChannelOperator.build(closed).addMember(new Member.Builder("carol").build(), into(add));
        assertEquals(ChatServer.NOT_MEMBER, code(add.error()));
    }

    @Test
    public void blockedMembersAreListedApartUntilUnblocked() throws Exception {
        Channel c = create("public", "s", "bob", "carol", "dave");
        long id = c.getId();
        // Blocking all three others removes them from the member list, leaving alice as owner.
        step(id, (op, r) -> op.blockMembers(Arrays.asList("bob", "carol", "dave"), into(r)));
        assertEquals(Collections.singletonList("alice:owner"), members(new MemberListQuery.Builder(id).build()));
        Result<List<Member>> blocked = new Result<>(), left = new Result<>(), refused = new Result<>();
        // The blocked list comes back as bob, carol, dave through both GroupChannelOperator and
        // ChannelOperator.
        GroupChannelOperator.build(id).getBlockedMembers(c, intoMembers(blocked));
        assertEquals(Arrays.asList("bob", "carol", "dave"), blocked.get().stream().map(Member::getId).collect(Collectors.toList()));
        // Unblocking bob removes only him from the blocked list.
        step(id, (op, r) -> op.unBlockMember("bob", into(r)));
        ChannelOperator.build(id).getBlockedMembers(c, intoMembers(left));
        assertEquals(Arrays.asList("carol", "dave"), left.get().stream().map(Member::getId).collect(Collectors.toList()));
        // A channel alice is not in refuses her blocked-member request with NOT_MEMBER.
        Channel theirs = Channels.createChannel(ChatServer.as("bob"), "private", "", "", "", "", new Member[0]);
        ChannelOperator.build(theirs.getId()).getBlockedMembers(theirs, intoMembers(refused));
        assertEquals(ChatServer.NOT_MEMBER, code(refused.error()));
    }

    @Test
    public void changeRolesAndOwner() {
        long id = create("private", "s", "bob", "carol").getId();
        // The role change response lists only carol, now admin.
        Channel roles = step(id, (op, r) -> op.changeMemberRole(new Member.Builder("carol").roleName("admin").build(), into(r)));
        assertEquals(Collections.singletonList("carol:admin"), memberIds(roles.getMembers()));
        // Handing ownership to bob lists him as owner and demotes alice to admin, which is also
        // her own role on the returned channel.
        Channel owner = step(id, (op, r) -> op.changeOwner("bob", into(r)));
        assertEquals(Arrays.asList("bob:owner", "alice:admin"), memberIds(owner.getMembers()));
        assertEquals("admin", owner.getUserRole());
        // The privileged list leaves out the participant and, in descending order, gives carol,
        // bob, alice, the reverse of alice, bob, carol.
        MemberListQuery privileged = new MemberListQuery.Builder(id)
                .type(MemberListQuery.MemberListQueryType.MemberListQueryTypePrivileged)
                .orderType(MemberListQuery.QueryOrderType.ListQueryOrderDescending).build();
        assertEquals(Arrays.asList("carol:admin", "bob:owner", "alice:admin"), members(privileged));
    }

    @Test
    public void memberListsOfferTheLastPage() {
        long id = create("private", "s", "b1", "b2", "b3", "b4").getId();
        // Five members with limit 2 page as 2, 2 and 1; hasNext is still true before the last page
        // and false once it has loaded.
        MemberListQuery query = new MemberListQuery.Builder(id).limit(2).build();
        assertEquals(Arrays.asList("alice:owner", "b1:participant"), members(query));
        assertEquals(Arrays.asList("b2:participant", "b3:participant"), members(query));
        assertTrue(query.hasNext());
        assertEquals(Collections.singletonList("b4:participant"), members(query));
        assertFalse(query.hasNext());

        step(id, (op, r) -> op.blockMembers(Arrays.asList("b1", "b2", "b3"), into(r)));
        // Three blocked members with limit 2 page as b1, b2 and then b3 alone.
        BlockedMemberListQuery blocked = new BlockedMemberListQuery.Builder(id).limit(2).build();
        Result<List<Member>> first = new Result<>(), second = new Result<>();
        blocked.loadNext(intoMembers(first));
        assertEquals(Arrays.asList("b1", "b2"), Arrays.asList(first.get().get(0).getId(), first.get().get(1).getId()));
        assertTrue(blocked.hasNext());
        blocked.loadNext(intoMembers(second));
        assertEquals("b3", second.get().get(0).getId());
        assertEquals(1, second.get().size());
        assertFalse(blocked.hasNext());
    }
}
