/*
 * Inflates the avatar layout into itself, attached to this view. It then hands the inflated view
 * and the XML attributes to the init method inherited from ProfileLayout.
 */
package com.dordavel.channel.plugin.android.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.annotation.Nullable;

import com.dordavel.channel.plugin.android.R;

/**
 * A person's avatar: the image, or "?" without one.
 */
public class AvatarLayout extends ProfileLayout {

    public AvatarLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, LayoutInflater.from(context).inflate(R.layout.ch_view_avatar, this, true), attrs);
    }
}
