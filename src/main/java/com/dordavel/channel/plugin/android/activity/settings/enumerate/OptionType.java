package com.dordavel.channel.plugin.android.activity.settings.enumerate;

public enum OptionType {
    NONE, LANGUAGE, PROFILE
}
