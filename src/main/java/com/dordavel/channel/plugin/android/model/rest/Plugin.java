package com.dordavel.channel.plugin.android.model.rest;

import android.graphics.Color;

/**
 * The plug-in's look, set on the server: colours as "#RRGGBB".
 */
public class Plugin {
    private String backgroundColor;
    private String gradientColor;
    private String textColor;

    public int getBackgroundColor() {
        // Color.parseColor throws on a malformed value such as "#12", and there is no fallback.
        return Color.parseColor(backgroundColor);
    }

    public int getGradientColor() {
        return Color.parseColor(gradientColor);
    }

    /** The colour of text on the background colour. */
    public int getTextColor() {
        // Unlike the other two colours, this one is meant for text drawn over the background.
        return Color.parseColor(textColor);
    }
}
