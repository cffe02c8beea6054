/*
 * Shares one Gson built with serializeNulls, so null fields are written as JSON null instead of
 * being left out.
 */
package com.dordavel.channel.plugin.android.util;

import com.dordavel.com.google.gson.Gson;
import com.dordavel.com.google.gson.GsonBuilder;

public class ParseUtils {
    private static final Gson gson = new GsonBuilder().serializeNulls().create();

    public static Gson getCustomGson() {
        return gson;
    }
}
