/*
 * Masks its children by drawing them into an offscreen layer, then drawing the mask over them in a
 * second layer composited with DST_IN. Only the parts of the children under opaque mask pixels
 * survive, scaled by the mask's alpha. setMask invalidates so the next draw uses the new mask.
 */
package com.dordavel.channel.plugin.android.view.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

/**
 * A FrameLayout whose children show only where the mask drawable is opaque.
 */
public class MaskableFrameLayout extends FrameLayout {
    @Nullable
    private Drawable mask;
    private final Paint maskPaint = new Paint();

    public MaskableFrameLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    public void setMask(@Nullable Drawable mask) {
        this.mask = mask;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Without a mask the children draw straight onto the canvas and no offscreen layer is
        // used.
        if (mask == null) {
            super.dispatchDraw(canvas);
            return;
        }
        // The saved count is kept so that one restore can later pop both layers.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.dispatchDraw(canvas);
        // This second layer is composited with the DST_IN paint when it is restored, so the mask
        // drawn into it cuts the children beneath it.
        canvas.saveLayer(0, 0, getWidth(), getHeight(), maskPaint);
        mask.setBounds(0, 0, getWidth(), getHeight());
        mask.draw(canvas);
        // Restoring to the first count pops the mask layer, which applies the mask, and then the
        // children's layer, which blends the masked result onto the canvas.
        canvas.restoreToCount(layer);
    }
}
