/*
 * Bubble-style pop-up thumbnail that supplies its base class with player views for plain video
 * files and YouTube links, plus an image-size rule. Both player factories set the given listener
 * as the player's click listener, so tapping the video acts like tapping the push. Image height is
 * fixed to the ch_popup_bubble_attachment_min_width dimension, and the width follows the media's
 * aspect ratio.
 */
package com.dordavel.channel.plugin.android.view.media_thumbnail;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.model.rest.File;
import com.dordavel.channel.plugin.android.util.ResUtils;
import com.dordavel.channel.plugin.android.view.video_player.AbsVideoPlayerView;
import com.dordavel.channel.plugin.android.view.video_player.BubblePopUpVideoPlayerView;
import com.dordavel.channel.plugin.android.view.video_player.BubblePopUpYouTubeVideoPlayerView;

public class BubblePopUpMediaThumbnailView extends AbsPopUpMediaThumbnailView {
    public BubblePopUpMediaThumbnailView(@NonNull Context context) {
        super(context);
    }

    public BubblePopUpMediaThumbnailView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BubblePopUpMediaThumbnailView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Nullable
    @Override
    protected AbsVideoPlayerView createVideoPlayerView(Context context, String attachmentId, File file, OnClickListener onPushClickListener) {
        if (file != null) {
            BubblePopUpVideoPlayerView videoPlayerView = new BubblePopUpVideoPlayerView(context).setUrl(attachmentId, file);
            videoPlayerView.setOnClickListener(onPushClickListener);
            return videoPlayerView;
        }

        return null;
    }

    @Override
    protected AbsVideoPlayerView createYoutubePlayerView(Context context, String attachmentId, String youtubeId, String youtubeUrl, OnClickListener onPushClickListener) {
        BubblePopUpYouTubeVideoPlayerView videoPlayerView = new BubblePopUpYouTubeVideoPlayerView(context);
        // The same listener goes both into setVideoId and onto the view as its click listener.
        videoPlayerView.setVideoId(attachmentId, youtubeUrl, youtubeId, onPushClickListener);
        videoPlayerView.setOnClickListener(onPushClickListener);
        return videoPlayerView;
    }

    @Override
    protected Point getImageSize(float width, float height) {
        // The dimension named for a minimum width is used as the height. For 200x100 media and a
        // 120 px dimension, the width is 120 * 2 = 240 and the height is 120. A zero height makes
        // the float ratio infinite or NaN, and the int cast turns that into Integer.MAX_VALUE or
        // 0.
        int minWidth = ResUtils.getDimen(getContext(), R.dimen.ch_popup_bubble_attachment_min_width);
        return new Point((int) (minWidth * (width / height)), minWidth);
    }
}
