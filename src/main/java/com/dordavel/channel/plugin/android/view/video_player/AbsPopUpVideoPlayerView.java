/*
 * Base class for pop-up players that play a file URL with ExoPlayer inside a layout chosen by the
 * subclass. The constructor inflates that layout and finds the PlayerView. setUrl then builds and
 * starts a muted player, and a state listener starts or stops a one-second timer that reports the
 * position to the base class. onVideoPaused pauses the player. clear stops the timer and releases
 * the player. setUrl must run before playback, volume or position calls have any effect.
 */
package com.dordavel.channel.plugin.android.view.video_player;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.model.rest.File;
import com.dordavel.com.annimon.stream.Optional;
import com.dordavel.com.google.android.exoplayer2.DefaultRenderersFactory;
import com.dordavel.com.google.android.exoplayer2.ExoPlayerFactory;
import com.dordavel.com.google.android.exoplayer2.Player;
import com.dordavel.com.google.android.exoplayer2.SimpleExoPlayer;
import com.dordavel.com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.dordavel.com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.dordavel.com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.dordavel.com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.dordavel.com.google.android.exoplayer2.ui.PlayerView;
import com.dordavel.com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.dordavel.com.google.android.exoplayer2.util.Util;
import com.dordavel.rx.Observable;
import com.dordavel.rx.Subscription;
import com.dordavel.rx.android.schedulers.AndroidSchedulers;
import com.dordavel.rx.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public abstract class AbsPopUpVideoPlayerView extends AbsVideoPlayerView {

    private Context context;

    /**
     * Must exist in every subclass layout under the id ch_playerAttachment; it shows the video and
     * receives clicks.
     */
    protected PlayerView playerAttachment;

    /**
     * Null until setUrl runs and again after clear.
     */
    @Nullable
    protected SimpleExoPlayer exoPlayer;

    @Nullable
    private Subscription videoProgressSubscription;

    public AbsPopUpVideoPlayerView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public AbsPopUpVideoPlayerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AbsPopUpVideoPlayerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Called from the constructor before subclass fields are initialized, so implementations must
     * return a constant and read no instance state.
     */
    protected abstract int getLayoutId();

    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(getLayoutId(), this);
        playerAttachment = findViewById(R.id.ch_playerAttachment);
    }

    public AbsPopUpVideoPlayerView setUrl(@Nullable String sourceId, File video) {
        // Builds the id as "sourceId:fileId"; for example "src" and "f9" give "src:f9", and a null
        // sourceId gives "null:f9".
        setId(String.format("%s:%s", sourceId, video.getId()));
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context);
        // Each call creates a new player and replaces the field.
        exoPlayer = ExoPlayerFactory.newSimpleInstance(context, renderersFactory, trackSelector);
        exoPlayer.addListener(new Player.EventListener() {

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                changeVideoState(playWhenReady);
                // The callback fires on every state change, so the timer is started or stopped
                // each time; bindVideoProgress ignores repeat starts.
                if (playWhenReady) {
                    bindVideoProgress();
                } else {
                    unbindVideoProgress();
                }
                // When the video ends, it rewinds to the start and pauses, which fires this
                // listener again with playWhenReady false and stops the timer.
                if (playbackState == Player.STATE_ENDED && exoPlayer != null) {
                    exoPlayer.seekTo(0);
                    exoPlayer.setPlayWhenReady(false);
                }
            }
        });
        playerAttachment.setPlayer(exoPlayer);
        playerAttachment.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, "ChannelSDK"));
        ExtractorMediaSource videoSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(video.getUrl()));
        exoPlayer.prepare(videoSource);
        exoPlayer.setPlayWhenReady(true);
        // Converts the stored position to milliseconds: 12 seconds becomes 12 × 1000 = 12000.
        exoPlayer.seekTo(getLatestSeconds() * TimeUnit.SECONDS.toMillis(1));

        if (exoPlayer != null) {
            // Every pop-up starts muted; subclasses can turn the sound on later.
            exoPlayer.setVolume(0);
        }

        return this;
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // Clicks go to the player view, which covers the layout, so a listener set on this
        // container would otherwise miss taps.
        playerAttachment.setOnClickListener(l);
    }

    @Override
    void onVideoPaused() {
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
        }
    }

    private void bindVideoProgress() {
        // Creates a new timer only when none is running, so repeated state callbacks don't stack
        // timers.
        if (videoProgressSubscription == null || videoProgressSubscription.isUnsubscribed()) {
            unbindVideoProgress();
            videoProgressSubscription = Observable.interval(1000, TimeUnit.MILLISECONDS)
                .onBackpressureLatest()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tick -> {
                    // Integer division truncates, so a position of 12750 ms is reported as second
                    // 12.
                    Optional.ofNullable(exoPlayer)
                        .map(SimpleExoPlayer::getCurrentPosition)
                        .map(millis -> millis / TimeUnit.SECONDS.toMillis(1))
                        .ifPresent(this::changeVideoPosition);
                });
        }
    }

    private void unbindVideoProgress() {
        dispose(videoProgressSubscription);
    }

    protected void dispose(@Nullable Subscription subscription) {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    @Override
    public void clear() {
        super.clear();
        // Stops the timer before releasing, so no tick reads a released player.
        dispose(videoProgressSubscription);
        videoProgressSubscription = null;
        if (exoPlayer != null) {
            exoPlayer.release();
            exoPlayer = null;
        }
    }
}
