package io.repro.android;

import android.util.Log;

/**
 * The module's log. Two sets of names are in use, log/debug/warn/error and d/w/e; both write to
 * the same tag.
 */
public final class Logger {
    private static final String TAG = "Repro";

    private Logger() {}

    /**
     * log writes at info level, not at debug level.
     */
    public static void log(String message) { Log.i(TAG, message); }

    public static void log(String message, Throwable t) { Log.i(TAG, message, t); }

    public static void debug(String message) { Log.d(TAG, message); }

    public static void debug(String message, Throwable t) { Log.d(TAG, message, t); }

    public static void warn(String message) { Log.w(TAG, message); }

    public static void error(String message, Throwable t) { Log.e(TAG, message, t); }

    /**
     * The short names forward to the long ones, so both write alike.
     */
    public static void d(String message) { debug(message); }

    public static void d(String message, Throwable t) { debug(message, t); }

    public static void w(String message) { warn(message); }

    /**
     * e has no Throwable form, and error has only that form.
     */
    public static void e(String message) { Log.e(TAG, message); }
}
