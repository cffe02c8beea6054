/*
 * Stand-in for the YouTube player, which cannot be reached here: only the members the plug-in
 * calls. Nothing is fetched; the player reports ready, state, current second and duration.
 */
package com.dordavel.channel.plugin.android.view.youtube.player.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.dordavel.channel.plugin.android.view.youtube.player.PlayerConstants.PlayerState;
import com.dordavel.channel.plugin.android.view.youtube.player.YouTubePlayer;
import com.dordavel.channel.plugin.android.view.youtube.player.listener.AbstractYouTubePlayerListener;
import com.dordavel.channel.plugin.android.view.youtube.player.listener.YouTubePlayerCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A black frame whose player is ready on the next main-thread turn. A loaded video plays from its
 * start second, one second per second, for DURATION_SECONDS (the length of every video here).
 */
public class CHYouTubePlayerView extends FrameLayout {
    public static final int DURATION_SECONDS = 60;

    public interface PlayerUiController {
        void showUi(boolean show);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AbstractYouTubePlayerListener> listeners = new CopyOnWriteArrayList<>();
    private final Player player = new Player();
    private boolean uiShown = true;

    public CHYouTubePlayerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFF000000);
    }

    public PlayerUiController getPlayerUiController() {
        return show -> uiShown = show;
    }

    public void getYouTubePlayerWhenReady(YouTubePlayerCallback callback) {
        handler.post(() -> callback.onYouTubePlayer(player));
    }

    public void addYouTubePlayerListener(AbstractYouTubePlayerListener listener) {
        listeners.add(listener);
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
    }

    private class Player implements YouTubePlayer {
        private boolean muted;
        private int second;

        @Override
        public void mute() {
            muted = true;
        }

        @Override
        public void unMute() {
            muted = false;
        }

        @Override
        public void loadVideo(String videoId, float startSeconds) {
            second = (int) startSeconds;
            for (AbstractYouTubePlayerListener listener : listeners) {
                listener.onStateChange(this, PlayerState.BUFFERING);
                listener.onVideoDuration(this, DURATION_SECONDS);
            }
            handler.post(this::tick);
        }

        private void tick() {
            for (AbstractYouTubePlayerListener listener : listeners) {
                listener.onStateChange(this, second < DURATION_SECONDS ? PlayerState.PLAYING : PlayerState.PAUSED);
                listener.onCurrentSecond(this, second);
            }
            if (second++ < DURATION_SECONDS) {
                handler.postDelayed(this::tick, 1000);
            }
        }

        @Override
        public void pause() {
            handler.removeCallbacksAndMessages(null);
            for (AbstractYouTubePlayerListener listener : listeners) {
                listener.onStateChange(this, PlayerState.PAUSED);
            }
        }
    }
}
