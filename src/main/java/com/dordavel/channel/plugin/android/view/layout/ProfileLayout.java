/*
 * Abstract frame that shows a profile avatar. When the profile has an avatar URL, it loads the
 * image with Glide over a white back; otherwise it hides the image and shows a white "?" on black.
 * Subclasses must call init with their inflated root before set, because set dereferences the
 * back, image and text views that init looks up. isValid records which branch the last set took,
 * and onDetachedFromWindow clears Glide's request on the image when clearOnDetach is on.
 */
package com.dordavel.channel.plugin.android.view.layout;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.model.entity.ProfileEntity;
import com.dordavel.channel.plugin.android.util.Initializer;
import com.dordavel.com.bumptech.glide.Glide;
import com.dordavel.com.bumptech.glide.load.engine.DiskCacheStrategy;

public abstract class ProfileLayout extends FrameLayout {
    @SuppressWarnings("WeakerAccess")
    protected static final int DEFAULT_TEXT_SIZE = 16;

    /**
     * Starts true, and only the ch_clear_on_detach attribute changes it.
     */
    private boolean clearOnDetach = true;
    protected int textSize = DEFAULT_TEXT_SIZE;
    protected ImageView back;
    protected ImageView image;
    protected TextView text;
    /**
     * True only after set received a non-null profile with a non-null avatar URL.
     */
    private boolean isValid = false;

    public ProfileLayout(Context context) {
        super(context);
    }

    public ProfileLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ProfileLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ProfileLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Initializer
    protected void init(Context context, View root, @Nullable AttributeSet attrs) {
        textSize = DEFAULT_TEXT_SIZE;
        back = root.findViewById(R.id.back_profile);
        image = root.findViewById(R.id.image_profile);
        text = root.findViewById(R.id.text_profile);

        if (attrs != null) {
            final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ProfileLayout, 0, 0);

            try {
                textSize = a.getDimensionPixelSize(R.styleable.ProfileLayout_ch_initial_text_size, textSize);
                clearOnDetach = a.getBoolean(R.styleable.ProfileLayout_ch_clear_on_detach, clearOnDetach);
            } finally {
                a.recycle();
            }
        }

        // The pixel unit matches getDimensionPixelSize, which has already converted the attribute
        // value to pixels.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    public void set(@Nullable ProfileEntity profile) {
        if (profile == null || profile.getAvatarUrl() == null) {
            isValid = false;
            image.setVisibility(GONE);
            back.setBackgroundColor(Color.BLACK);
            text.setTextColor(Color.WHITE);
            text.setText("?");
            text.setVisibility(VISIBLE);

        } else {
            isValid = true;
            image.setVisibility(VISIBLE);
            back.setBackgroundColor(Color.WHITE);
            text.setVisibility(GONE);

            // The image loads only when the context is an Activity that is not finishing. In any
            // other context, the image view is made visible but nothing new is loaded into it.
            if (getContext() instanceof Activity) {
                Activity activity = (Activity) getContext();

                if (!activity.isFinishing()) {
                    // DiskCacheStrategy.RESULT stores the transformed (center-cropped) image in
                    // the disk cache rather than the source data.
                    Glide.with(activity).load(profile.getAvatarUrl()).centerCrop().dontAnimate().diskCacheStrategy(DiskCacheStrategy.RESULT).into(image);
                }
            }
        }
    }

    /**
     * Unlike init, this uses sp units, so setTextSize(16) scales with the system font setting. It
     * also leaves the textSize field unchanged.
     */
    public void setTextSize(int size) {
        if (text != null) {
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

    public boolean isValid() {
        return isValid;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Glide.clear cancels any pending load into image and releases its resource. With
        // clearOnDetach off, the image survives detaching.
        if (clearOnDetach) {
            Glide.clear(image);
        }
        super.onDetachedFromWindow();
    }
}
