/*
 * A NestedScrollView that lets touches fall through its top padding and reports when its ability
 * to scroll further down changes. A down press landing in the part of the top padding still on
 * screen returns false, so views underneath can take the gesture. Each scroll compares
 * canScrollVertically(1) with the stored state, and the listener is called only when that state
 * differs.
 */
package com.dordavel.channel.plugin.android.view.coordinator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

public class PaddingNestedScrollView extends NestedScrollView {
    @Nullable
    private Boolean isBottomScrollable = null;
    @Nullable
    private OnBottomScrollableStateChangeListener listener;

    public PaddingNestedScrollView(@NonNull Context context) {
        super(context);
    }

    public PaddingNestedScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PaddingNestedScrollView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(@Nullable OnBottomScrollableStateChangeListener listener) {
        this.listener = listener;
    }

    // Touches that start inside the visible top padding are not consumed.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int y = (int) event.getY();
        // Content starts at getPaddingTop() minus scrollY in view coordinates. For example, with
        // padding 200 and scrollY 50, a down press at y below 150 passes through.
        if (y < getPaddingTop() - getScrollY() && event.getAction() == MotionEvent.ACTION_DOWN) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        boolean newState = canScrollVertically(1);
        if (isBottomScrollable == null || isBottomScrollable != newState) {
            isBottomScrollable = newState;
            if (listener != null) {
                listener.onBottomScrollableStateChanged(isBottomScrollable);
            }
        }
    }
}
