/*
 * Keeps the SDK token and session id in volatile static fields, so a value set on one thread is
 * seen on others. It builds API URLs by appending a path to a base URL that setBaseUrl can replace
 * at runtime. eventsUrl reads the single Endpoints instance held by ApiConfig.
 */
package io.repro.android;

import android.net.Uri;

/**
 * The module's settings: the SDK token, the current session and the API endpoints.
 */
public final class Config {
    private static volatile String sdkToken;
    private static volatile String sessionId;

    private Config() {}

    public static String getSdkToken() {
        return sdkToken;
    }

    public static void setSdkToken(String token) {
        sdkToken = token;
    }

    public static String getSessionId() {
        return sessionId;
    }

    public static void setSessionId(String id) {
        sessionId = id;
    }

    public static class ApiConfig {
        public static final Endpoints endpoints = new Endpoints();

        public static String eventsUrl() {
            // A nested class can call Endpoints' private url method, because the two share the
            // outer class Config.
            return endpoints.url("v1/events");
        }
    }

    public static class Endpoints {
        private volatile String baseUrl = "https://api.repro.example";

        public void setBaseUrl(String url) {
            baseUrl = url;
        }

        public String getMarkupUrl() {
            return url("v1/markup");
        }

        private String url(String path) {
            // appendEncodedPath adds the path as given, without escaping. For example, a base
            // ending in "/api" with "v1/events" gives ".../api/v1/events".
            return Uri.parse(baseUrl).buildUpon().appendEncodedPath(path).build().toString();
        }
    }
}
