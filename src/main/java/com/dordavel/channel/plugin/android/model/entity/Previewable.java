package com.dordavel.channel.plugin.android.model.entity;

/**
 * Something shown as a picture or video, with its size in pixels (0 when unknown).
 */
public interface Previewable {
    int getWidth();

    int getHeight();
}
