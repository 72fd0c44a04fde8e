/*
 * Stand-in for the native library "sytelin": identity and connection. The token is a JWT whose
 * middle part is base64url JSON with "sub" (the user id) and optional "exp" (seconds).
 */
package stubs.sytelin;

import com.sytelin.chat.callback.VStatusCallback;
import com.sytelin.chat.models.ConnectionState;
import com.sytelin.chat.models.Status;
import com.sytelin.chat.models.user.User;
import com.sytelin.chat.wrapper.ClientWrapper;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Static holder over the shared ChatServer: every read or write of its fields happens under the
 * ChatServer monitor, while logging and ClientWrapper callbacks run after the lock is released.
 */
public final class Session {
    /** Tokens that expire sooner than this (seconds) are announced after connecting. */
    static final long EXPIRY_WARNING = 300;

    /**
     * Only static methods are used, so no instance is ever created.
     */
    private Session() {
    }

    /**
     * Values are stored under the lock and the initialized flag is set, which open checks before
     * anything else; sslFileDirPath is accepted but not stored.
     */
    static void ninit(String servUrl, String appId, String deviceId, String sslFileDirPath, String sslFilePath,
                      boolean reconnect, int connectTimeoutInSeconds, int fileTransferTimeoutInSeconds) {
        ChatServer s = ChatServer.get();
        synchronized (s) {
            s.servUrl = servUrl;
            s.appId = appId;
            s.deviceId = deviceId;
            s.sslFilePath = sslFilePath;
            s.reconnect = reconnect;
            s.connectTimeoutInSeconds = connectTimeoutInSeconds;
            s.fileTransferTimeoutInSeconds = fileTransferTimeoutInSeconds;
            s.initialized = true;
        }
        // A missing or unreadable certificate path is only logged; initialization still counts as
        // done.
        if (sslFilePath == null || !new File(sslFilePath).isFile()) {
            ChatServer.log(2, "certificate file not found: " + sslFilePath);
        }
    }

    /**
     * Both values are only stored here; nothing in this class reads them back.
     */
    static void nsetLogLevel(int level, boolean hasNativeLogger) {
        ChatServer s = ChatServer.get();
        synchronized (s) {
            s.logLevel = level;
            s.hasLogger = hasNativeLogger;
        }
    }

    /** The user id and expiry (0 if none) of a token, or null when it can't be read. */
    static Object[] readToken(String jwt) {
        try {
            // The dot is escaped because split takes a regex. A token with two or four parts gives
            // null, and the signature part is never checked.
            String[] parts = jwt.split("\\.");
            if (parts.length != 3) return null;
            // Invalid base64 throws IllegalArgumentException, which the catch turns into null. A
            // claims object without "exp" yields 0, meaning no expiry.
            JSONObject claims = new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
            String sub = claims.optString("sub", "");
            // A missing or empty "sub" makes the whole token unreadable, because the user id is
            // required.
            if (sub.isEmpty()) return null;
            return new Object[]{sub, claims.optLong("exp", 0)};
        } catch (RuntimeException | org.json.JSONException e) {
            return null;
        }
    }

    static void nconnect(String jwt) {
        open(jwt, ConnectionState.Connecting);
    }

    /**
     * The token is the one kept by the last successful open or nupdateToken. It is read under the
     * lock and the lock is released before open runs.
     */
    static void nreconnect() {
        String jwt;
        ChatServer s = ChatServer.get();
        synchronized (s) {
            jwt = s.token;
        }
        // With no stored token the listener gets Failed directly: there is no Reconnecting step
        // and no initialized check.
        if (jwt == null) {
            setState(s, ConnectionState.Failed, ChatServer.error(ChatServer.UNAUTHORIZED, "no token to reconnect with"));
            return;
        }
        open(jwt, ConnectionState.Reconnecting);
    }

    /**
     * The listener sees either Failed alone (not initialized) or the opening state followed by
     * Failed or Connected.
     */
    private static void open(String jwt, ConnectionState opening) {
        ChatServer s = ChatServer.get();
        if (!initialized(s)) {
            setState(s, ConnectionState.Failed, ChatServer.error(ChatServer.NOT_CONNECTED, "not initialized"));
            return;
        }
        setState(s, opening, ChatServer.ok());
        Object[] claims = jwt == null ? null : readToken(jwt);
        if (claims == null) {
            setState(s, ConnectionState.Failed, ChatServer.error(ChatServer.UNAUTHORIZED, "invalid token"));
            return;
        }
        long exp = (long) claims[1];
        // now() is divided by 1000 to compare in the same unit as exp. For example, exp 1700 with
        // now() 1700000 gives 1700 <= 1700, so a token at its exact expiry second is already
        // expired.
        if (exp != 0 && exp <= ChatServer.now() / 1000) {
            setState(s, ConnectionState.Failed, ChatServer.error(ChatServer.UNAUTHORIZED, "token expired"));
            // The expiry alert with 0 follows the Failed state for an expired token.
            ClientWrapper.nOnAlertTokenExpireTime(0);
            return;
        }
        // The user record, current id and token are updated in one locked step, so other locked
        // readers see all three or none.
        synchronized (s) {
            s.register((String) claims[0]);
            s.clientUserId = (String) claims[0];
            s.token = jwt;
        }
        // Connected is reported before any expiry alert.
        setState(s, ConnectionState.Connected, ChatServer.ok());
        alertIfExpiring(exp);
    }

    private static boolean initialized(ChatServer s) {
        synchronized (s) {
            return s.initialized;
        }
    }

    /**
     * The state is written under the lock, but the log and callback run outside it. Another thread
     * may already have replaced the state by the time the listener is told.
     */
    private static void setState(ChatServer s, ConnectionState state, Status status) {
        synchronized (s) {
            s.state = state;
        }
        ChatServer.log(4, "connection state " + state);
        ClientWrapper.nOnChangeConnectionState(state, status);
    }

    private static void alertIfExpiring(long exp) {
        // For example, exp 1000 with now() 800000 gives 200 < 300, so the alert fires; exp 1200
        // gives 400, so it does not. exp 0 never alerts.
        if (exp != 0 && exp - ChatServer.now() / 1000 < EXPIRY_WARNING) {
            ClientWrapper.nOnAlertTokenExpireTime(exp);
        }
    }

    static ConnectionState nconnectionState() {
        ChatServer s = ChatServer.get();
        synchronized (s) {
            return s.state;
        }
    }

    /**
     * Checks run in order: unreadable, then a different user, then expired. Only a passing token
     * replaces the stored one; connection state and user are untouched.
     */
    static void nupdateToken(String jwt, VStatusCallback statusCallback) {
        ChatServer s = ChatServer.get();
        Object[] claims = jwt == null ? null : readToken(jwt);
        Status status;
        long exp = 0;
        synchronized (s) {
            if (claims == null) {
                status = ChatServer.error(ChatServer.UNAUTHORIZED, "invalid token");
            } else if (!claims[0].equals(s.clientUserId)) {
                status = ChatServer.error(ChatServer.NOT_ALLOWED, "token of another user");
            } else if ((long) claims[1] != 0 && (long) claims[1] <= ChatServer.now() / 1000) {
                status = ChatServer.error(ChatServer.UNAUTHORIZED, "token expired");
            } else {
                s.token = jwt;
                exp = (long) claims[1];
                status = ChatServer.ok();
            }
        }
        // The callback runs outside the lock and before the alert. exp stays 0 on any failure, so
        // alertIfExpiring then does nothing.
        statusCallback.onStatus(status);
        alertIfExpiring(exp);
    }

    static void ndisconnect() {
        // Only the state changes; token and user id stay, which lets nreconnect reuse the token.
        setState(ChatServer.get(), ConnectionState.Disconnected, ChatServer.ok());
    }

    static User ngetUser() {
        ChatServer s = ChatServer.get();
        synchronized (s) {
            // Gives null until a connection has succeeded. Otherwise the stored record for the
            // current id is converted by toUser while still under the lock.
            return s.clientUserId == null ? null : s.toUser(s.users.get(s.clientUserId), s.clientUserId);
        }
    }

    static long ngenerateTid() {
        ChatServer s = ChatServer.get();
        synchronized (s) {
            // Pre-increment under the lock returns the new value, so concurrent callers each get a
            // distinct id.
            return ++s.lastTid;
        }
    }
}
