/*
 * Full-screen pop-up that plays a file URL and adds a pair of volume buttons to the shared
 * ExoPlayer behaviour. Only one of the two buttons is shown at a time. Tapping it flips the player
 * volume, updates the buttons, reports the new state and notifies an optional listener. setUrl
 * resets playback to muted, and setListener splits clicks on the video from clicks on the volume
 * buttons.
 */
package com.dordavel.channel.plugin.android.view.video_player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.model.rest.File;
import com.dordavel.channel.plugin.android.util.Views;
import com.dordavel.rx.Subscription;

public class FullScreenPopUpVideoPlayerView extends AbsPopUpVideoPlayerView {

    @Nullable
    private OnFullScreenPopUpClickListener listener;

    @Nullable
    private Subscription hideControllerSubscription;

    private View buttonVideoVolumeOn;
    private View buttonVideoVolumeOff;

    public FullScreenPopUpVideoPlayerView(@NonNull Context context) {
        super(context);
        init();
    }

    public FullScreenPopUpVideoPlayerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FullScreenPopUpVideoPlayerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ch_view_popup_fullscreen_video_player;
    }

    /**
     * Runs after the super constructor, so the layout is already inflated and the buttons can be
     * found.
     */
    private void init() {
        buttonVideoVolumeOn = findViewById(R.id.ch_buttonVideoVolumeOn);
        buttonVideoVolumeOff = findViewById(R.id.ch_buttonVideoVolumeOff);

        // The visible button shows the current state, so tapping "on" mutes and tapping "off"
        // unmutes.
        buttonVideoVolumeOn.setOnClickListener(view -> {
            applyVolumeButton(false);

            if (listener != null) {
                listener.onFullScreenPopUpClick();
            }
        });

        buttonVideoVolumeOff.setOnClickListener(view -> {
            applyVolumeButton(true);

            if (listener != null) {
                listener.onFullScreenPopUpClick();
            }
        });
    }

    @Override
    public FullScreenPopUpVideoPlayerView setUrl(@Nullable String sourceId, File video) {
        super.setUrl(sourceId, video);
        // The base setUrl already mutes; this brings the buttons and the reported state in line
        // with that.
        applyVolumeButton(false);
        return this;
    }

    public FullScreenPopUpVideoPlayerView setListener(
        @Nullable OnClickListener l,
        @Nullable OnFullScreenPopUpClickListener listener
    ) {
        // The plain listener handles taps on the video, and the second one handles taps on the
        // volume buttons.
        super.setOnClickListener(l);
        this.listener = listener;
        return this;
    }

    private void applyVolumeButton(boolean isVolumeOn) {
        if (exoPlayer != null) {
            // Volume is all or nothing: 1 when on, 0 when off.
            exoPlayer.setVolume(isVolumeOn ? 1 : 0);
        }
        // The two buttons get opposite visibility flags, so exactly one matches the new state.
        Views.setVisibility(buttonVideoVolumeOn, isVolumeOn);
        Views.setVisibility(buttonVideoVolumeOff, !isVolumeOn);
        changeVideoVolumeState(isVolumeOn);
    }

    @Override
    public void clear() {
        super.clear();
        dispose(hideControllerSubscription);
        hideControllerSubscription = null;
    }
}
