package com.dordavel.channel.plugin.android.model.entity;

/**
 * A file that can be fetched: its address and its name.
 */
public interface FileMeta {
    String getUrl();

    String getName();
}
