package com.dordavel.channel.plugin.android.view.button;

/**
 * A view that takes the plug-in's colours.
 */
public interface ThemeEffectiveView {
    /**
     * Both arguments are colour ints.
     */
    void onThemeChange(int backColor, int textColor);
}
