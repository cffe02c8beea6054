/*
 * Process-wide singleton holding managers keyed by id, used to resolve a chat's assignee and a
 * message's manager sender.
 */
package com.dordavel.channel.plugin.android.store;

import com.dordavel.channel.plugin.android.model.rest.Manager;
import com.dordavel.channel.plugin.android.store.state.EntitiesState;

public class ManagerStore {
    private static final ManagerStore instance = new ManagerStore();

    public final EntitiesState<Manager> managers = new EntitiesState<>(Manager::getId);

    public static ManagerStore get() {
        return instance;
    }
}
