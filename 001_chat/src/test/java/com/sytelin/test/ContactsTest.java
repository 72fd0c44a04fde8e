/*
 * Tests contact and contact-discovery operations between users created through ChatServer.as. Each
 * test connects as alice, may give the other users profiles through Accounts.setProfile, then
 * adds, lists and deletes entries through ChatClient. The replies arrive in Result holders filled
 * by AccountCallbacks adapters. After each change the helpers fetch the whole list again, so the
 * stored state is checked and not only the reply to the change.
 */
package com.sytelin.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sytelin.chat.ChatClient;
import com.sytelin.chat.models.SytelinException;
import com.sytelin.chat.models.contact.Contact;
import com.sytelin.chat.models.contact.ContactDiscovery;
import com.sytelin.chat.models.contact.ContactsDiscoveryRequest;
import com.sytelin.chat.models.contact.ContactsDiscoveryResponse;
import com.sytelin.chat.models.contact.ContactsRequest;
import com.sytelin.chat.models.contact.ContactsResponse;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import stubs.sytelin.Accounts;
import stubs.sytelin.ChatServer;

public class ContactsTest extends ChatTestBase {

    private static List<String> userIds(List<Contact> contacts) {
        // The ids keep the order of the list, so comparing with a fixed list also checks the order
        // in which contacts come back.
        return contacts.stream().map(c -> c.getUser().getId()).collect(Collectors.toList());
    }

    private static List<Contact> allContacts() {
        Result<ContactsResponse> all = new Result<>();
        // get() blocks for up to 5 s and fails the test on an error or a timeout.
        ChatClient.getClient().getAllContacts(AccountCallbacks.contacts(all));
        return all.get().getContacts();
    }

    private static ContactsDiscoveryResponse allDiscoveries() {
        Result<ContactsDiscoveryResponse> all = new Result<>();
        ChatClient.getClient().getAllContactDiscoveries(AccountCallbacks.discoveries(all));
        return all.get();
    }

    @Test
    public void contactsAddListDeleteAndDeleteAll() throws Exception {
        connect("alice");
        // Bob's profile first name is "Bob", while the contact below passes "Bobby". The assertion
        // expects "Bob", so the reply's user reflects the account, not the request.
        Accounts.setProfile(ChatServer.as("bob"), "Bob", "", "", null, "");
        // carol only needs to exist; the returned value is not used.
        ChatServer.as("carol");
        Result<ContactsResponse> added = new Result<>();
        Contact bob = new Contact("bob", "", "Bobby", "");
        // A contact built from a user id has no keys; keys appear only on contacts that a
        // discovery matched.
        assertTrue(bob.getKeys().isEmpty());
        ChatClient.getClient().addContacts(new ContactsRequest(Arrays.asList(
                bob, new Contact("carol", "", "Carol", ""))), AccountCallbacks.contacts(added));
        assertEquals("Bob", added.get().getContacts().get(0).getUser().getFirstName());
        assertEquals(Arrays.asList("bob", "carol"), userIds(allContacts()));
        Result<Boolean> deleted = new Result<>();
        ChatClient.getClient().deleteContacts(new ContactsRequest(Collections.singletonList(
                new Contact("bob", null, null, null))), action(deleted));
        deleted.get();
        assertEquals(Collections.singletonList("carol"), userIds(allContacts()));
        Result<Boolean> cleared = new Result<>();
        ChatClient.getClient().deleteAllContacts(false, action(cleared));
        cleared.get();
        // After deleteAllContacts not a single contact is left.
        assertTrue(allContacts().isEmpty());
    }

    @Test
    public void aContactForAnUnknownUserIsAnError() {
        connect("alice");
        Result<ContactsResponse> added = new Result<>();
        ChatClient.getClient().addContacts(new ContactsRequest(Collections.singletonList(
                new Contact("ghost", "", "", ""))), AccountCallbacks.contacts(added));
        // A user id that matches no account fails the whole add with NOT_FOUND.
        assertEquals(ChatServer.NOT_FOUND, ((SytelinException) added.error()).getCode());
    }

    @Test
    public void discoveriesFindUsersByUsernameOrPhone() throws Exception {
        connect("alice");
        // bob is matched through the last argument, "bob1", and carol through the "phone" entry of
        // the map.
        Accounts.setProfile(ChatServer.as("bob"), "", "", "", null, "bob1");
        Accounts.setProfile(ChatServer.as("carol"), "", "", "", Collections.singletonMap("phone", "+100"), "");
        Result<ContactsDiscoveryResponse> added = new Result<>();
        ChatClient.getClient().addContactDiscoveries(new ContactsDiscoveryRequest(Arrays.asList(
                new ContactDiscovery("bob1", "", "B", ""), new ContactDiscovery("+100", "", "C", ""),
                new ContactDiscovery("+999", "", "X", ""))), AccountCallbacks.discoveries(added));
        // All three discoveries are kept, but only the two that matched produce contacts, in
        // request order.
        assertEquals(3, added.get().getDiscoveries().size());
        assertEquals(Arrays.asList("bob", "carol"), userIds(added.get().getContacts()));
        // A matched contact's keys hold the discovery key that found it, here carol's phone
        // number.
        assertEquals(Collections.singletonList("+100"), added.get().getContacts().get(1).getKeys());
        Result<Boolean> deleted = new Result<>();
        ChatClient.getClient().deleteContactDiscoveries(new ContactsDiscoveryRequest(Collections.singletonList(
                new ContactDiscovery("+100", null, null, null))), action(deleted));
        deleted.get();
        // Two discoveries remain, "bob1" and "+999", and only bob remains among the contacts.
        assertEquals(2, allDiscoveries().getDiscoveries().size());
        assertEquals(Collections.singletonList("bob"), userIds(allDiscoveries().getContacts()));
        Result<Boolean> cleared = new Result<>();
        ChatClient.getClient().deleteAllContactDiscoveries(action(cleared));
        cleared.get();
        assertTrue(allDiscoveries().getDiscoveries().isEmpty());
    }
}
