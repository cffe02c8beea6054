/*
 * Turns an HTML string into styled text using the legacy parsing mode.
 */
package com.dordavel.channel.plugin.android.util;

import android.text.Html;
import android.text.Spanned;

public class Utils {
    public static Spanned getHtmlFormattedText(String html) {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }
}
