package com.dordavel.channel.plugin.android.util.message;

import android.text.Html;

import androidx.annotation.Nullable;

public class MessageParserUtils {
    /**
     * A message's text with its markup (tags, entities) turned into styled text.
     */
    public static CharSequence parseText(@Nullable String text) {
        // Null text gives an empty string, never null.
        return text == null ? "" : Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
    }
}
