/*
 * Stand-in for the vendored PhotoView library's attacher: only the tap listener the plug-in
 * implements.
 */
package com.dordavel.channel.plugin.android.view.external.photoview;

import android.view.View;

/**
 * The tap callbacks of {@link PhotoView}.
 */
public class PhotoViewAttacher {

    public interface OnPhotoTapListener {
        /**
         * A tap on the photo, at x and y as fractions of its width and height.
         */
        void onPhotoTap(View view, float x, float y);

        void onOutsidePhotoTap();
    }
}
