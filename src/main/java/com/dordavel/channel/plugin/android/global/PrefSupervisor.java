package com.dordavel.channel.plugin.android.global;

import android.content.Context;
import android.content.SharedPreferences;

import com.dordavel.channel.plugin.android.CHLocale;
import com.dordavel.channel.plugin.android.store.SettingsStore;

/**
 * The plug-in's settings in the app's preferences.
 */
public class PrefSupervisor {
    private static final String TRANSLATE = "translate";
    private static final String SHOW_CLOSED_CHAT = "showClosedChat";
    private static final String PUSH_ALARM = "pushAlarm";
    private static final String LOCALE = "locale";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("com.dordavel.channel.plugin.android", Context.MODE_PRIVATE);
    }

    /**
     * Puts the saved settings into SettingsStore; unsaved ones keep the store's defaults.
     */
    public static void loadSettings(Context context) {
        SharedPreferences prefs = prefs(context);
        SettingsStore store = SettingsStore.get();
        store.showTranslation.set(prefs.getBoolean(TRANSLATE, store.showTranslation.get()));
        store.showClosedChat.set(prefs.getBoolean(SHOW_CLOSED_CHAT, store.showClosedChat.get()));
        store.raiseSoundVibrate.set(isEnabledPushAlarm(context));
        store.locale.set(CHLocale.fromCode(prefs.getString(LOCALE, store.locale.get().getCode())));
    }

    public static void setTranslateOption(Context context, boolean value) {
        prefs(context).edit().putBoolean(TRANSLATE, value).apply();
    }

    public static void setShowClosedChat(Context context, boolean value) {
        prefs(context).edit().putBoolean(SHOW_CLOSED_CHAT, value).apply();
    }

    public static void setPushAlarm(Context context, boolean value) {
        prefs(context).edit().putBoolean(PUSH_ALARM, value).apply();
    }

    public static boolean isEnabledPushAlarm(Context context) {
        return prefs(context).getBoolean(PUSH_ALARM, true);
    }

    public static void setLocale(Context context, CHLocale locale) {
        prefs(context).edit().putString(LOCALE, locale.getCode()).apply();
    }
}
