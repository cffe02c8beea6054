package io.repro.android.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;

public final class TimeUtil {
    private TimeUtil() {}

    /**
     * Moves a UTC timestamp such as "2020-01-02T03:04:05.678Z" by offset milliseconds and writes
     * it back in the same format.
     */
    public static String applyOffset(String trackedAt, long offset) throws JSONException {
        // A new format on each call, since SimpleDateFormat is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            // Example: "2020-01-02T03:04:05.678Z" with offset 1000 gives
            // "2020-01-02T03:04:06.678Z". A negative offset moves the time back.
            return format.format(new Date(format.parse(trackedAt).getTime() + offset));
        } catch (ParseException e) {
            // Parse errors become JSONException, so callers that handle JSON errors catch this
            // too.
            throw new JSONException("invalid tracked_at: " + trackedAt);
        }
    }
}
