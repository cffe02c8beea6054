package com.dordavel.channel.plugin.android.util.lang;

import java.util.ArrayList;
import java.util.List;

public class StringUtils {
    /**
     * Splits on the separator and drops empty parts: "/user-chats/1" gives ["user-chats", "1"].
     */
    public static String[] split(String text, char separator) {
        List<String> parts = new ArrayList<>();
        // The separator is quoted because split takes a regex. Unquoted, "." or "|" would match
        // every character. Empty text gives an empty array.
        for (String part : text.split(java.util.regex.Pattern.quote(String.valueOf(separator)))) {
            if (!part.isEmpty()) {
                parts.add(part);
            }
        }
        return parts.toArray(new String[0]);
    }
}
