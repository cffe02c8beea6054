package com.dordavel.channel.plugin.android.view.video_player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A video player in a popup. Players are known by a String id: the last second played is kept per
 * id, so a reopened video resumes there, and one player plays at a time.
 */
public abstract class AbsVideoPlayerView extends FrameLayout {
    /**
     * Shared by all players for the life of the process. Entries are only added or replaced here,
     * never removed.
     */
    private static final Map<String, Long> latestSeconds = new ConcurrentHashMap<>();
    @Nullable
    private static AbsVideoPlayerView playingView;

    @Nullable
    private String videoId;
    private boolean volumeOn;

    public AbsVideoPlayerView(@NonNull Context context) {
        super(context);
    }

    public AbsVideoPlayerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsVideoPlayerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setId(String id) {
        videoId = id;
    }

    /**
     * Another player started: this one pauses.
     */
    abstract void onVideoPaused();

    void changeVideoState(boolean playing) {
        // A player that starts pauses the one playing before it, then takes the slot. A repeat
        // start by the same player changes nothing.
        if (playing && playingView != this) {
            if (playingView != null) {
                playingView.onVideoPaused();
            }
            playingView = this;
        } else if (!playing && playingView == this) {
            playingView = null;
        }
    }

    void changeVideoPosition(long seconds) {
        // Without an id, the position is not kept.
        if (videoId != null) {
            latestSeconds.put(videoId, seconds);
        }
    }

    void changeVideoVolumeState(boolean on) {
        volumeOn = on;
    }

    long getLatestSeconds() {
        Long seconds = videoId == null ? null : latestSeconds.get(videoId);
        // With no id, or no saved position, playback starts at 0.
        return seconds == null ? 0 : seconds;
    }

    public void clear() {
        // Frees the slot only if this player holds it.
        if (playingView == this) {
            playingView = null;
        }
    }
}
