/*
 * Builds custom widgets under Robolectric's native graphics mode so that they really draw into
 * bitmaps and can be checked pixel by pixel. show attaches a view to the activity and fixes its
 * size with exact measure specs and a layout at the origin, and render then draws it into an ARGB
 * bitmap of that size. The gradient-header test pushes Plugin colours through PluginStore and
 * expects the header to repaint and the content to be padded by the app bar height. The other two
 * tests read attribute sets built as an inflater would pass them.
 */
package com.dordavel.channel.plugin.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.model.rest.Plugin;
import com.dordavel.channel.plugin.android.store.PluginStore;
import com.dordavel.channel.plugin.android.util.ParseUtils;
import com.dordavel.channel.plugin.android.view.coordinator.GradientHeaderCoordinatorLayout;
import com.dordavel.channel.plugin.android.view.coordinator.PaddingNestedScrollView;
import com.dordavel.channel.plugin.android.view.layout.AvatarLayout;
import com.dordavel.channel.plugin.android.view.layout.BorderBackgroundView;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Each widget built as the layout inflater builds it: XML attributes, then addView of children. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LayoutWidgetsTest {
    /**
     * Created once for each test instance; every widget uses this activity as its context.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static Bitmap render(View view) {
        // The bitmap takes the view's laid-out size, so show must run first, since createBitmap
        // throws on a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Measuring with EXACTLY specs and laying out at (0,0) fixes the size right away without
     * waiting for a frame.
     */
    private void show(View view, int width, int height) {
        activity.setContentView(view, new ViewGroup.LayoutParams(width, height));
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /**
     * Uses the same Gson setup the app parses with, from JSON that holds only the two colour
     * fields.
     */
    private static Plugin plugin(String background, String gradient) {
        return ParseUtils.getCustomGson().fromJson(
                "{\"backgroundColor\":\"" + background + "\",\"gradientColor\":\"" + gradient + "\"}", Plugin.class);
    }

    @Test
    public void gradientHeaderPadsTheContentAndFollowsThePluginColours() {
        // Both colours are red, so the sampled header pixel should read pure red.
        PluginStore.get().pluginState.set(plugin("#FF0000", "#FF0000"));
        // The theme is applied before the widgets are constructed, since they read their styles at
        // construction.
        activity.setTheme(R.style.ch_PluginTheme);
        GradientHeaderCoordinatorLayout layout = new GradientHeaderCoordinatorLayout(activity, null);
        AppBarLayout appBar = new AppBarLayout(activity);
        appBar.addView(new View(activity), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
        layout.addView(appBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
        PaddingNestedScrollView scroll = new PaddingNestedScrollView(activity);
        View content = new View(activity);
        content.setMinimumHeight(1000);
        scroll.addView(content);
        layout.addView(scroll, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        View plain = new View(activity);
        // The plain view is inserted at index 1, between the app bar and the scroll view; the
        // checks below expect the layout to wrap it, because its parent becomes the child at index
        // 1 and that child gets a top padding of 100.
        layout.addView(plain, 1);
        show(layout, 200, 400);
        // Runs the main-looper tasks posted during layout, which apply the padding.
        shadowOf(Looper.getMainLooper()).idle();

        // The scroll view's top padding equals the app bar height of 100.
        assertEquals(100, scroll.getPaddingTop());
        assertEquals(layout.getChildAt(1), plain.getParent());
        assertEquals(100, layout.getChildAt(1).getPaddingTop());
        // Drawn through its parent, as a window draws it.
        View parent = (View) layout.getParent();
        // The pixel at (5,5) follows PluginStore, turning red and then blue as soon as the store
        // changes, with no new layout pass.
        assertEquals(Color.RED, render(parent).getPixel(5, 5));
        PluginStore.get().pluginState.set(plugin("#0000FF", "#0000FF"));
        assertEquals(Color.BLUE, render(parent).getPixel(5, 5));

        List<Boolean> states = new ArrayList<>();
        scroll.setListener(states::add);
        long now = SystemClock.uptimeMillis();
        // A DOWN touch is not consumed by the scroll view.
        assertFalse(scroll.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 50, 0)));
        scroll.scrollTo(0, 100);
        scroll.scrollTo(0, 200);
        scroll.scrollTo(0, 10000);
        // The three scrolls report only true and then false in total.
        assertEquals(List.of(true, false), states);
        // PluginStore is shared, so the plug-in state is cleared for later tests.
        PluginStore.get().pluginState.set(null);
    }

    @Test
    public void borderBackgroundTakesColourAndMaskFromXml() {
        // Builds the attributes as XML would supply them: a background colour and a mask drawable.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.ch_bbv_backColor, "#00FF00")
                .addAttribute(R.attr.ch_bbv_mask, "@drawable/ch_ic_close")
                .build();
        BorderBackgroundView view = new BorderBackgroundView(activity, attrs);
        show(view, 100, 100);
        Bitmap bitmap = render(view);
        // The centre is filled with the background colour, while the corner pixel at (1,1) stays
        // fully transparent, which shows the mask is applied.
        assertEquals(Color.GREEN, bitmap.getPixel(50, 50));
        assertEquals(0, Color.alpha(bitmap.getPixel(1, 1)));
    }

    @Test
    public void avatarReadsItsAttributesAndShowsAQuestionMarkWithoutAnImage() {
        // 20px is used so that getTextSize, which reports pixels, equals 20 with no density
        // scaling.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.ch_initial_text_size, "20px")
                .addAttribute(R.attr.ch_clear_on_detach, "false")
                .build();
        AvatarLayout avatar = new AvatarLayout(activity, attrs);
        // Setting no image shows a question mark, hides the image view and leaves the avatar not
        // valid.
        avatar.set(null);
        TextView text = avatar.findViewById(R.id.text_profile);
        assertEquals("?", text.getText().toString());
        assertEquals(20f, text.getTextSize(), 0.01);
        assertEquals(View.GONE, avatar.findViewById(R.id.image_profile).getVisibility());
        assertFalse(avatar.isValid());
        // Null attributes still inflate the child views.
        assertTrue(new AvatarLayout(activity, null).findViewById(R.id.text_profile) != null);
    }
}
