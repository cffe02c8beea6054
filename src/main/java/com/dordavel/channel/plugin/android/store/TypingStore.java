/*
 * Process-wide singleton of typing events keyed by chat and person, so each typist keeps only
 * their latest event.
 */
package com.dordavel.channel.plugin.android.store;

import com.dordavel.channel.plugin.android.model.etc.Typing;
import com.dordavel.channel.plugin.android.store.state.EntitiesState;

public class TypingStore {
    private static final TypingStore instance = new TypingStore();

    public final EntitiesState<Typing> hostTypingState = new EntitiesState<>(Typing::getKey);

    public static TypingStore get() {
        return instance;
    }
}
