package com.sytelin.test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sytelin.chat.ChatClient;
import com.sytelin.chat.models.ConnectionState;
import com.sytelin.chat.models.SytelinException;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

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
}
