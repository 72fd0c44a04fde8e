package com.sytelin.test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;

import com.sytelin.chat.ChatClient;
import com.sytelin.chat.models.ConnectionState;
import com.sytelin.chat.models.SCTLogLevel;
import com.sytelin.chat.models.SytelinException;
import com.sytelin.chat.models.user.User;
import com.sytelin.chat.wrapper.ClientWrapper;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.sytelin.ChatServer;

public class ConnectionTest extends ChatTestBase {

    @Test
    public void initializeWritesTheBundledCertificate() throws Exception {
        File cert = new File(app.getFilesDir(), "cacert.pem");
        byte[] bundled = app.getResources().openRawResource(com.sytelin.chat.R.raw.cacert).readAllBytes();
        assertArrayEquals(bundled, Files.readAllBytes(cert.toPath()));
        assertTrue(new String(bundled).startsWith("-----BEGIN CERTIFICATE-----"));
    }

    @Test
    public void connectReachesConnectedWithTheTokensUser() {
        States states = new States();
        ChatClient.getClient().addClientListener("states", states);
        ChatClient.getClient().connect(ChatServer.issueToken("alice", 0));
        assertEquals(ConnectionState.Connecting, states.next());
        assertEquals(ConnectionState.Connected, states.next());
        assertEquals("alice", ChatClient.getClient().getUser().getId());
        assertEquals(ConnectionState.Connected, ChatClient.getClient().connectionState());
    }

    @Test
    public void unreadableTokenEndsInFailedWithAnError() {
        States states = new States();
        ChatClient.getClient().addClientListener("states", states);
        ChatClient.getClient().connect("not-a-token");
        assertEquals(ConnectionState.Connecting, states.next());
        Object[] failed = (Object[]) states.next();
        assertEquals(ConnectionState.Failed, failed[0]);
        assertNotNull(((SytelinException) failed[1]).getMessage());
    }

    @Test
    public void disconnectAndReconnectReachTheListener() {
        connect("alice");
        States states = new States();
        ChatClient.getClient().addClientListener("states", states);
        ChatClient.getClient().disconnect();
        assertEquals(ConnectionState.Disconnected, states.next());
        assertEquals(ConnectionState.Disconnected, ChatClient.getClient().connectionState());
        ChatClient.getClient().reconnect();
        assertEquals(ConnectionState.Reconnecting, states.next());
        assertEquals(ConnectionState.Connected, states.next());
    }

    @Test
    public void updateTokenTakesOnlyTheSameUsersToken() {
        connect("alice");
        Result<Boolean> same = new Result<>();
        ChatClient.updateToken(ChatServer.issueToken("alice", 0), action(same));
        assertTrue(same.get());
        Result<Boolean> other = new Result<>();
        ChatClient.updateToken(ChatServer.issueToken("bob", 0), action(other));
        assertNotNull(other.error());
    }

    @Test
    public void tokenExpiryAlertsReachTheListener() {
        States states = new States();
        ChatClient.getClient().addClientListener("states", states);
        long exp = System.currentTimeMillis() / 1000 + 60;
        ChatClient.getClient().connect(ChatServer.issueToken("alice", exp));
        states.awaitState(ConnectionState.Connected);
        assertEquals("will expire " + exp, states.next());

        ChatClient.getClient().connect(ChatServer.issueToken("alice", exp - 120));
        assertEquals(ConnectionState.Connecting, states.next());
        assertEquals(ConnectionState.Failed, ((Object[]) states.next())[0]);
        assertEquals("expired", states.next());
    }

    @Test
    public void nativeLoggerHearsEngineLogs() throws InterruptedException {
        BlockingQueue<String> logs = new LinkedBlockingQueue<>();
        ChatClient.setSytelinLogLevel(SCTLogLevel.Info, (level, tag, message) -> logs.add(level + " " + message));
        ChatClient.getClient().connectionState();
        assertEquals("4 nconnectionState", logs.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void listenerRemovedByKeyHearsNothing() {
        States removed = new States();
        ChatClient.getClient().addClientListener("removed", removed);
        ChatClient.getClient().removeClientListener("removed");
        connect("alice");
        assertTrue(removed.events.isEmpty());
    }

    @Test
    public void networkThatComesBackMakesTheClientReconnect() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager shadowCm = Shadows.shadowOf(cm);
        States states = new States();
        ChatClient.getClient().addClientListener("states", states);
        ChatClient.getClient().connect(ChatServer.issueToken("alice", 0));
        states.awaitState(ConnectionState.Connected);
        // Results queue behind the listeners' turn, so the client has restarted its monitor by now.
        Result<User> queuedAfterListeners = new Result<>();
        ClientWrapper.getUser((user, status) -> queuedAfterListeners.set(user));
        queuedAfterListeners.get();
        ConnectivityManager.NetworkCallback callback = new ArrayList<>(shadowCm.getNetworkCallbacks()).get(0);
        callback.onLost(cm.getActiveNetwork());
        callback.onAvailable(cm.getActiveNetwork());
        assertEquals(ConnectionState.Reconnecting, states.next());
        assertEquals(ConnectionState.Connected, states.next());
    }

    @Test
    public void networkChangesAreIgnoredWhenDetectionIsOff() {
        ChatClient.setEnableNetworkChangeDetection(false);
        try {
            connect("alice");
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            assertTrue(Shadows.shadowOf(cm).getNetworkCallbacks().isEmpty());
        } finally {
            ChatClient.setEnableNetworkChangeDetection(true);
        }
    }
}
