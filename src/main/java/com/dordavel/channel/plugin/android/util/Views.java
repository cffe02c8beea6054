/*
 * Holds a platform version check and visibility helpers. The two-argument setVisibility hides with
 * GONE, so the view gives up its space. The three-argument form can hide with INVISIBLE instead,
 * which keeps the space.
 */
package com.dordavel.channel.plugin.android.util;

import android.os.Build;
import android.view.View;

public class Views {
    /**
     * Whether layouts may draw under the status bar (API 21 and later).
     */
    public static boolean isFullscreenSupporting() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static void setVisibility(View view, boolean visible) {
        setVisibility(view, visible, View.GONE);
    }

    public static void setVisibility(View view, boolean visible, int hiddenVisibility) {
        view.setVisibility(visible ? View.VISIBLE : hiddenVisibility);
    }
}
