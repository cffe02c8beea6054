/*
 * Full-screen pop-up thumbnail that builds player views for plain video files and YouTube links
 * for its base class, and sizes images to a fixed width. It also holds an optional full-screen
 * click listener. Only the plain-file player receives that listener, and only the value present
 * when the player is created. Image width comes from the
 * ch_popup_full_screen_attachment_max_height dimension, and the height follows the media's aspect
 * ratio.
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
import com.dordavel.channel.plugin.android.view.video_player.FullScreenPopUpVideoPlayerView;
import com.dordavel.channel.plugin.android.view.video_player.FullScreenPopUpYouTubeVideoPlayerView;
import com.dordavel.channel.plugin.android.view.video_player.OnFullScreenPopUpClickListener;
import com.dordavel.com.annimon.stream.Optional;

public class FullScreenPopUpMediaThumbnailView extends AbsPopUpMediaThumbnailView {
    /**
     * Read at player creation time and passed along unchanged, including null. Setting it later
     * does not reach a player that already exists.
     */
    private @Nullable OnFullScreenPopUpClickListener onFullScreenPopUpClickListener;

    public FullScreenPopUpMediaThumbnailView(@NonNull Context context) {
        super(context);
    }

    public FullScreenPopUpMediaThumbnailView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FullScreenPopUpMediaThumbnailView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnFullScreenPopUpClickListener(@Nullable OnFullScreenPopUpClickListener onFullScreenPopUpClickListener) {
        this.onFullScreenPopUpClickListener = onFullScreenPopUpClickListener;
    }

    @Nullable
    @Override
    protected AbsVideoPlayerView createVideoPlayerView(Context context, String attachmentId, File file, OnClickListener onPushClickListener) {
        // A null file gives an empty Optional and so returns null, as the bubble variant does. The
        // cast fixes the Optional's element type to AbsVideoPlayerView so that orElse(null)
        // matches the return type.
        return Optional.ofNullable(file)
                .map(f -> (AbsVideoPlayerView) new FullScreenPopUpVideoPlayerView(context).setUrl(attachmentId, f)
                        .setListener(onPushClickListener, onFullScreenPopUpClickListener))
                .orElse(null);
    }

    @Override
    @SuppressWarnings("UnnecessaryLocalVariable")
    protected AbsVideoPlayerView createYoutubePlayerView(Context context, String attachmentId, String youtubeId, String youtubeUrl, OnClickListener onPushClickListener) {
        // Unlike the bubble variant, no click listener is set on the view itself; the push
        // listener reaches the player only through setVideoId.
        FullScreenPopUpYouTubeVideoPlayerView videoPlayerView = new FullScreenPopUpYouTubeVideoPlayerView(context);
        videoPlayerView.setVideoId(attachmentId, youtubeUrl, youtubeId, onPushClickListener);
        return videoPlayerView;
    }

    @Override
    protected Point getImageSize(float width, float height) {
        // The dimension named for a maximum height is used as the width. For 200x100 media and a
        // 300 px dimension, the result is 300 wide and 300 * 0.5 = 150 high.
        int maxHeight = ResUtils.getDimen(getContext(), R.dimen.ch_popup_full_screen_attachment_max_height);
        return new Point(maxHeight, (int) (maxHeight * (height / width)));
    }
}
