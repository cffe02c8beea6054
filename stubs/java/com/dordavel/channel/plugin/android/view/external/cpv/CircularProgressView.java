/*
 * Stand-in for the vendored CircularProgressView library, which can't be had here: an
 * indeterminate ProgressBar.
 */
package com.dordavel.channel.plugin.android.view.external.cpv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

/**
 * A spinning circle for work in progress.
 */
public class CircularProgressView extends ProgressBar {
    public CircularProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
