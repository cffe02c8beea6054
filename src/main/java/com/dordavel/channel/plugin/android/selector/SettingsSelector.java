/*
 * Subscribes a consumer to the plug-in language held in the settings store and hands back the
 * binder that ends the subscription.
 */
package com.dordavel.channel.plugin.android.selector;

import com.dordavel.channel.plugin.android.CHLocale;
import com.dordavel.channel.plugin.android.store.SettingsStore;
import com.dordavel.channel.plugin.android.store.binder.Binder;
import com.dordavel.rx.functions.Action1;

public class SettingsSelector {
    public static Binder bindLocale(Action1<CHLocale> consumer) {
        return SettingsStore.get().locale.bind(consumer);
    }
}
