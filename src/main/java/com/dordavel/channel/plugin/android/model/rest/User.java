/*
 * Profile of the plug-in's user, with an optional subscription flag and a free-form profile map
 * whose values are looked up by key.
 */
package com.dordavel.channel.plugin.android.model.rest;

import androidx.annotation.Nullable;

import com.dordavel.channel.plugin.android.model.entity.ProfileEntity;

import java.util.Map;

public class User implements ProfileEntity {
    private String id;
    private String name;
    private String avatarUrl;
    private Boolean unsubscribed;
    private Map<String, Object> profile;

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

    @Nullable
    public Boolean getUnsubscribed() {
        return unsubscribed;
    }

    @Nullable
    public Object getProfileValue(String key) {
        // A missing map and a missing key both give null, so the two cases look the same to
        // callers.
        return profile == null ? null : profile.get(key);
    }
}
