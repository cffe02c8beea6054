/*
 * Base class for pop-up players that show a YouTube video through CHYouTubePlayerView. setVideoId
 * hides the player's own UI, waits for the player to be ready, and then mutes it and loads the
 * video at the last saved second. A listener reports play state and position to the base class and
 * drives a progress bar. onVideoPaused and clear act on the player only when it exists.
 */
package com.dordavel.channel.plugin.android.view.video_player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.view.youtube.player.PlayerConstants;
import com.dordavel.channel.plugin.android.view.youtube.player.YouTubePlayer;
import com.dordavel.channel.plugin.android.view.youtube.player.listener.AbstractYouTubePlayerListener;
import com.dordavel.channel.plugin.android.view.youtube.player.views.CHYouTubePlayerView;

public abstract class AbsPopUpYouTubeVideoPlayerView extends AbsVideoPlayerView {

    @Nullable
    private CHYouTubePlayerView playerYouTube;

    /**
     * Overlay that takes the caller's click in place of the YouTube view.
     */
    private View viewClickCover;

    private ProgressBar progressBar;

    /**
     * Assigned only inside the ready callback, so it stays null until the player is ready.
     */
    @Nullable
    protected YouTubePlayer youTubePlayer;

    public AbsPopUpYouTubeVideoPlayerView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public AbsPopUpYouTubeVideoPlayerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AbsPopUpYouTubeVideoPlayerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    protected abstract int getLayoutId();

    private void init(Context context) {
        LayoutInflater.from(context).inflate(getLayoutId(), this);
        playerYouTube = findViewById(R.id.chPlayerYouTube);
        progressBar = findViewById(R.id.ch_progress);
        viewClickCover = findViewById(R.id.ch_viewClickCover);
    }

    public void setVideoId(@Nullable String sourceId, @Nullable String fileId, String videoId, @Nullable OnClickListener onClickCover) {
        // The id has three parts, e.g. "src:f1:abc123"; null parts appear as "null".
        super.setId(String.format("%s:%s:%s", sourceId, fileId, videoId));

        // A null listener leaves any earlier cover listener in place.
        if (onClickCover != null) {
            viewClickCover.setOnClickListener(onClickCover);
        }

        if (playerYouTube != null) {
            playerYouTube.getPlayerUiController().showUi(false);

            playerYouTube.getYouTubePlayerWhenReady(youTubePlayer -> {
                this.youTubePlayer = youTubePlayer;
                youTubePlayer.mute();
                youTubePlayer.loadVideo(videoId, (float) getLatestSeconds());
            });

            playerYouTube.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {

                @Override
                public void onStateChange(YouTubePlayer youTubePlayer, PlayerConstants.PlayerState state) {
                    // Buffering counts as playing, so a brief stall does not report a pause.
                    changeVideoState(state == PlayerConstants.PlayerState.PLAYING || state == PlayerConstants.PlayerState.BUFFERING);
                }

                @Override
                public void onCurrentSecond(YouTubePlayer youTubePlayer, float second) {
                    // Exceptions are ignored; the cast truncates, so 7.9 seconds shows as 7.
                    try {
                        progressBar.setProgress((int) second);
                        changeVideoPosition((long) second);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onVideoDuration(YouTubePlayer youTubePlayer, float duration) {
                    // The bar's maximum is in whole seconds so that it matches the progress set
                    // above.
                    progressBar.setMax((int) duration);
                }
            });
        }
    }

    @Override
    void onVideoPaused() {
        if (youTubePlayer != null) {
            youTubePlayer.pause();
        }
    }

    @Override
    public void clear() {
        super.clear();
        if (playerYouTube != null) {
            playerYouTube.release();
        }
    }
}
