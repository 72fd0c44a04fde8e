/*
 * Checks the account settings calls end to end. It covers muting for a period and unmuting, and a
 * partial settings update that keeps the parts it does not name. It also covers adding, paging and
 * resetting privacy exceptions, and registering then clearing a push token. State is read back
 * with userSettings, which turns the settings callback into a value through a Result.
 */
package com.sytelin.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sytelin.chat.ChatClient;
import com.sytelin.chat.models.SytelinException;
import com.sytelin.chat.models.settings.PrivacyAccess;
import com.sytelin.chat.models.settings.PrivacyException;
import com.sytelin.chat.models.settings.PrivacyExceptionListQuery;
import com.sytelin.chat.models.settings.PrivacyExceptionResetRequest;
import com.sytelin.chat.models.settings.PrivacyExceptionType;
import com.sytelin.chat.models.settings.PrivacyExceptionUpdateRequest;
import com.sytelin.chat.models.settings.PrivacyKey;
import com.sytelin.chat.models.settings.PrivacySetting;
import com.sytelin.chat.models.settings.UserSettings;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubs.sytelin.ChatServer;

public class SettingsTest extends ChatTestBase {

    /**
     * Blocks on a fresh getUserSettings call, so each use sees the server's state at that moment.
     */
    private static UserSettings userSettings() {
        Result<UserSettings> r = new Result<>();
        ChatClient.getClient().getUserSettings(AccountCallbacks.settings(r));
        return r.get();
    }

    @Test
    public void muteForAnIntervalThenUnmute() {
        connect("alice");
        // before is taken ahead of the mute call, so the server's now() inside mute is at least
        // before and the stored end is at least before + 3 600 000 ms.
        long before = System.currentTimeMillis();
        Result<Boolean> muted = new Result<>();
        ChatClient.getClient().mute(3_600_000, action(muted));
        muted.get();
        UserSettings settings = userSettings();
        assertTrue(settings.getMute().isMuted());
        assertTrue(settings.getMute().getTill() >= before + 3_600_000);
        Result<Boolean> unmuted = new Result<>();
        ChatClient.getClient().unMute(action(unmuted));
        unmuted.get();
        assertFalse(userSettings().getMute().isMuted());
    }

    @Test
    public void updateMergesTheGivenPartsOnly() {
        connect("alice");
        Result<Boolean> muted = new Result<>();
        // An interval of 0 mutes with no end, so the mute cannot run out during the test and can
        // still be seen after the update.
        ChatClient.getClient().mute(0, action(muted));
        muted.get();
        // The update carries only the read-receipts setting; with no mute or presence in it, the
        // server leaves Alice's mute as it was.
        UserSettings update = new UserSettings.Builder().addPrivacySettings(Collections.singletonList(
                new PrivacySetting.Builder().withReadReceipts(PrivacyAccess.Nobody).build())).build();
        Result<UserSettings> updated = new Result<>();
        ChatClient.getClient().updateUserSettings(update, AccountCallbacks.settings(updated));
        assertEquals(PrivacyAccess.Nobody, updated.get().getReadReceiptsPrivacy().getPrivacyAccess());
        assertTrue(updated.get().getMute().isMuted());
        Result<UserSettings> settings = new Result<>();
        ChatClient.getClient().getSettings(AccountCallbacks.settings(settings));
        assertEquals(PrivacyAccess.Nobody, settings.get().getReadReceiptsPrivacy().getPrivacyAccess());
        // Call-direct privacy was never set, so the server reports it with Default access.
        assertEquals(PrivacyAccess.Default, settings.get().getCallDirectPrivacy().getPrivacyAccess());
    }

    @Test
    public void privacyExceptionsAddRemoveListAndReset() {
        connect("alice");
        // Each id is touched through ChatServer.as first, because the server rejects exception
        // updates that add users it does not know.
        for (String id : Arrays.asList("bob", "carol", "dave")) ChatServer.as(id);
        Result<Boolean> updated = new Result<>();
        // Adds are applied before removes, so carol is added and then taken out again, leaving bob
        // and dave.
        new PrivacyExceptionUpdateRequest(PrivacyKey.LastActiveAt, PrivacyExceptionType.Exclusion)
                .addUsers(Arrays.asList("bob", "carol", "dave")).removeUsers(Collections.singletonList("carol"))
                .execute(action(updated));
        updated.get();
        assertEquals(2, userSettings().getLastActiveAtPrivacy().getExclusionCount());
        // With count 1, the pages follow the order the users were added: bob first, then dave.
        PrivacyExceptionListQuery query = new PrivacyExceptionListQuery.Builder(PrivacyKey.LastActiveAt,
                PrivacyExceptionType.Exclusion).count(1).build();
        Result<List<PrivacyException>> page1 = new Result<>(), page2 = new Result<>();
        query.loadNext(AccountCallbacks.exceptions(page1));
        assertEquals("bob", page1.get().get(0).getUserId());
        // After page one, only one of two exceptions has been read, so more remain; after page two
        // the end reaches the list size and the query reports no more.
        assertTrue(query.getHasNext());
        query.loadNext(AccountCallbacks.exceptions(page2));
        assertEquals("dave", page2.get().get(0).getUserId());
        assertFalse(query.getHasNext());
        Result<Boolean> reset = new Result<>();
        new PrivacyExceptionResetRequest(PrivacyKey.LastActiveAt, PrivacyExceptionType.Exclusion)
                .execute(action(reset));
        reset.get();
        assertEquals(0, userSettings().getLastActiveAtPrivacy().getExclusionCount());
    }

    @Test
    public void pushTokenRegisterThenUnregisterClearsIt() {
        connect("alice");
        Result<Boolean> registered = new Result<>(), unregistered = new Result<>(), again = new Result<>();
        // After the first unregister no token is stored, so the second unregister fails with
        // NOT_FOUND.
        ChatClient.getClient().registerPushToken("tok-1", "fcm", action(registered));
        registered.get();
        ChatClient.getClient().unregisterPushToken(action(unregistered));
        unregistered.get();
        ChatClient.getClient().unregisterPushToken(action(again));
        assertEquals(ChatServer.NOT_FOUND, ((SytelinException) again.error()).getCode());
    }
}
