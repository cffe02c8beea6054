/*
 * A callback invoked when the full-screen popup is clicked.
 */
package com.dordavel.channel.plugin.android.view.video_player;

public interface OnFullScreenPopUpClickListener {
    void onFullScreenPopUpClick();
}
