/*
 * A plain LinearLayout subtype. Its type alone makes GradientHeaderCoordinatorLayout add it
 * directly, with no wrapper and no header padding.
 */
package com.dordavel.channel.plugin.android.view.coordinator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class OverlayView extends LinearLayout {
    public OverlayView(@NonNull Context context) {
        super(context);
    }

    public OverlayView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public OverlayView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
