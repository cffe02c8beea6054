/*
 * Reads colours from the current plug-in look at the moment of the call; nothing here watches for
 * later changes.
 */
package com.dordavel.channel.plugin.android.selector;

import android.graphics.Color;

import com.dordavel.channel.plugin.android.model.rest.Plugin;
import com.dordavel.channel.plugin.android.store.PluginStore;

/**
 * The plug-in's colours; black on white until the plug-in has booted.
 */
public class StyleSelector {
    public static int getBackColor() {
        Plugin plugin = PluginStore.get().pluginState.get();
        // Color.parseColor throws IllegalArgumentException on an unparsable string; the fallback
        // covers only a missing look.
        return plugin == null ? Color.WHITE : plugin.getBackgroundColor();
    }

    public static int getTextColor() {
        Plugin plugin = PluginStore.get().pluginState.get();
        return plugin == null ? Color.BLACK : plugin.getTextColor();
    }
}
