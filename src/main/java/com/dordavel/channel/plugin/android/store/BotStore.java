/*
 * Process-wide singleton holding the known bots keyed by id, which the selectors read and observe
 * to resolve senders and chat hosts.
 */
package com.dordavel.channel.plugin.android.store;

import com.dordavel.channel.plugin.android.model.rest.Bot;
import com.dordavel.channel.plugin.android.store.state.EntitiesState;

public class BotStore {
    private static final BotStore instance = new BotStore();

    public final EntitiesState<Bot> bots = new EntitiesState<>(Bot::getId);

    public static BotStore get() {
        return instance;
    }
}
