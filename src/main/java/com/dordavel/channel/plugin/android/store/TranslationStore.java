/*
 * Process-wide singleton of translations keyed by chat, message and language, so one message can
 * hold a separate entry per language.
 */
package com.dordavel.channel.plugin.android.store;

import com.dordavel.channel.plugin.android.model.etc.TranslationInfo;
import com.dordavel.channel.plugin.android.store.state.EntitiesState;

public class TranslationStore {
    private static final TranslationStore instance = new TranslationStore();

    public final EntitiesState<TranslationInfo> translation = new EntitiesState<>(TranslationInfo::getKey);

    public static TranslationStore get() {
        return instance;
    }
}
