package com.dordavel.channel.plugin.android.selector;

import com.dordavel.channel.plugin.android.model.etc.TranslationInfo;
import com.dordavel.channel.plugin.android.store.TranslationStore;
import com.dordavel.channel.plugin.android.store.binder.Binder;
import com.dordavel.rx.functions.Action1;

public class TranslationSelector {
    /**
     * Calls the consumer with the translation under the key (null without one), now and on each
     * change of the translations.
     */
    public static Binder bindTranslation(String key, Action1<TranslationInfo> consumer) {
        // The consumer is called now, and again on every change to any translation, even when this
        // key is unchanged.
        consumer.call(TranslationStore.get().translation.get(key));
        return TranslationStore.get().translation.observe(() -> consumer.call(TranslationStore.get().translation.get(key)));
    }
}
