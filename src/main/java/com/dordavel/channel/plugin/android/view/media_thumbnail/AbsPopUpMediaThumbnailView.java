/*
 * Holds a full-size ImageView and at most one player view laid over it. setAttachment and
 * setWebPage each clear the previous content first. They then either load an image with Glide or
 * ask the subclass for a player through createVideoPlayerView or createYoutubePlayerView. Showing
 * a player hides the image. clear lets the player release itself, removes it, and drops the image
 * and any pending load. The push-click listener has to be set before setAttachment or setWebPage
 * for a player to receive it, because it is passed in when the player is created. The image
 * instead reads the listener on every tap.
 */
package com.dordavel.channel.plugin.android.view.media_thumbnail;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dordavel.channel.plugin.android.model.entity.Previewable;
import com.dordavel.channel.plugin.android.model.rest.File;
import com.dordavel.channel.plugin.android.model.rest.WebPage;
import com.dordavel.channel.plugin.android.view.video_player.AbsVideoPlayerView;
import com.dordavel.com.bumptech.glide.Glide;

/**
 * The media of a pushed message: an image, a video player for a video file, or a web page's
 * image or YouTube video. Images are sized by getImageSize; a tap goes to the push-click listener.
 */
public abstract class AbsPopUpMediaThumbnailView extends FrameLayout {
    private ImageView image;
    @Nullable
    private AbsVideoPlayerView player;
    @Nullable
    private OnClickListener onPushClickListener;

    public AbsPopUpMediaThumbnailView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public AbsPopUpMediaThumbnailView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AbsPopUpMediaThumbnailView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The listener is read when the tap happens, so a later setOnPushClickListener still
        // reaches the image.
        image.setOnClickListener(view -> {
            if (onPushClickListener != null) {
                onPushClickListener.onClick(view);
            }
        });
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * May return null, in which case no player is added.
     */
    @Nullable
    protected abstract AbsVideoPlayerView createVideoPlayerView(Context context, String attachmentId, File file, OnClickListener onPushClickListener);

    protected abstract AbsVideoPlayerView createYoutubePlayerView(Context context, String attachmentId, String youtubeId, String youtubeUrl, OnClickListener onPushClickListener);

    /**
     * Maps the media's own width and height to the image's layout size. It is called only when
     * both are positive.
     */
    protected abstract Point getImageSize(float width, float height);

    public void setOnPushClickListener(OnClickListener listener) {
        onPushClickListener = listener;
    }

    public void setAttachment(String messageId, File file) {
        clear();
        // Any file that is not an image goes to the video player.
        if (file.isImage()) {
            showImage(file.getUrl(), file);
        } else {
            showPlayer(createVideoPlayerView(getContext(), messageId, file, onPushClickListener));
        }
    }

    public void setWebPage(String messageId, WebPage webPage) {
        clear();
        // A YouTube id leads to a player. Otherwise the page's image is shown, and a null image
        // URL is passed to Glide as it is.
        if (webPage.getYoutubeId() != null) {
            showPlayer(createYoutubePlayerView(getContext(), messageId, webPage.getYoutubeId(), webPage.getUrl(), onPushClickListener));
        } else {
            showImage(webPage.getImageUrl(), webPage);
        }
    }

    private void showImage(@Nullable String url, Previewable previewable) {
        // Made visible again, since a previous player may have hidden it.
        image.setVisibility(VISIBLE);
        // When the width or height is unknown, the image keeps whatever layout params it already
        // has.
        if (previewable.getWidth() > 0 && previewable.getHeight() > 0) {
            Point size = getImageSize(previewable.getWidth(), previewable.getHeight());
            image.setLayoutParams(new LayoutParams(size.x, size.y));
        }
        Glide.with(getContext()).load(url).centerCrop().into(image);
    }

    private void showPlayer(@Nullable AbsVideoPlayerView player) {
        this.player = player;
        if (player != null) {
            // The player covers the whole view, so the image is hidden rather than left under it.
            image.setVisibility(GONE);
            addView(player, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void clear() {
        if (player != null) {
            // Lets the player release its place as the one playing video before it is taken off
            // the view.
            player.clear();
            removeView(player);
            player = null;
        }
        // Cancelling the pending load keeps a slow earlier request from filling the image after
        // new content is set.
        Glide.clear(image);
        image.setImageDrawable(null);
    }
}
