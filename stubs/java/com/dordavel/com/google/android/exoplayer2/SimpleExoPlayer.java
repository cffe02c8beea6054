/*
 * Stand-in for ExoPlayer 2.x (its old API is not served): only the members the plug-in calls.
 * It decodes nothing; the player keeps play state, position and volume and tells its listeners.
 */
package com.dordavel.com.google.android.exoplayer2;

import android.os.SystemClock;

import com.dordavel.com.google.android.exoplayer2.source.MediaSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The position runs with the clock while playing; nothing is decoded.
 */
public class SimpleExoPlayer implements Player {
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private long positionMs;
    private long playingSinceMs;
    private float volume = 1f;
    private boolean released;

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void prepare(MediaSource source) {
        setState(playWhenReady, STATE_READY);
    }

    public void setPlayWhenReady(boolean play) {
        positionMs = getCurrentPosition();
        playingSinceMs = SystemClock.uptimeMillis();
        setState(play, state);
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void seekTo(long positionMs) {
        this.positionMs = positionMs;
        playingSinceMs = SystemClock.uptimeMillis();
    }

    public long getCurrentPosition() {
        boolean running = playWhenReady && state == STATE_READY && !released;
        return positionMs + (running ? SystemClock.uptimeMillis() - playingSinceMs : 0);
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    public void release() {
        released = true;
        listeners.clear();
    }

    private void setState(boolean play, int newState) {
        playWhenReady = play;
        state = newState;
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(play, newState);
        }
    }
}
