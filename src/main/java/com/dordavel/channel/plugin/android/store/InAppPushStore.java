package com.dordavel.channel.plugin.android.store;

import com.dordavel.channel.plugin.android.model.rest.Message;
import com.dordavel.channel.plugin.android.store.state.State;

/**
 * Holds at most one message, so storing a new one replaces the one shown.
 */
public class InAppPushStore {
    private static final InAppPushStore instance = new InAppPushStore();

    /** The pushed message that the popup shows; null hides it. */
    public final State<Message> inAppPushMessage = new State<>(null);

    public static InAppPushStore get() {
        return instance;
    }
}
