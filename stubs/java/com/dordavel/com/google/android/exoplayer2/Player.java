/*
 * Stand-in for ExoPlayer 2.x (its old API is not served): only the members the plug-in calls.
 * It decodes nothing; the player keeps play state, position and volume and tells its listeners.
 */
package com.dordavel.com.google.android.exoplayer2;

public interface Player {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    interface EventListener {
        default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }
    }
}
