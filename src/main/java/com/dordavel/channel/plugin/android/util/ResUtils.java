/*
 * Resolves string resources by name in a chosen locale. The three-argument getString copies the
 * context's configuration, sets the locale on the copy, and looks the key up through a
 * configuration context. Shorter overloads fill in the locale from SettingsStore and the context
 * from the one saved by init, so init must run before the context-free calls. An unknown key gives
 * null.
 */
package com.dordavel.channel.plugin.android.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.dordavel.channel.plugin.android.CHLocale;
import com.dordavel.channel.plugin.android.store.SettingsStore;

/**
 * The plug-in's resources. Its texts are string resources named "ch.*", read in the plug-in's own
 * language (SettingsStore.locale), not the device's.
 */
public class ResUtils {
    private static Context appContext;

    public static void init(Context context) {
        // Keeps the application context, so this static field never holds on to an activity.
        appContext = context.getApplicationContext();
    }

    @Nullable
    public static String getString(Context context, CHLocale locale, String key) {
        // Works on a copy, so the caller's own configuration and its locale stay unchanged.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale.toLocale());
        Resources resources = context.createConfigurationContext(config).getResources();
        // getIdentifier returns 0 when no string resource has this name, so a key such as
        // "ch.missing" yields null instead of throwing.
        int id = resources.getIdentifier(key, "string", context.getPackageName());
        return id == 0 ? null : resources.getString(id);
    }

    @Nullable
    public static String getString(Context context, String key) {
        return getString(context, SettingsStore.get().locale.get(), key);
    }

    @Nullable
    public static String getString(String key) {
        return getString(appContext, key);
    }

    /**
     * Null when the "ch.unknown" resource is absent.
     */
    public static String getUnknown() {
        return getString("ch.unknown");
    }

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static int getDimen(Context context, int dimenRes) {
        // Converts to whole pixels. For example, a 12dp dimension at density 2.0 gives 24.
        return context.getResources().getDimensionPixelSize(dimenRes);
    }
}
