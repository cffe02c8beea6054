/*
 * Process-wide singleton for the plug-in look, empty until set; while it is empty, the style
 * selector falls back to black on white.
 */
package com.dordavel.channel.plugin.android.store;

import com.dordavel.channel.plugin.android.model.rest.Plugin;
import com.dordavel.channel.plugin.android.store.state.State;

public class PluginStore {
    private static final PluginStore instance = new PluginStore();

    public final State<Plugin> pluginState = new State<>(null);

    public static PluginStore get() {
        return instance;
    }
}
