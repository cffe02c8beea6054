/*
 * Each setting starts from a default: the language from the device locale, and the three flags
 * true.
 */
package com.dordavel.channel.plugin.android.store;

import com.dordavel.channel.plugin.android.CHLocale;
import com.dordavel.channel.plugin.android.store.state.State;

import java.util.Locale;

/**
 * The user's plug-in settings; the start loads them from the preferences.
 */
public class SettingsStore {
    private static final SettingsStore instance = new SettingsStore();

    /**
     * The default is taken from the device language code when the class loads; for example "ko" is
     * passed to CHLocale.fromCode.
     */
    public final State<CHLocale> locale = new State<>(CHLocale.fromCode(Locale.getDefault().getLanguage()));
    public final State<Boolean> showTranslation = new State<>(true);
    public final State<Boolean> showClosedChat = new State<>(true);
    public final State<Boolean> raiseSoundVibrate = new State<>(true);

    public static SettingsStore get() {
        return instance;
    }
}
