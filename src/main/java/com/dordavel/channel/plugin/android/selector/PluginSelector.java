/*
 * Gives callers a subscription to the plug-in look held in the plugin store, returning the store
 * state's binder for later unbinding.
 */
package com.dordavel.channel.plugin.android.selector;

import com.dordavel.channel.plugin.android.model.rest.Plugin;
import com.dordavel.channel.plugin.android.store.PluginStore;
import com.dordavel.channel.plugin.android.store.binder.Binder;
import com.dordavel.rx.functions.Action1;

public class PluginSelector {
    public static Binder bindPlugin(Action1<Plugin> consumer) {
        return PluginStore.get().pluginState.bind(consumer);
    }
}
