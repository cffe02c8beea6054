/*
 * Holds an HTTP status code and an optional raw body; the body array is stored and returned as
 * given, without a copy.
 */
package io.repro.android.http.response;

import androidx.annotation.Nullable;

public class HttpResponse {
    private final int statusCode;
    private final byte[] body;

    public HttpResponse(int statusCode, @Nullable byte[] body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Nullable
    public byte[] getBody() {
        return body;
    }
}
