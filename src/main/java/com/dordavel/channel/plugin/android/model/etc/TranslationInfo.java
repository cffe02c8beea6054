/*
 * Holds the state and fetched text of one message translation. Both are mutable, so a caller can
 * advance the state and fill in the text in place while the key stays fixed.
 */
package com.dordavel.channel.plugin.android.model.etc;

import androidx.annotation.Nullable;

import com.dordavel.channel.plugin.android.enumerate.TranslationState;

/**
 * A message's translation into one language, and whether it is shown.
 */
public class TranslationInfo {
    private final String key;
    private TranslationState state;
    @Nullable
    private String text;

    public TranslationInfo(String key, TranslationState state) {
        this.key = key;
        this.state = state;
    }

    /**
     * Joins the ids and language with colons; for example "c1", "m9" and "ko" give "c1:m9:ko", and
     * a null id becomes the text "null" rather than failing.
     */
    public static String createKey(@Nullable String chatId, @Nullable String messageId, String language) {
        return chatId + ":" + messageId + ":" + language;
    }

    public String getKey() {
        return key;
    }

    public TranslationState getState() {
        return state;
    }

    public void setState(TranslationState state) {
        this.state = state;
    }

    @Nullable
    public String getText() {
        return text;
    }

    public void setText(@Nullable String text) {
        this.text = text;
    }
}
