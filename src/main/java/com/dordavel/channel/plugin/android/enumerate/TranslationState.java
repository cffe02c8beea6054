package com.dordavel.channel.plugin.android.enumerate;

public enum TranslationState {
    ORIGIN, PROGRESS, TRANSLATED
}
