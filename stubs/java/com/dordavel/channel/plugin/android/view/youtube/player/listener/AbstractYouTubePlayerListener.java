/*
 * Stand-in for the YouTube player, which cannot be reached here: only the members the plug-in
 * calls. Nothing is fetched; the player reports ready, state, current second and duration.
 */
package com.dordavel.channel.plugin.android.view.youtube.player.listener;

import com.dordavel.channel.plugin.android.view.youtube.player.PlayerConstants;
import com.dordavel.channel.plugin.android.view.youtube.player.YouTubePlayer;

public abstract class AbstractYouTubePlayerListener {
    public void onStateChange(YouTubePlayer youTubePlayer, PlayerConstants.PlayerState state) {
    }

    public void onCurrentSecond(YouTubePlayer youTubePlayer, float second) {
    }

    public void onVideoDuration(YouTubePlayer youTubePlayer, float duration) {
    }
}
