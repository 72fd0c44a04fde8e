/*
 * Checks user lookup and profile calls. It covers fetching users by id and by username, a
 * filtered, ordered and paged search, and blocking with a paged blocked list and unblocking. It
 * also covers partial profile updates and presence. Other users get their profiles set through the
 * server's Accounts API as themselves, while Alice's calls go through the client. Each callback
 * result is read from a Result.
 */
package com.sytelin.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sytelin.chat.ChatClient;
import com.sytelin.chat.models.user.BlockedUserListQuery;
import com.sytelin.chat.models.user.PresenceState;
import com.sytelin.chat.models.user.UnBlockUserRequest;
import com.sytelin.chat.models.user.User;
import com.sytelin.chat.models.user.UserListQuery;
import com.sytelin.chat.models.user.UserListQueryByIds;
import com.sytelin.chat.models.user.UserListQueryByUsernames;
import com.sytelin.chat.wrapper.ClientWrapper;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import stubs.sytelin.Accounts;
import stubs.sytelin.ChatServer;

public class UsersTest extends ChatTestBase {

    /**
     * ids keeps the users' order, so assertions on it check ordering as well as membership.
     */
    private static List<String> ids(List<User> users) {
        return users.stream().map(User::getId).collect(Collectors.toList());
    }

    /**
     * An avatar of "" and null metadata leave those parts as they were, and an empty username
     * leaves the username unchanged.
     */
    private static void profile(String id, String first, String last, String username) throws Exception {
        Accounts.setProfile(ChatServer.as(id), first, last, "", null, username);
    }

    @Test
    public void usersByIdsAreTheRegisteredOnesInTheOrderAsked() {
        connect("alice");
        ChatServer.as("bob");
        Result<List<User>> byClient = new Result<>();
        // ghost is dropped, and the others come back in the order asked, not in registration
        // order.
        ChatClient.getClient().getUsers(Arrays.asList("bob", "ghost", "alice"), AccountCallbacks.users(byClient));
        assertEquals(Arrays.asList("bob", "alice"), ids(byClient.get()));
        Result<List<User>> byQuery = new Result<>();
        // The query object follows the same rule: unknown ids are left out.
        new UserListQueryByIds.Builder().setIds(Arrays.asList("ghost", "bob")).build().load(AccountCallbacks.users(byQuery));
        assertEquals(Collections.singletonList("bob"), ids(byQuery.get()));
    }

    @Test
    public void usersByUsernames() throws Exception {
        connect("alice");
        profile("bob", "", "", "bobby");
        Result<List<User>> found = new Result<>();
        // nobody matches no username, so only bob's account comes back.
        new UserListQueryByUsernames.Builder().setUsernames(Arrays.asList("bobby", "nobody")).build()
                .load(AccountCallbacks.users(found));
        assertEquals(Collections.singletonList("bob"), ids(found.get()));
    }

    @Test
    public void searchFiltersOrdersAndPages() throws Exception {
        connect("alice");
        profile("u1", "Dana", "Ng", "");
        profile("u2", "Anna", "Zed", "");
        profile("u3", "Hannah", "Lo", "");
        profile("u4", "Bob", "Annan", "");
        // Trace: the first-name filter matches names containing "ann", ignoring case, which gives
        // Anna (u2) and Hannah (u3). Dana has no "ann", and Bob's "Annan" is a last name. Ordered
        // by last name, Lo comes before Zed, giving u3 then u2.
        UserListQuery query = new UserListQuery.Builder().query("ANN").limit(2)
                .filter(UserListQuery.UserListFilterType.UserListFilterTypeFirstName)
                .order(UserListQuery.UserListQueryOrderKeyType.UserListQueryOrderKeyLastName).build();
        Result<List<User>> first = new Result<>();
        query.loadNext(AccountCallbacks.users(first));
        assertEquals(Arrays.asList("u3", "u2"), ids(first.get()));
        // A full page of 2 leaves hasNext true; only the empty second page makes it false.
        assertTrue(query.hasNext());
        Result<List<User>> second = new Result<>();
        query.loadNext(AccountCallbacks.users(second));
        assertEquals(Collections.emptyList(), ids(second.get()));
        assertFalse(query.hasNext());
    }

    @Test
    public void blockListAndUnblock() {
        connect("alice");
        ChatServer.as("bob");
        ChatServer.as("carol");
        Result<List<User>> blocked = new Result<>();
        // Users are blocked in the order carol, bob, and each returned user is marked blocked.
        ChatClient.getClient().blockUsers(Arrays.asList("carol", "bob"), AccountCallbacks.users(blocked));
        assertTrue(blocked.get().stream().allMatch(User::getBlocked));
        // The blocked list is sorted by id, so with limit 1 bob comes before carol whatever order
        // they were blocked in.
        BlockedUserListQuery list = new BlockedUserListQuery.Builder().limit(1).build();
        Result<List<User>> page1 = new Result<>(), page2 = new Result<>();
        list.loadNext(AccountCallbacks.users(page1));
        assertEquals(Collections.singletonList("bob"), ids(page1.get()));
        list.loadNext(AccountCallbacks.users(page2));
        assertEquals(Collections.singletonList("carol"), ids(page2.get()));
        Result<List<User>> unblocked = new Result<>();
        // The unblock result is checked first, then bob is read again to confirm the change was
        // stored.
        new UnBlockUserRequest("bob").execute(AccountCallbacks.users(unblocked));
        assertFalse(unblocked.get().get(0).getBlocked());
        Result<List<User>> bob = new Result<>();
        ChatClient.getClient().getUsers(Collections.singletonList("bob"), AccountCallbacks.users(bob));
        assertFalse(bob.get().get(0).getBlocked());
    }

    @Test
    public void setProfileChangesOnlyTheGivenParts() {
        connect("alice");
        Result<User> set = new Result<>();
        // First name, username and a phone entry are set in one request; other parts stay as they
        // were.
        User.setProfileRequest().setFirstName("Alice").setUsername("ali")
                .setMetadataMap(Collections.singletonMap("phone", "+1")).execute(AccountCallbacks.user(set));
        assertEquals("ali", set.get().getUsername());
        assertEquals("Alice", ChatClient.getClient().getUser().getFirstName());
        Result<User> again = new Result<>();
        // An empty first name and null avatar and metadata leave those parts alone. Only the last
        // name changes, so the full name becomes "Alice Liddell" while the phone entry and
        // username remain.
        ChatClient.getClient().setUserProfile("", "Liddell", null, null, AccountCallbacks.user(again));
        User user = again.get();
        assertEquals("Alice Liddell", user.getFullName());
        assertEquals("+1", user.getMetadataMap().get("phone"));
        assertEquals("ali", ChatClient.getClient().getUser().getUsername());
        Result<User> tagged = new Result<>();
        // The test expects the fourth argument to show up in the metadata under the key
        // "metadata".
        ChatClient.getClient().setUserProfile("", "", null, "vip", AccountCallbacks.user(tagged));
        assertEquals("vip", tagged.get().getMetadataMap().get("metadata"));
    }

    @Test
    public void presenceIsStoredAndSeenByGetUser() {
        connect("alice");
        Result<Boolean> set = new Result<>();
        // set holds the status callback's isOk, so the assertion checks that the server accepted
        // the state and the text.
        ClientWrapper.setPresence(PresenceState.Away, "lunch", status -> set.set(status.isOk()));
        assertTrue(set.get());
        Result<User> user = new Result<>();
        ClientWrapper.getUser((u, status) -> user.set(u));
        assertEquals(PresenceState.Away, user.get().getPresence().getState());
        assertEquals("lunch", user.get().getPresence().getStatus());
    }
}
