/*
 * Tests loading link details from a local JDK HttpServer and uploading files through ChatClient.
 * The link tests need no connection, while the upload tests connect first. Small adapters turn
 * ProgressCallback and UrlCallback into Result holders, so the test thread can wait for callbacks
 * that arrive on other threads.
 */
package com.sytelin.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.sytelin.chat.ChatClient;
import com.sytelin.chat.models.SytelinException;
import com.sytelin.chat.models.link.LinkDetails;
import com.sytelin.chat.models.link.LoadLinkDetailsRequest;
import com.sytelin.chat.sytelin_callbacks.ProgressCallback;
import com.sytelin.chat.sytelin_callbacks.UrlCallback;

import org.junit.Test;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import stubs.sytelin.ChatServer;

/** Link details and file uploads. */
public class FilesTest extends ChatTestBase {

    /**
     * The page has both a plain title and an og:title with an HTML entity. Expecting "Tom & Jerry"
     * means og:title wins and the entity is decoded.
     */
    private static final String PAGE = "<html><head><title>Plain title</title>"
            + "<meta property=\"og:title\" content=\"Tom &amp; Jerry\"></head><body></body></html>";

    @Test
    public void linkDetailsComeFromThePagesTags() throws Exception {
        // Port 0 lets the system choose a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/films/tj", exchange -> {
            byte[] body = PAGE.getBytes(StandardCharsets.UTF_8);
            // The declared length equals the body's byte count, so the response is sent with a
            // fixed length.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            Result<LinkDetails> r = new Result<>();
            new LoadLinkDetailsRequest(base + "/films/tj").execute(AccountCallbacks.link(r));
            assertEquals("Tom & Jerry", r.get().getTitle());
        } finally {
            // stop(0) runs in finally so the server shuts down even when the assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void anUnreachableLinkIsAnError() throws Exception {
        int port;
        // A port is reserved and released at once, so nothing is listening on it when the request
        // is made; the failure must come back as NOT_FOUND.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Result<LinkDetails> r = new Result<>();
        new LoadLinkDetailsRequest("http://127.0.0.1:" + port + "/").execute(AccountCallbacks.link(r));
        assertEquals(ChatServer.NOT_FOUND, ((SytelinException) r.error()).getCode());
    }

    /** Records progress values until 1, or the error. */
    private static class Progress implements ProgressCallback {
        final List<Float> values = new CopyOnWriteArrayList<>();
        final Result<Boolean> end = new Result<>();

        @Override
        public void onResult(float value) {
            values.add(value);
            // Only an exact 1f ends the wait; every earlier value is just recorded.
            if (value == 1f) end.set(true);
        }

        @Override
        public void onError(SytelinException e) {
            end.fail(e);
        }
    }

    private static UrlCallback url(Result<String> r) {
        return new UrlCallback() {
            @Override
            public void onResult(String url) {
                r.set(url);
            }

            @Override
            public void onError(SytelinException e) {
                r.fail(e);
            }
        };
    }

    @Test
    public void uploadReportsProgressThenTheUrl() throws Exception {
        connect("alice");
        File file = new File(app.getFilesDir(), "photo.jpg");
        // The file holds 150,000 zero bytes, and its name must appear at the end of the returned
        // URL.
        Files.write(file.toPath(), new byte[150_000]);
        Progress progress = new Progress();
        Result<String> url = new Result<>();
        ChatClient.getClient().upload(file.getPath(), progress, url(url));
        assertTrue(url.get(), url.get().endsWith("/photo.jpg"));
        // Both holders are awaited, because a successful URL alone does not show that progress
        // reached 1.
        progress.end.get();
        // Progress must never go down: the recorded list has to equal its own sorted copy.
        assertEquals(progress.values.stream().sorted().collect(Collectors.toList()), progress.values);
        // indexOf finds the first 1f. Equality with the last index means nothing follows it; for
        // example, [0.3, 0.7, 1.0] gives 2 = 3 - 1.
        assertEquals(progress.values.size() - 1, progress.values.indexOf(1f));
    }

    @Test
    public void uploadingAMissingFileFailsBothCallbacks() {
        connect("alice");
        Progress progress = new Progress();
        Result<String> url = new Result<>();
        // For a file that does not exist, both the URL callback and the progress callback must get
        // NOT_FOUND.
        ChatClient.getClient().upload(new File(app.getFilesDir(), "none.bin").getPath(), progress, url(url));
        assertEquals(ChatServer.NOT_FOUND, ((SytelinException) url.error()).getCode());
        assertEquals(ChatServer.NOT_FOUND, ((SytelinException) progress.end.error()).getCode());
    }
}
