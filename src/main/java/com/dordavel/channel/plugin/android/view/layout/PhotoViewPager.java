/*
 * A ViewPager subclass with only the XML-inflation constructor, adding no behaviour of its own.
 */
package com.dordavel.channel.plugin.android.view.layout;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

/**
 * The pager of the photo album.
 */
public class PhotoViewPager extends ViewPager {
    public PhotoViewPager(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
