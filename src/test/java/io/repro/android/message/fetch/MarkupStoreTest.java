/*
 * Tests MarkupStore's fetching, memory cache, eviction and prefetch queue against markups served
 * by StandInServer. The store comes from getInstance, and each test uses message ids of its own so
 * that cached entries stay apart. evictStale compares each cached entry's updatedAt with that of
 * the listed message of the same id. The last test works directly on a new MarkupFetchExecutor's
 * queue, with no fetch running.
 */
package io.repro.android.message.fetch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import io.repro.android.Config;
import io.repro.android.Utils;
import io.repro.android.message.model.Message;
import io.repro.android.message.model.MessageItem;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MarkupStoreTest {
    private StandInServer server;
    private final MarkupStore store = MarkupStore.getInstance();

    @Before
    public void setUp() throws Exception {
        Utils.setContext(RuntimeEnvironment.getApplication());
        testsupport.Network.online();
        server = new StandInServer("token-1");
        Config.ApiConfig.endpoints.setBaseUrl(server.url());
        Config.setSdkToken("token-1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * One HTML message with a single item; updatedAt is in milliseconds, so a test can make a
     * listed message newer than its cached copy.
     */
    static Message message(String id, long updatedAt) {
        return new Message(id, Message.Type.HTML, new Date(updatedAt),
                Collections.singletonList(new MessageItem(null, false)), null);
    }

    @Test
    public void loadsMarkupAndServesItFromMemory() throws Exception {
        server.markups.put("load-1", "<p>hello</p>");
        Message message = message("load-1", 1000);
        MarkupStore.Markup markup = store.loadMarkup(message);
        assertEquals("<p>hello</p>", markup.getResponse().result.html.renderedHtml);
        assertSame(markup, store.getFromMemory(message));
        // Throws NotSerializableException if the response or anything it holds cannot be
        // serialized.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(markup.getResponse());

        server.markups.remove("load-1");
        // With the markup gone from the server, loading again returns the same cached object.
        assertSame(markup, store.loadMarkup(message));
        // An id the server does not know yields null.
        assertNull(store.loadMarkup(message("unknown-1", 1000)));
    }

    @Test
    public void serviceMarkupIsCachedOnlyWhenAsked() {
        server.markups.put("nocache-1", "<p>x</p>");
        Message message = new Message("nocache-1", Message.Type.HTML, new Date(1000),
                Collections.singletonList(new MessageItem("shop", true)), Collections.singletonMap("prod", "p-9"));
        // The last argument decides caching: false returns the markup without storing it, and true
        // stores it.
        assertNotNull(store.fetch(message, "user-1", "prod", false));
        assertNull(store.getFromMemory(message));
        assertNotNull(store.fetch(message, "user-1", "prod", true));
        assertNotNull(store.getFromMemory(message));
    }

    @Test
    public void evictStaleKeepsOnlyUpToDateListedEntries() {
        for (String id : new String[] {"keep-1", "stale-1", "unlisted-1"}) {
            server.markups.put(id, "<p>" + id + "</p>");
            assertNotNull(store.loadMarkup(message(id, 1000)));
        }
        // All three were cached at updatedAt 1000. keep-1 is listed at 1000 and stays; stale-1 is
        // listed at 5000, newer than its cached copy, and is dropped; unlisted-1 is not listed at
        // all and is dropped as well.
        store.evictStale(Arrays.asList(message("keep-1", 1000), message("stale-1", 5000)));
        assertNotNull(store.getFromMemory(message("keep-1", 1000)));
        assertNull(store.getFromMemory(message("stale-1", 1000)));
        assertNull(store.getFromMemory(message("unlisted-1", 1000)));
    }

    @Test
    public void prefetchCachesInTheBackground() throws Exception {
        server.markups.put("pre-1", "<p>pre</p>");
        Message message = message("pre-1", 1000);
        // prefetch returns at once, and the loop polls for up to five seconds for the entry to
        // appear.
        store.prefetch(message);
        long end = System.currentTimeMillis() + 5000;
        while (store.getFromMemory(message) == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertNotNull(store.getFromMemory(message));
        store.clearQueue();
        assertTrue(store.getFromMemory(message).isUpToDate(message));
    }

    @Test
    public void removeTasksForAnIdleExecutorDropsOnlyOtherTasksOfTheMessage() {
        MarkupFetchExecutor<MarkupStore.Markup> executor = new MarkupFetchExecutor<>();
        Message message = message("idle-1", 1000);
        // The task for the message being handled; the other queued task for the same message
        // differs only in the third argument, 2.
        MarkupFetchTask current = new MarkupFetchTask(message, TaskExecutor.Priority.LOWEST, 1, "u");
        executor.queue.add(new TaskExecutor.Task<>(new MarkupFetchTask(message, TaskExecutor.Priority.LOWEST, 2, "u"),
                TaskExecutor.Priority.LOWEST, null));
        executor.queue.add(new TaskExecutor.Task<>(current, TaskExecutor.Priority.LOWEST, null));
        // Removes the other queued task for the message but keeps current, which is then first in
        // the queue.
        executor.removeTasksFor(message, current);
        assertEquals(1, executor.queue.size());
        assertSame(current, executor.queue.getFirst().job);
    }
}
