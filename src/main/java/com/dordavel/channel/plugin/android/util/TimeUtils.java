package com.dordavel.channel.plugin.android.util;

import androidx.annotation.Nullable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * The time of day of a timestamp in milliseconds, such as "14:05"; null without one.
     */
    @Nullable
    public static String getTime(@Nullable Long millis) {
        // A new formatter per call, since SimpleDateFormat is not safe to share across threads.
        // Locale.US keeps the digits ASCII, and the device time zone applies.
        return millis == null ? null : new SimpleDateFormat("HH:mm", Locale.US).format(new Date(millis));
    }
}
