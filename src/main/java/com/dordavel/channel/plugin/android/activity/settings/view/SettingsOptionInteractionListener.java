/*
 * Callback through which a settings row reports a tap with its type, key and value.
 */
package com.dordavel.channel.plugin.android.activity.settings.view;

import androidx.annotation.Nullable;

import com.dordavel.channel.plugin.android.activity.settings.enumerate.OptionType;

public interface SettingsOptionInteractionListener {

    void onOptionClick(OptionType type, @Nullable String key, @Nullable String value);

}
