/*
 * Describes a link preview from a message: its address, an optional image and optional video id,
 * and the pixel size it reports through the preview interface.
 */
package com.dordavel.channel.plugin.android.model.rest;

import androidx.annotation.Nullable;

import com.dordavel.channel.plugin.android.model.entity.Previewable;

/**
 * A web page linked in a message: its preview image, or its YouTube video.
 */
public class WebPage implements Previewable {
    private String id;
    private String url;
    private String imageUrl;
    private String youtubeId;
    /**
     * Primitive, so a size absent from the data reads as 0.
     */
    private int width;
    private int height;

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    @Nullable
    public String getImageUrl() {
        return imageUrl;
    }

    @Nullable
    public String getYoutubeId() {
        return youtubeId;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }
}
