/*
 * Stand-in for ExoPlayer 2.x (its old API is not served): only the members the plug-in calls.
 * It decodes nothing; the player keeps play state, position and volume and tells its listeners.
 */
package com.dordavel.com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.dordavel.com.google.android.exoplayer2.Player;

/**
 * Where the video would show: a black frame holding its player.
 */
public class PlayerView extends FrameLayout {
    @Nullable
    private Player player;

    public PlayerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFF000000);
    }

    public void setPlayer(@Nullable Player player) {
        this.player = player;
    }

    @Nullable
    public Player getPlayer() {
        return player;
    }

    public void setResizeMode(int resizeMode) {
    }
}
