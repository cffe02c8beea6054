/*
 * Full-screen YouTube pop-up that adds a mute toggle to the shared YouTube player logic. A pair of
 * buttons flips the volume, and only one is shown at a time. The view starts in the muted state.
 */
package com.dordavel.channel.plugin.android.view.video_player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.util.Views;

public class FullScreenPopUpYouTubeVideoPlayerView extends AbsPopUpYouTubeVideoPlayerView {

    private View buttonVideoVolumeOn;
    private View buttonVideoVolumeOff;

    public FullScreenPopUpYouTubeVideoPlayerView(@NonNull Context context) {
        super(context);
        init();
    }

    public FullScreenPopUpYouTubeVideoPlayerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FullScreenPopUpYouTubeVideoPlayerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        buttonVideoVolumeOn = findViewById(R.id.ch_buttonVideoVolumeOn);
        buttonVideoVolumeOff = findViewById(R.id.ch_buttonVideoVolumeOff);

        buttonVideoVolumeOn.setOnClickListener(view -> applyVolumeButton(false));
        buttonVideoVolumeOff.setOnClickListener(view -> applyVolumeButton(true));

        // The player is still null here, so only the buttons and reported state change; the base
        // ready callback mutes the player itself.
        applyVolumeButton(false);
    }

    private void applyVolumeButton(boolean isVolumeOn) {
        // Until the player is ready, taps change only the buttons, and the base ready callback
        // mutes the player again when it loads.
        if (youTubePlayer != null) {
            if (isVolumeOn) {
                youTubePlayer.unMute();
            } else {
                youTubePlayer.mute();
            }
        }
        Views.setVisibility(buttonVideoVolumeOn, isVolumeOn);
        Views.setVisibility(buttonVideoVolumeOff, !isVolumeOn);
        changeVideoVolumeState(isVolumeOn);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ch_view_popup_fullscreen_youtube_video_player;
    }
}
