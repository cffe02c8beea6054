package com.dordavel.channel.plugin.android;

import java.util.Locale;

/**
 * The languages the plug-in speaks. toString() is the string key of the language's name.
 */
public enum CHLocale {
    ENGLISH("en"), KOREAN("ko"), JAPANESE("ja");

    private final String code;

    CHLocale(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public Locale toLocale() {
        return new Locale(code);
    }

    /**
     * The locale for a language code, English when the plug-in does not speak it.
     */
    public static CHLocale fromCode(String code) {
        for (CHLocale locale : values()) {
            if (locale.code.equals(code)) {
                return locale;
            }
        }
        return ENGLISH;
    }

    @Override
    public String toString() {
        return "ch.language." + code;
    }
}
