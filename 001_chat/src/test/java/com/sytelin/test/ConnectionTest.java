/*
 * Exercises the chat client's connection lifecycle through the public ChatClient API, with each
 * test starting from the library that ChatTestBase has just initialized. A test registers a States
 * listener under a string key, triggers connect, disconnect, reconnect or a token update, and then
 * reads the listener's queue in order, so the order of states is part of what is checked. The
 * network tests install a ConnectivityManager shadow that fires onAvailable as soon as a callback
 * is registered, and then drive the monitor's callback by hand. Results from the library's
 * executors are awaited through Result, with five-second limits.
 */
package com.sytelin.test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import com.sytelin.chat.ChatClient;
import com.sytelin.chat.models.ConnectionState;
import com.sytelin.chat.models.SCTLogLevel;
import com.sytelin.chat.models.SytelinException;
import com.sytelin.chat.models.user.User;
import com.sytelin.chat.wrapper.ClientWrapper;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.sytelin.ChatServer;

public class ConnectionTest extends ChatTestBase {

    @Test
    public void initializeWritesTheBundledCertificate() throws Exception {
        // initialize is expected to have copied the raw resource cacert into the app's files
        // directory, so the check is byte for byte against that resource rather than against a
        // fixed string.
        File cert = new File(app.getFilesDir(), "cacert.pem");
        byte[] bundled = app.getResources().openRawResource(com.sytelin.chat.R.raw.cacert).readAllBytes();
        assertArrayEquals(bundled, Files.readAllBytes(cert.toPath()));
        // Checking for the PEM header stops the test from passing when both sides are empty, since
        // two empty arrays are equal.
        assertTrue(new String(bundled).startsWith("-----BEGIN CERTIFICATE-----"));
    }

    @Test
    public void connectReachesConnectedWithTheTokensUser() {
        // The listener is added before connect so that Connecting is not missed. next() is used
        // instead of awaitState because the exact order, Connecting then Connected, is what is
        // being tested.
        States states = new States();
        ChatClient.getClient().addClientListener("states", states);
        ChatClient.getClient().connect(ChatServer.issueToken("alice", 0));
        assertEquals(ConnectionState.Connecting, states.next());
        assertEquals(ConnectionState.Connected, states.next());
        // The connected user's id must be the one the token was issued for.
        assertEquals("alice", ChatClient.getClient().getUser().getId());
        assertEquals(ConnectionState.Connected, ChatClient.getClient().connectionState());
    }

    @Test
    public void unreadableTokenEndsInFailedWithAnError() {
        States states = new States();
        ChatClient.getClient().addClientListener("states", states);
        ChatClient.getClient().connect("not-a-token");
        // Even a malformed token reports Connecting first. The failure then arrives as an Object[]
        // of state and exception, because States wraps any state that comes with an error.
        assertEquals(ConnectionState.Connecting, states.next());
        Object[] failed = (Object[]) states.next();
        assertEquals(ConnectionState.Failed, failed[0]);
        assertNotNull(((SytelinException) failed[1]).getMessage());
    }

    @Test
    public void disconnectAndReconnectReachTheListener() {
        // The connect helper removes its own listener after Connected, so the new listener hears
        // only what follows disconnect.
        connect("alice");
        States states = new States();
        ChatClient.getClient().addClientListener("states", states);
        ChatClient.getClient().disconnect();
        assertEquals(ConnectionState.Disconnected, states.next());
        assertEquals(ConnectionState.Disconnected, ChatClient.getClient().connectionState());
        ChatClient.getClient().reconnect();
        // A reconnect reports Reconnecting, not Connecting, before Connected.
        assertEquals(ConnectionState.Reconnecting, states.next());
        assertEquals(ConnectionState.Connected, states.next());
    }

    @Test
    public void updateTokenTakesOnlyTheSameUsersToken() {
        connect("alice");
        Result<Boolean> same = new Result<>();
        // A fresh token for the same user must reach onSuccess; get() fails the test if onError
        // fires instead.
        ChatClient.updateToken(ChatServer.issueToken("alice", 0), action(same));
        assertTrue(same.get());
        Result<Boolean> other = new Result<>();
        // A token for a different user must reach onError; error() fails the test if onSuccess
        // arrives.
        ChatClient.updateToken(ChatServer.issueToken("bob", 0), action(other));
        assertNotNull(other.error());
    }

    @Test
    public void tokenExpiryAlertsReachTheListener() {
        States states = new States();
        ChatClient.getClient().addClientListener("states", states);
        // exp is in seconds and lies 60 s ahead. For example, 5_000_123 ms gives 5_000 + 60 =
        // 5_060.
        long exp = System.currentTimeMillis() / 1000 + 60;
        ChatClient.getClient().connect(ChatServer.issueToken("alice", exp));
        states.awaitState(ConnectionState.Connected);
        // The will-expire alert comes after Connected and carries exp unchanged, for example "will
        // expire 5060".
        assertEquals("will expire " + exp, states.next());

        // exp - 120 lies 60 s in the past, so this connect must fail and the expired alert must
        // follow Failed.
        ChatClient.getClient().connect(ChatServer.issueToken("alice", exp - 120));
        assertEquals(ConnectionState.Connecting, states.next());
        assertEquals(ConnectionState.Failed, ((Object[]) states.next())[0]);
        assertEquals("expired", states.next());
    }

    @Test
    public void nativeLoggerHearsEngineLogs() throws InterruptedException {
        BlockingQueue<String> logs = new LinkedBlockingQueue<>();
        // The expected string is the level, a space and the message, exactly as this lambda
        // formats them.
        ChatClient.setSytelinLogLevel(SCTLogLevel.Info, (level, tag, message) -> logs.add(level + " " + message));
        // Any call into the client is enough to produce a log entry; the returned state is
        // ignored.
        ChatClient.getClient().connectionState();
        assertEquals("4 nconnectionState", logs.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void listenerRemovedByKeyHearsNothing() {
        States removed = new States();
        ChatClient.getClient().addClientListener("removed", removed);
        // The listener is removed by the same key before connecting; the connect helper uses its
        // own key, "test-connect".
        ChatClient.getClient().removeClientListener("removed");
        connect("alice");
        assertTrue(removed.events.isEmpty());
    }

    /** Calls onAvailable for the current network on each default-network callback as it is registered, as Android does. */
    @Implements(ConnectivityManager.class)
    public static class ShadowAvailableOnRegister extends ShadowConnectivityManager {
        @Implementation
        @Override
        protected void registerDefaultNetworkCallback(ConnectivityManager.NetworkCallback callback) {
            // super runs first so that the callback is already listed in getNetworkCallbacks when
            // it fires.
            super.registerDefaultNetworkCallback(callback);
            // The callback sees whichever network activate made active most recently.
            callback.onAvailable(getActiveNetwork());
        }
    }

    @Test
    @Config(shadows = ShadowAvailableOnRegister.class)
    public void onlyAChangedNetworkMakesTheClientReconnect() throws InterruptedException {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager shadowCm = Shadows.shadowOf(cm);
        // Wi-Fi is made active before connecting, so the monitor starts with Wi-Fi as the current
        // network.
        Network wifi = activate(shadowCm, ConnectivityManager.TYPE_WIFI, NetworkCapabilities.TRANSPORT_WIFI);
        States states = new States();
        ChatClient.getClient().addClientListener("states", states);
        ChatClient.getClient().connect(ChatServer.issueToken("alice", 0));
        states.awaitState(ConnectionState.Connected);
        // The callback is fetched only after Connected, once the monitor has been started for this
        // connection.
        ConnectivityManager.NetworkCallback callback = monitorCallback(shadowCm);
        callback.onLost(wifi);
        // Losing Wi-Fi and then getting it back is expected to cause one reconnect.
        callback.onAvailable(wifi);
        assertEquals(ConnectionState.Reconnecting, states.next());
        assertEquals(ConnectionState.Connected, states.next());
        Network cellular = activate(shadowCm, ConnectivityManager.TYPE_MOBILE, NetworkCapabilities.TRANSPORT_CELLULAR);
        // The callback is fetched again because the monitor restarts after each reconnect, and the
        // helper insists on exactly one registered callback.
        monitorCallback(shadowCm).onAvailable(cellular);
        assertEquals(ConnectionState.Reconnecting, states.next());
        assertEquals(ConnectionState.Connected, states.next());
        // No event may come within 500 ms: the onAvailable that the shadow fires when the monitor
        // re-registers reports the same network, and that must not start another reconnect.
        assertNull(states.events.poll(500, TimeUnit.MILLISECONDS));
    }

    /** Makes a network of the given type and transport the active one. */
    private Network activate(ShadowConnectivityManager shadowCm, int type, int transport) {
        // The arguments are the detailed state CONNECTED, the network type, subtype 0, available
        // and connected.
        shadowCm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, true));
        // The active network is read back after its info is set, so the capabilities attach to
        // that same Network.
        Network network = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetwork();
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(capabilities).addTransportType(transport);
        shadowCm.setNetworkCapabilities(network, capabilities);
        return network;
    }

    /** The monitor's callback, once the client's listener has restarted the monitor. */
    private ConnectivityManager.NetworkCallback monitorCallback(ShadowConnectivityManager shadowCm) {
        // Results queue behind the listeners' turn.
        Result<User> queuedAfterListeners = new Result<>();
        // Waiting for this callback means the listener's restart of the monitor has already run
        // before the callbacks are inspected.
        ClientWrapper.getUser((user, status) -> queuedAfterListeners.set(user));
        queuedAfterListeners.get();
        // Exactly one callback is required, so an old callback left registered after a restart
        // fails the test here.
        assertEquals(1, shadowCm.getNetworkCallbacks().size());
        return shadowCm.getNetworkCallbacks().iterator().next();
    }

    @Test
    public void networkChangesAreIgnoredWhenDetectionIsOff() {
        // Detection is turned off before connecting; finally turns it back on so that a failed
        // assertion does not leave it off.
        ChatClient.setEnableNetworkChangeDetection(false);
        try {
            connect("alice");
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            // With detection off, no default-network callback is registered at all.
            assertTrue(Shadows.shadowOf(cm).getNetworkCallbacks().isEmpty());
        } finally {
            ChatClient.setEnableNetworkChangeDetection(true);
        }
    }
}
