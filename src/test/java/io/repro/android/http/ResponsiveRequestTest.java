/*
 * Exercises ResponsiveRequest.execute against two local servers. StandInServer records posted
 * chunks and refuses a post that lacks the SDK token header. The slow HttpServer waits two seconds
 * before replying. Results come back as an HttpResponse status code, as a ResponseTimeoutException
 * when the timeout passes first, or as null after cancel().
 */
package io.repro.android.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import io.repro.android.Config;
import io.repro.android.Utils;
import io.repro.android.http.response.HttpResponse;

import java.net.InetSocketAddress;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ResponsiveRequestTest {
    private StandInServer server;
    private HttpServer slow;

    @Before
    public void setUp() throws Exception {
        Utils.setContext(RuntimeEnvironment.getApplication());
        testsupport.Network.online();
        server = new StandInServer("token-1");
        Config.ApiConfig.endpoints.setBaseUrl(server.url());
        slow = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        slow.createContext("/", ex -> {
            try {
                // Sleeps 2000 ms on every request, far longer than the 200 ms timeout and the 200
                // ms cancel delay used below.
                Thread.sleep(2000);
            } catch (InterruptedException ignored) {
            }
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        slow.start();
    }

    @After
    public void tearDown() {
        server.stop();
        slow.stop(0);
    }

    @Test
    public void postsAndReadsTheServersAnswer() throws Exception {
        HttpRequest request = new HttpRequest.HttpRequestBuilder(HttpRequest.HttpMethod.POST, Config.ApiConfig.eventsUrl())
                .setHeaders(Collections.singletonMap("X-Repro-SDK-Token", "token-1"))
                .setBody("{\"context\":{},\"events\":[]}")
                .build();
        HttpResponse response = new ResponsiveRequest().execute(request, 5000);
        // With the token header the post gets 201, and the chunk is recorded.
        assertEquals(201, response.getStatusCode());
        assertEquals(1, server.chunks.size());

        HttpRequest wrong = new HttpRequest.HttpRequestBuilder(HttpRequest.HttpMethod.POST, Config.ApiConfig.eventsUrl())
                .setBody("{}").build();
        // The same post without the X-Repro-SDK-Token header is refused with 401.
        assertEquals(401, new ResponsiveRequest().execute(wrong, 5000).getStatusCode());
    }

    @Test
    public void timesOutAndCancels() throws Exception {
        HttpRequest request = new HttpRequest.HttpRequestBuilder(HttpRequest.HttpMethod.GET,
                "http://localhost:" + slow.getAddress().getPort() + "/").build();
        try {
            // A 200 ms timeout against a two-second reply must throw rather than return.
            new ResponsiveRequest().execute(request, 200);
            fail("expected a timeout");
        } catch (ResponsiveRequest.ResponseTimeoutException expected) {
        }

        ResponsiveRequest cancelled = new ResponsiveRequest();
        // Cancels from another thread while execute is blocked waiting on the slow server.
        new Thread(() -> {
            try {
                Thread.sleep(200);
            } catch (InterruptedException ignored) {
            }
            cancelled.cancel();
        }).start();
        // A cancelled request returns null instead of throwing, and the instance stays cancelled:
        // a second execute also returns null.
        assertNull(cancelled.execute(request, 5000));
        assertNull(cancelled.execute(request, 5000));
    }
}
