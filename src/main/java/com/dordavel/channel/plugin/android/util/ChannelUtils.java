package com.dordavel.channel.plugin.android.util;

import android.app.Activity;

import androidx.annotation.Nullable;

public class ChannelUtils {
    /**
     * Whether the activity is one of the plug-in's own screens.
     */
    public static boolean isChannelPluginActivity(@Nullable Activity activity) {
        // Matches by class-name prefix, so any class in this package tree counts. A null activity
        // gives false.
        return activity != null && activity.getClass().getName().startsWith("com.dordavel.channel.plugin.android.");
    }
}
