/*
 * Factories that adapt the library's user, settings, privacy, contact, link and signal callbacks
 * to ChatTestBase.Result, so a test can start an asynchronous call and then block on the Result.
 * Each factory builds a fresh anonymous callback bound to the Result it is given. In every one,
 * onResult passes the value to set and onError passes the exception to fail, so a failure never
 * reaches set and a success never reaches fail. The class keeps no state of its own; whatever is
 * shared lives in the Result the caller passes in.
 */
package com.sytelin.test;

import com.sytelin.chat.models.SytelinException;
import com.sytelin.chat.models.contact.ContactsDiscoveryResponse;
import com.sytelin.chat.models.contact.ContactsResponse;
import com.sytelin.chat.models.link.LinkDetails;
import com.sytelin.chat.models.settings.PrivacyException;
import com.sytelin.chat.models.settings.UserSettings;
import com.sytelin.chat.models.signal.Signal;
import com.sytelin.chat.models.user.User;
import com.sytelin.chat.sytelin_callbacks.ContactCallback;
import com.sytelin.chat.sytelin_callbacks.ContactDiscoveryCallback;
import com.sytelin.chat.sytelin_callbacks.LinkDetailsCallback;
import com.sytelin.chat.sytelin_callbacks.PrivacyExceptionsCallback;
import com.sytelin.chat.sytelin_callbacks.SettingsCallback;
import com.sytelin.chat.sytelin_callbacks.SignalCallback;
import com.sytelin.chat.sytelin_callbacks.UserCallback;
import com.sytelin.chat.sytelin_callbacks.UsersCallback;

import java.util.List;

/** Library callbacks that hand their outcome to a ChatTestBase.Result. */
final class AccountCallbacks {

    /**
     * Only static factories live here, so the class is never instantiated.
     */
    private AccountCallbacks() {
    }

    /**
     * For calls that answer with several users; the whole list goes to set and any
     * SytelinException goes to fail.
     */
    static UsersCallback users(ChatTestBase.Result<List<User>> r) {
        return new UsersCallback() {
            @Override
            public void onResult(List<User> users) {
                r.set(users);
            }

            @Override
            public void onError(SytelinException e) {
                r.fail(e);
            }
        };
    }

    /**
     * Single-user form of the same pattern, for calls that answer with one User.
     */
    static UserCallback user(ChatTestBase.Result<User> r) {
        return new UserCallback() {
            @Override
            public void onResult(User user) {
                r.set(user);
            }

            @Override
            public void onError(SytelinException e) {
                r.fail(e);
            }
        };
    }

    /**
     * For calls that answer with a UserSettings object.
     */
    static SettingsCallback settings(ChatTestBase.Result<UserSettings> r) {
        return new SettingsCallback() {
            @Override
            public void onResult(UserSettings settings) {
                r.set(settings);
            }

            @Override
            public void onError(SytelinException e) {
                r.fail(e);
            }
        };
    }

    /**
     * For calls that answer with a list of privacy exceptions; the Result is typed as a List of
     * PrivacyException to match.
     */
    static PrivacyExceptionsCallback exceptions(ChatTestBase.Result<List<PrivacyException>> r) {
        return new PrivacyExceptionsCallback() {
            @Override
            public void onResult(List<PrivacyException> privacyExceptions) {
                r.set(privacyExceptions);
            }

            @Override
            public void onError(SytelinException e) {
                r.fail(e);
            }
        };
    }

    /**
     * For contact calls; the Result receives the ContactsResponse that onResult is given.
     */
    static ContactCallback contacts(ChatTestBase.Result<ContactsResponse> r) {
        return new ContactCallback() {
            @Override
            public void onResult(ContactsResponse response) {
                r.set(response);
            }

            @Override
            public void onError(SytelinException e) {
                r.fail(e);
            }
        };
    }

    /**
     * For contact discovery, whose answer is a ContactsDiscoveryResponse and not a
     * ContactsResponse.
     */
    static ContactDiscoveryCallback discoveries(ChatTestBase.Result<ContactsDiscoveryResponse> r) {
        return new ContactDiscoveryCallback() {
            @Override
            public void onResult(ContactsDiscoveryResponse response) {
                r.set(response);
            }

            @Override
            public void onError(SytelinException e) {
                r.fail(e);
            }
        };
    }

    /**
     * For link lookups that answer with LinkDetails.
     */
    static LinkDetailsCallback link(ChatTestBase.Result<LinkDetails> r) {
        return new LinkDetailsCallback() {
            @Override
            public void onResult(LinkDetails linkDetails) {
                r.set(linkDetails);
            }

            @Override
            public void onError(SytelinException e) {
                r.fail(e);
            }
        };
    }

    /**
     * For signal calls that answer with a Signal.
     */
    static SignalCallback signal(ChatTestBase.Result<Signal> r) {
        return new SignalCallback() {
            @Override
            public void onResult(Signal signal) {
                r.set(signal);
            }

            @Override
            public void onError(SytelinException e) {
                r.fail(e);
            }
        };
    }
}
