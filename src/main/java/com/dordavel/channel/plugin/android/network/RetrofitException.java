package com.dordavel.channel.plugin.android.network;

import androidx.annotation.Nullable;

import com.dordavel.retrofit2.HttpException;

import org.json.JSONObject;

/**
 * A failed server call: an error status with the server's message, or no answer at all.
 */
public class RetrofitException extends RuntimeException {
    private final int statusCode;

    RetrofitException(String message, int statusCode, Throwable cause) {
        super(message, cause);
        this.statusCode = statusCode;
    }

    /** The HTTP status, or 0 when the server could not be reached. */
    public int getStatusCode() {
        return statusCode;
    }

    static RetrofitException from(Throwable t) {
        // An exception that is already wrapped passes through unchanged, so wrapping twice is
        // harmless.
        if (t instanceof RetrofitException) {
            return (RetrofitException) t;
        }
        if (t instanceof HttpException) {
            HttpException http = (HttpException) t;
            return new RetrofitException(serverMessage(http), http.code(), t);
        }
        // Failures that are not HTTP errors get status 0, and a null message becomes the string
        // "null".
        return new RetrofitException(String.valueOf(t.getMessage()), 0, t);
    }

    @Nullable
    private static String serverMessage(HttpException http) {
        try {
            // Reads the body's "message" field. A missing field, empty or non-JSON body falls back
            // to the HTTP reason phrase.
            return new JSONObject(http.response().errorBody().string()).optString("message", http.message());
        } catch (Exception e) {
            return http.message();
        }
    }
}
