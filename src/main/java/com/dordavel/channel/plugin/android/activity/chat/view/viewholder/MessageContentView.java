package com.dordavel.channel.plugin.android.activity.chat.view.viewholder;

/**
 * A part of a message's view that is bound to a message and released with clear().
 */
public interface MessageContentView {
    void resetView();

    void clear();
}
