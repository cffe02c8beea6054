/*
 * Profile of a manager as read from server data, exposing its id for store lookups plus the name
 * and optional avatar the profile interface needs.
 */
package com.dordavel.channel.plugin.android.model.rest;

import androidx.annotation.Nullable;

import com.dordavel.channel.plugin.android.model.entity.ProfileEntity;

public class Manager implements ProfileEntity {
    private String id;
    private String name;
    private String avatarUrl;

    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Nullable
    @Override
    public String getAvatarUrl() {
        return avatarUrl;
    }
}
