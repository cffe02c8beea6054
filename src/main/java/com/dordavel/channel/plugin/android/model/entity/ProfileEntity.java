package com.dordavel.channel.plugin.android.model.entity;

import androidx.annotation.Nullable;

/**
 * Someone who shows with a name and an avatar: a manager, a bot or the user.
 */
public interface ProfileEntity {
    String getName();

    @Nullable
    String getAvatarUrl();
}
