/*
 * Inflates a layout holding a mask container and a colour view into this frame, then applies a
 * mask drawable and a background colour read from XML attributes. Both values come from a single
 * styled-attribute read during construction, and setColor can recolour the back view afterwards.
 */
package com.dordavel.channel.plugin.android.view.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dordavel.channel.plugin.android.R;

public class BorderBackgroundView extends FrameLayout {
    private View backColorView;

    public BorderBackgroundView(@NonNull Context context) {
        super(context);

        init(context, null);
    }

    public BorderBackgroundView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public BorderBackgroundView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs);
    }

    /**
     * All three constructors share this. Inflation attaches the children to this view, so the
     * lookups run against root. Without attributes, neither a mask nor a colour is set, and the
     * colour view keeps its layout default.
     */
    private void init(@NonNull Context context, @Nullable AttributeSet attrs) {
        final View root = LayoutInflater.from(context).inflate(R.layout.ch_view_border_background, this, true);
        final MaskableFrameLayout maskLayout = root.findViewById(R.id.chMaskBorderBackground);
        backColorView = root.findViewById(R.id.chColorBorderBackground);

        if (attrs != null) {
            final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.BorderBackgroundView, 0, 0);

            try {
                maskLayout.setMask(a.getDrawable(R.styleable.BorderBackgroundView_ch_bbv_mask));
                // A missing colour attribute yields 0, which as an ARGB int is fully transparent.
                setColor(a.getColor(R.styleable.BorderBackgroundView_ch_bbv_backColor, 0));
            } finally {
                // Recycling in finally releases the TypedArray even if setting the mask throws.
                a.recycle();
            }
        }
    }

    public void setColor(final int color) {
        // findViewById returns null when the inflated layout has no view with that id, and this
        // guard makes the call a no-op in that case.
        if (backColorView != null) {
            backColorView.setBackgroundColor(color);
        }
    }
}
