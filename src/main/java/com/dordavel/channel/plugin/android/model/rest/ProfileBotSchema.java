package com.dordavel.channel.plugin.android.model.rest;

import androidx.annotation.Nullable;

import com.dordavel.channel.plugin.android.store.SettingsStore;

/**
 * A profile field that the channel asks for: its key, type ("string", "number") and names.
 */
public class ProfileBotSchema {
    private String key;
    private String type;
    private NameI18n nameI18n;

    public String getKey() {
        return key;
    }

    public String getType() {
        return type;
    }

    @Nullable
    public NameI18n getNameI18n() {
        return nameI18n;
    }

    public static class NameI18n {
        private String en;
        private String ko;
        private String ja;

        /**
         * The name in the plug-in's language, else in English.
         */
        @Nullable
        public String get() {
            // The locale is read on every call, so a change takes effect at once.
            switch (SettingsStore.get().locale.get()) {
                case KOREAN:
                    // A missing translation falls back to English, which may itself be null.
                    return ko != null ? ko : en;
                case JAPANESE:
                    return ja != null ? ja : en;
                default:
                    return en;
            }
        }
    }
}
