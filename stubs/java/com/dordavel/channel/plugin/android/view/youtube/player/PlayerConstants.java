/*
 * Stand-in for the YouTube player, which cannot be reached here: only the members the plug-in
 * calls. Nothing is fetched; the player reports ready, state, current second and duration.
 */
package com.dordavel.channel.plugin.android.view.youtube.player;

public final class PlayerConstants {
    private PlayerConstants() {
    }

    public enum PlayerState {
        UNSTARTED, PLAYING, PAUSED, BUFFERING
    }
}
