package com.sytelin.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sytelin.chat.ChatClient;
import com.sytelin.chat.models.ConnectionState;
import com.sytelin.chat.models.SytelinException;
import com.sytelin.chat.sytelin_callbacks.ActionCallback;
import com.sytelin.chat.sytelin_listeners.ClientListener;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.sytelin.ChatServer;
import stubs.sytelin.ShadowClientWrapper;

/**
 * Initializes the library on a fresh stand-in server before each test, and waits for results
 * that arrive on the library's executors.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ChatTestBase {
    protected Application app;

    @Before
    public void initializeLibrary() throws InterruptedException {
        // Robolectric runs no @Resetter of a shadow named in robolectric.properties by itself.
        ShadowClientWrapper.reset();
        app = RuntimeEnvironment.getApplication();
        ChatClient.initialize(app, "wss://chat.invalid", "test-app", "test-device");
        long until = System.currentTimeMillis() + 5000;
        while (!ChatClient.isInitialized() && System.currentTimeMillis() < until) Thread.sleep(5);
        assertTrue(ChatClient.isInitialized());
    }

    /** Connects as userId and waits for Connected. */
    protected void connect(String userId) {
        States states = new States();
        ChatClient.getClient().addClientListener("test-connect", states);
        ChatClient.getClient().connect(ChatServer.issueToken(userId, 0));
        states.awaitState(ConnectionState.Connected);
        ChatClient.getClient().removeClientListener("test-connect");
    }

    static ActionCallback action(Result<Boolean> result) {
        return new ActionCallback() {
            @Override
            public void onSuccess() {
                result.set(true);
            }

            @Override
            public void onError(SytelinException e) {
                result.fail(e);
            }
        };
    }

    /** The error code of a failure that reached a callback. */
    static int code(Exception e) {
        return ((SytelinException) e).getCode();
    }

    /** A value handed over from another thread. */
    public static class Result<T> {
        private final CountDownLatch latch = new CountDownLatch(1);
        private volatile T value;
        private volatile Exception error;

        public void set(T value) {
            this.value = value;
            latch.countDown();
        }

        public void fail(Exception error) {
            this.error = error;
            latch.countDown();
        }

        /** The value; fails the test on timeout or when an error arrived instead. */
        public T get() {
            await();
            if (error != null) throw new AssertionError("unexpected error: " + error.getMessage(), error);
            return value;
        }

        /** The error; fails the test when a value arrived instead. */
        public Exception error() {
            await();
            if (error == null) throw new AssertionError("expected an error, got " + value);
            return error;
        }

        private void await() {
            try {
                assertTrue("no result within 5 s", latch.await(5, TimeUnit.SECONDS));
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Records the connection states and token alerts a ClientListener hears. */
    public static class States implements ClientListener {
        public final BlockingQueue<Object> events = new LinkedBlockingQueue<>();

        @Override
        public void onConnectionStateChanged(ConnectionState state, SytelinException e) {
            events.add(e == null ? state : new Object[]{state, e});
        }

        @Override
        public void onTokenWillExpire(long expirationTime) {
            events.add("will expire " + expirationTime);
        }

        @Override
        public void onTokenExpired() {
            events.add("expired");
        }

        /** Waits for the next event and returns it. */
        public Object next() {
            try {
                Object event = events.poll(5, TimeUnit.SECONDS);
                if (event == null) throw new AssertionError("no event within 5 s");
                return event;
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }

        /** Skips events until the given state arrives without an error. */
        public void awaitState(ConnectionState state) {
            Object event;
            do {
                event = next();
            } while (event != state);
            assertEquals(state, event);
        }
    }
}
