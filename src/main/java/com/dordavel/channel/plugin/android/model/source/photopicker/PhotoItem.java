package com.dordavel.channel.plugin.android.model.source.photopicker;

/**
 * A photo picked from the device to send.
 */
public class PhotoItem {
}
