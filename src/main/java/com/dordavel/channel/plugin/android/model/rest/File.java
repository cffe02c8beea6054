/*
 * Describes an attachment whose type string decides how it is shown: "image" counts as an image,
 * while "image" or "video" make it previewable with a pixel size.
 */
package com.dordavel.channel.plugin.android.model.rest;

import com.dordavel.channel.plugin.android.model.entity.Previewable;

/**
 * A file attached to a message. Images and videos ("image", "video") are previewable.
 */
public class File implements Previewable {
    private String id;
    private String name;
    private String url;
    private String type;
    private int width;
    private int height;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public boolean isImage() {
        return "image".equals(type);
    }

    public boolean isPreviewable() {
        // Any other type, including null, is neither image nor previewable.
        return isImage() || "video".equals(type);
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
