/*
 * Stand-in for the vendored PhotoView library, which can't be had here (the one served lacks the
 * outside-tap callback): only the members the plug-in calls. No zoom; a tap is reported on the
 * photo or beside it.
 */
package com.dordavel.channel.plugin.android.view.external.photoview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView that tells whether a tap fell on the photo or beside it.
 */
public class PhotoView extends AppCompatImageView {
    @Nullable
    private PhotoViewAttacher.OnPhotoTapListener listener;
    private final GestureDetector detector;

    public PhotoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onTap(e.getX(), e.getY());
                return true;
            }
        });
    }

    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        this.listener = listener;
    }

    private void onTap(float x, float y) {
        if (listener == null) {
            return;
        }
        RectF photo = new RectF();
        if (getDrawable() != null) {
            photo.set(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
            getImageMatrix().mapRect(photo);
            photo.offset(getPaddingLeft(), getPaddingTop());
        }
        if (photo.contains(x, y)) {
            listener.onPhotoTap(this, (x - photo.left) / photo.width(), (y - photo.top) / photo.height());
        } else {
            listener.onOutsidePhotoTap();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }
}
