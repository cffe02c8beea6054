/*
 * Stand-in for the backends this SDK talks to, which can't be had here. It runs on localhost and
 * keeps real state in memory: the event chunks it accepted, the markups of the messages it holds
 * and the image files it serves. Runs and tests point the SDK's endpoints at url().
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {
    public final String sdkToken;
    /** Event chunks accepted, in order. */
    public final List<JSONObject> chunks = Collections.synchronizedList(new ArrayList<>());
    /** Rendered HTML by message ID. */
    public final Map<String, String> markups = new ConcurrentHashMap<>();
    /** Image files by name, served under /images/. */
    public final Map<String, byte[]> images = new ConcurrentHashMap<>();

    protected final HttpServer http;

    public StandInServer(String sdkToken) throws IOException {
        this.sdkToken = sdkToken;
        http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        http.createContext("/v1/events", this::events);
        http.createContext("/v1/markup", this::markup);
        http.createContext("/images/", this::image);
        http.start();
    }

    public String url() {
        return "http://localhost:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void events(HttpExchange ex) throws IOException {
        if (!sdkToken.equals(ex.getRequestHeaders().getFirst("X-Repro-SDK-Token"))) {
            send(ex, 401, "{\"error\":\"invalid token\"}");
            return;
        }
        try {
            JSONObject chunk = new JSONObject(new String(readBody(ex), StandardCharsets.UTF_8));
            chunk.getJSONObject("context");
            chunk.getJSONArray("events");
            chunks.add(chunk);
            send(ex, 201, "{}");
        } catch (JSONException e) {
            send(ex, 400, "{\"error\":\"not an event chunk\"}");
        }
    }

    private void markup(HttpExchange ex) throws IOException {
        Map<String, String> query = query(ex);
        if (!sdkToken.equals(query.get("token"))) {
            send(ex, 401, "{\"success\":false}");
            return;
        }
        String html = markups.get(String.valueOf(query.get("encoded_id")));
        try {
            JSONObject body = new JSONObject().put("success", html != null);
            if (html != null) {
                body.put("results", new JSONObject().put("message", new JSONObject().put("rendered_html", html)));
            }
            send(ex, 200, body.toString());
        } catch (JSONException e) {
            send(ex, 500, "{}");
        }
    }

    private void image(HttpExchange ex) throws IOException {
        byte[] data = images.get(ex.getRequestURI().getPath().substring("/images/".length()));
        if (data == null) {
            send(ex, 404, "");
        } else {
            send(ex, 200, data);
        }
    }

    protected static Map<String, String> query(HttpExchange ex) {
        Map<String, String> map = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    protected static byte[] readBody(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    protected static void send(HttpExchange ex, int status, String body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json");
        send(ex, status, body.getBytes(StandardCharsets.UTF_8));
    }

    protected static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
