/*
 * Uses one GradientDrawable with 12dp corners as its background. setBorderColor and setBackColor
 * change that drawable in place, so the box updates without needing a new background.
 */
package com.dordavel.channel.plugin.android.view.layout;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

/**
 * A rounded box with a border colour and a back colour.
 */
public class ChBorderLayout extends FrameLayout {
    private final GradientDrawable background = new GradientDrawable();

    public ChBorderLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        background.setCornerRadius(12 * getResources().getDisplayMetrics().density);
        setBackground(background);
    }

    public void setBorderColor(int color) {
        // The stroke is one dp, rounded to whole pixels. For example, density 2.75 gives a 3-pixel
        // border.
        background.setStroke(Math.round(getResources().getDisplayMetrics().density), color);
    }

    public void setBackColor(int color) {
        background.setColor(color);
    }
}
