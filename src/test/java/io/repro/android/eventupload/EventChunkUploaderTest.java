/*
 * Tests EventChunkUploader against a session directory of JSON event files next to a context.json.
 * The checks cover what is sent, which files survive and when the uploader stops. Successful
 * uploads go to StandInServer, which records each chunk. Status handling is tested by pointing the
 * base URL at a bare HttpServer that counts requests and answers each with one fixed status.
 * Uploads happen after start() returns, so the tests poll with await instead of checking at once.
 */
package io.repro.android.eventupload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import io.repro.android.Config;
import io.repro.android.Repro;
import io.repro.android.Utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class EventChunkUploaderTest {
    private StandInServer server;
    private File dir;

    @Before
    public void setUp() throws Exception {
        Utils.setContext(RuntimeEnvironment.getApplication());
        testsupport.Network.online();
        server = new StandInServer("token-1");
        Config.ApiConfig.endpoints.setBaseUrl(server.url());
        Config.setSdkToken("token-1");
        Config.setSessionId("s1");
        Repro.setUserID("user-1");
        // context.json is written in every test, and eventFiles() subtracts it from the file
        // count.
        dir = Files.createTempDirectory("events").toFile();
        write("context.json", "{}");
    }

    @After
    public void tearDown() {
        server.stop();
        Utils.delete(dir);
    }

    private void write(String name, String text) throws IOException {
        try (FileWriter w = new FileWriter(new File(dir, name))) {
            w.write(text);
        }
    }

    private static String event(String name) {
        return "{\"name\":\"" + name + "\",\"tracked_at\":\"2024-01-02T03:04:05.000Z\"}";
    }

    /**
     * Polls every 20 ms for up to ten seconds, then asserts the condition, so a timeout fails the
     * test.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private int eventFiles() {
        // Counts the files other than context.json; this needs the directory to exist.
        return dir.list().length - 1;
    }

    @Test
    public void uploadsTheSessionsEventsAsOneChunk() throws Exception {
        write("1.json", event("tap"));
        write("2.json", event("___repro___set_user_profile"));
        write("3.json", "not json");
        // Three files, one of them not JSON, are expected to produce two events in a single chunk.
        EventChunkUploader uploader = new EventChunkUploader(dir, 20, 1500, "s1");
        uploader.start();

        await(() -> server.chunks.size() == 1 && eventFiles() == 0);
        JSONObject chunk = server.chunks.get(0);
        JSONArray events = chunk.getJSONArray("events");
        assertEquals(2, events.length());
        // The event was written as 03:04:05.000 and is expected as 03:04:06.500, which is 1500 ms
        // later, the same figure as the uploader's third constructor argument.
        assertEquals("2024-01-02T03:04:06.500Z", events.getJSONObject(0).getString("tracked_at"));
        assertEquals("user-1", chunk.getJSONObject("user").getString("user_id"));
        assertEquals("s1", chunk.getJSONObject("context").getString("session_id"));
        // context.json stays after the upload; only the event files are removed.
        assertTrue(new File(dir, "context.json").exists());
        await(() -> !uploader.isRunning());
    }

    /** Starts an uploader against a server that answers every chunk with status. */
    private AtomicInteger runAgainst(int status, EventChunkUploader uploader) throws Exception {
        AtomicInteger requests = new AtomicInteger();
        // Port 0 picks any free port, and a length of -1 sends the headers with no response body.
        HttpServer http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        http.createContext("/", ex -> {
            requests.incrementAndGet();
            ex.sendResponseHeaders(status, -1);
            ex.close();
        });
        http.start();
        // Points uploads away from StandInServer for the rest of the test.
        Config.ApiConfig.endpoints.setBaseUrl("http://localhost:" + http.getAddress().getPort());
        uploader.start();
        return requests;
    }

    @Test
    public void clientErrorsDropTheFilesWhileRetryableOnesKeepThem() throws Exception {
        write("1.json", event("tap"));
        EventChunkUploader rejected = new EventChunkUploader(dir, 20, 0, "s1");
        // A 400 is sent once, after which the file is discarded and the uploader stops.
        AtomicInteger requests = runAgainst(400, rejected);
        await(() -> requests.get() == 1 && eventFiles() == 0);
        await(() -> !rejected.isRunning());

        for (int status : new int[] {429, 503}) {
            write("2.json", event("tap"));
            EventChunkUploader retrying = new EventChunkUploader(dir, 20, 0, "s1");
            AtomicInteger retries = runAgainst(status, retrying);
            // 429 and 503 are retried: after at least three requests the uploader is still running
            // and the event file is still there; setRunning(false) stops it before the next status
            // is tried.
            await(() -> retries.get() >= 3);
            assertTrue(retrying.isRunning());
            assertEquals(1, eventFiles());
            retrying.setRunning(false);
        }
    }

    @Test
    public void noResponseKeepsTheFiles() throws Exception {
        write("1.json", event("tap"));
        server.stop();
        EventChunkUploader uploader = new EventChunkUploader(dir, 20, 0, "s1");
        uploader.start();
        // With the server stopped the connection fails, yet after 300 ms the uploader is still
        // running and the file is kept.
        Thread.sleep(300);
        assertTrue(uploader.isRunning());
        assertEquals(1, eventFiles());
        uploader.setRunning(false);
    }

    @Test
    public void moveToBackgroundGivesUpAfterThreeRetries() throws Exception {
        write("1.json", event("___repro___move_to_background"));
        EventChunkUploader uploader = new EventChunkUploader(dir, 20, 0, "s1");
        AtomicInteger requests = runAgainst(503, uploader);
        // A background-move event allows one request plus three retries, 4 in all, and then the
        // uploader stops; the pause confirms that no fifth request follows and that the file
        // stays.
        await(() -> requests.get() == 4 && !uploader.isRunning());
        Thread.sleep(100);
        assertEquals(4, requests.get());
        assertEquals(1, eventFiles());
    }

    @Test
    public void movedToBackgroundSessionDeletesItsDirectoryOnceSent() throws Exception {
        write("1.json", event("___repro___move_to_background"));
        EventChunkUploader uploader = new EventChunkUploader(dir, 20, 0, "s1");
        uploader.start();
        // Once its chunk is accepted, a session whose events include a background move has its
        // whole directory removed, context.json included.
        await(() -> !dir.exists());
        assertFalse(uploader.isRunning());
        assertEquals(1, server.chunks.size());
    }
}
