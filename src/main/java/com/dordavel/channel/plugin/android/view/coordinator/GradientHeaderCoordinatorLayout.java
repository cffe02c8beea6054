/*
 * Paints a diagonal linear gradient across a header strip at the top of this FrameLayout and keeps
 * content pushed below that header. addView sorts each child by type. The first AppBarLayout
 * becomes the header, and a global layout listener watches its height. The first NestedScrollView,
 * and every other child apart from OverlayView (wrapped in a FrameLayout), get a top padding equal
 * to that height. OverlayView children are added as they are. The colors come from a
 * PluginSelector binding held while attached. When fullscreen is supported, the top system window
 * inset is added to this layout's own top padding and to the painted height.
 */
package com.dordavel.channel.plugin.android.view.coordinator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.appbar.AppBarLayout;
import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.selector.PluginSelector;
import com.dordavel.channel.plugin.android.store.binder.Binder;
import com.dordavel.channel.plugin.android.util.Initializer;
import com.dordavel.channel.plugin.android.util.Views;

import java.util.ArrayList;
import java.util.List;

public class GradientHeaderCoordinatorLayout extends FrameLayout {
    static final String TAG = "GradientHeader";

    private Context context;
    /**
     * Views whose top padding is kept equal to headerHeight. Neither the app bar nor overlays are
     * ever added here.
     */
    private List<View> paddingEffectiveViews = new ArrayList<>();

    private int themeColor = Color.BLACK;
    private int gradientColor = Color.WHITE;

    @Nullable
    private Binder binder;

    /**
     * Height of the app bar in pixels. It stays 0 until the app bar's layout listener reports a
     * different height.
     */
    private int headerHeight = 0;

    @Nullable
    private AppBarLayout appBarLayout;
    @Nullable
    private ViewTreeObserver.OnGlobalLayoutListener headerLayoutListener;
    @Nullable
    private NestedScrollView nestedScrollView;
    @Nullable
    OnNestedScrollChangeListener onNestedScrollChangeListener;

    /**
     * Created by applyPaint the first time it sees a positive height. While it is null,
     * drawBackground draws nothing.
     */
    @Nullable
    private Paint backgroundPaint = null;

    public GradientHeaderCoordinatorLayout(@NonNull Context context) {
        super(context);
        init(context);
    }

    public GradientHeaderCoordinatorLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GradientHeaderCoordinatorLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Initializer
    private void init(Context context) {
        this.context = context;
        // A ViewGroup skips onDraw unless told otherwise, and onDraw paints the gradient.
        setWillNotDraw(false);

        // Inflating into this view calls the overridden addView, so the inflated views are routed
        // like any other child.
        LayoutInflater.from(context).inflate(R.layout.ch_plugin_layout_gradient_header_coordinator, this, true);

        // The layout draws behind the status bar and listens for insets only on devices where
        // fullscreen is supported.
        if (Views.isFullscreenSupporting()) {
            setFitsSystemWindows(true);
            setupForInsets();
        }
    }

    /**
     * Holds the latest insets once the listener has fired. From then on, setPadding and
     * getBackgroundHeight add its top inset.
     */
    @Nullable
    private WindowInsetsCompat mLastInsets;

    private void setupForInsets() {
        if (ViewCompat.getFitsSystemWindows(this)) {
            if (mApplyWindowInsetsListener == null) {
                // The listener is built once and reused on later calls.
                mApplyWindowInsetsListener = (v, insets) -> {
                    applyInsets(insets);
                    // The insets are returned as received, not consumed.
                    return insets;
                };
            }

            ViewCompat.setOnApplyWindowInsetsListener(this, mApplyWindowInsetsListener);

            // These flags let the layout extend under the status bar, which is why the top inset
            // is added back as padding.
            setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            ViewCompat.setOnApplyWindowInsetsListener(this, null);
        }
    }
    @Nullable
    private androidx.core.view.OnApplyWindowInsetsListener mApplyWindowInsetsListener;

    private void applyInsets(WindowInsetsCompat insets) {
        mLastInsets = insets;

        // Zero is requested so the override turns it into a top padding equal to the inset. For
        // example, a 72px status bar gives padding (0, 72, 0, 0). Any padding set before is
        // discarded.
        setPadding(0,0,0,0);
        invalidate();
    }

    // The top system window inset is always added to the requested top padding.
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        if(mLastInsets != null) {
            super.setPadding(left, top + mLastInsets.getSystemWindowInsetTop(), right, bottom);
        } else {
            super.setPadding(left, top, right, bottom);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A fresh binding is made on each attach and released on detach. A null plugin leaves the
        // current colors unchanged.
        binder = PluginSelector.bindPlugin(plugin -> {
                if(plugin != null) {
                    refreshColor(plugin.getBackgroundColor(), plugin.getGradientColor());
                    invalidate();
                }
        });
        // The header listener waits on the app bar's own observer until the first attach; each
        // attach moves it to this window's observer, and detach takes it off again.
        if (appBarLayout != null) {
            appBarLayout.getViewTreeObserver().removeOnGlobalLayoutListener(headerLayoutListener);
            getViewTreeObserver().addOnGlobalLayoutListener(headerLayoutListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (binder != null) {
            binder.unbind();
            binder = null;
        }
        if (appBarLayout != null) {
            getViewTreeObserver().removeOnGlobalLayoutListener(headerLayoutListener);
        }
    }

    private void refreshColor(int themeColor, int gradientColor) {
        this.themeColor = themeColor;
        this.gradientColor = gradientColor;
        // The shader is rebuilt with the new colors, but only if the painted height is already
        // positive.
        applyPaint();
        invalidate();
    }

    private void refreshHeaderHeight(int headerHeight) {
        this.headerHeight = headerHeight;
        applyPaint();
        // Content padding uses headerHeight alone, because this layout's own top padding already
        // carries the inset.
        applyContentPadding();
        invalidate();
    }

    /**
     * For example, a header of 150 with an inset of 72 gives a painted strip 222 pixels tall,
     * starting at the view's top edge.
     */
    protected int getBackgroundHeight() {
        if(mLastInsets != null) {
            return headerHeight + mLastInsets.getSystemWindowInsetTop();
        }
        return this.headerHeight;
    }

    private void applyPaint() {
        applyPaint(getBackgroundHeight());
    }

    protected void applyPaint(int height) {
        if(height > 0) {
            // The gradient runs from themeColor at the top-left to gradientColor at (measured
            // width, height), and CLAMP holds the end colors beyond that. Before the first measure
            // the width is 0, so the gradient runs straight down.
            LinearGradient gradient = new LinearGradient(
                    0, 0,
                    getMeasuredWidth(), height,
                    themeColor, gradientColor, Shader.TileMode.CLAMP);
            // One Paint is reused, and only its shader is swapped.
            if (backgroundPaint == null) {
                backgroundPaint = new Paint();
            }
            backgroundPaint.clearShadowLayer();
            backgroundPaint.setShader(gradient);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For a ViewGroup, super.onDraw draws nothing over the background, and children are drawn
        // after onDraw, so they appear on top of the gradient.
        drawBackground(canvas);
    }

    protected void drawBackground(Canvas canvas) {
        if (backgroundPaint != null) {
            canvas.drawRect(0,0, getWidth(), getBackgroundHeight(), backgroundPaint);
        }
    }

    @Override
    public void addView(@Nullable View child, int index, ViewGroup.LayoutParams params) {
        // Null children are dropped silently.
        if (child == null) return;

        if(child.getId() == R.id.rootGradientHeaderCoordinator) {
            super.addView(child, index, params);
        } else if (child instanceof AppBarLayout) {
            // Only the first app bar is kept. A second one is logged and never added.
            if (appBarLayout == null) {
                appBarLayout = ((AppBarLayout) child);
                // The app bar is made transparent so the gradient shows through, and it stops
                // handling the inset that this layout already pads for.
                appBarLayout.setBackgroundColor(Color.TRANSPARENT);
                appBarLayout.setFitsSystemWindows(false);
                // The listener is stored so attach and detach can move it between observers. It
                // acts only when the height changes: it refreshes paint and padding, then reports
                // the current scroll together with the new height.
                appBarLayout.getViewTreeObserver().addOnGlobalLayoutListener(headerLayoutListener = () -> {
                    if (appBarLayout != null && appBarLayout.getHeight() != headerHeight) {
                        refreshHeaderHeight(appBarLayout.getHeight());
                        if (nestedScrollView != null && onNestedScrollChangeListener != null) {
                            onNestedScrollChangeListener.onScrollChange(nestedScrollView.getScrollY(), appBarLayout.getHeight());
                        }
                    }
                });
                super.addView(child, index, params);
                invalidate();
            } else {
                Log.e(TAG, "AppBarLayout can handle only one");
            }
        } else if (child instanceof NestedScrollView) {
            if (nestedScrollView == null) {
                nestedScrollView = ((NestedScrollView) child);
                // Each scroll reports scrollY along with the current header height. The cast
                // selects NestedScrollView's listener type over View's.
                nestedScrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                    if (onNestedScrollChangeListener != null) {
                        onNestedScrollChangeListener.onScrollChange(scrollY, headerHeight);
                    }
                });
                super.addView(child, index, params);
                // Padding is applied at once using the current headerHeight, which is 0 until the
                // header's first layout.
                appendPaddingEffectiveViews(child);
            } else {
                Log.e(TAG, "NestedScrollView can handle only one");
            }
        } else if (child instanceof OverlayView) {
            super.addView(child, index, params);
        } else {
            // The child keeps its own params inside a MATCH_PARENT wrapper. The wrapper takes the
            // header padding, so the child's own padding is left untouched.
            FrameLayout wrapper = new FrameLayout(context);
            wrapper.addView(child, params);
            super.addView(wrapper, index, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            appendPaddingEffectiveViews(wrapper);
        }
    }

    private void appendPaddingEffectiveViews(View view) {
        paddingEffectiveViews.add(view);
        applyContentPadding();
    }

    private void applyContentPadding() {
        for (View view: paddingEffectiveViews) {
            // Only the top padding is replaced; left, right and bottom are kept.
            view.setPadding(view.getPaddingLeft(), headerHeight, view.getPaddingRight(), view.getPaddingBottom());
        }
    }

    /**
     * The listener receives (scrollY, headerHeight) on each scroll of the NestedScrollView and
     * whenever the header height changes.
     */
    public void setOnNestedScrollChangeListener(@Nullable OnNestedScrollChangeListener listener) {
        onNestedScrollChangeListener = listener;
    }
}
