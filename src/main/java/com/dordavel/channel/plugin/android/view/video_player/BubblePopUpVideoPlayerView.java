/*
 * Bubble-style pop-up that plays a file URL, using the shared ExoPlayer setup with its own layout.
 */
package com.dordavel.channel.plugin.android.view.video_player;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.model.rest.File;

public class BubblePopUpVideoPlayerView extends AbsPopUpVideoPlayerView {

    public BubblePopUpVideoPlayerView(@NonNull Context context) {
        super(context);
    }

    public BubblePopUpVideoPlayerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BubblePopUpVideoPlayerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public BubblePopUpVideoPlayerView setUrl(@Nullable String sourceId, File video) {
        super.setUrl(sourceId, video);
        return this;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ch_view_popup_bubble_video_player;
    }
}
