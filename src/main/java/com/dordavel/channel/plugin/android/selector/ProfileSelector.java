/*
 * Resolves a message's sender type and id to a stored profile, reading the manager or bot store
 * or, for the user, the single current user.
 */
package com.dordavel.channel.plugin.android.selector;

import androidx.annotation.Nullable;

import com.dordavel.channel.plugin.android.model.entity.ProfileEntity;
import com.dordavel.channel.plugin.android.model.rest.User;
import com.dordavel.channel.plugin.android.store.BotStore;
import com.dordavel.channel.plugin.android.store.ManagerStore;
import com.dordavel.channel.plugin.android.store.UserStore;

public class ProfileSelector {
    /**
     * The manager, bot or user ("manager", "bot", "user") with the id; null when not known.
     */
    @Nullable
    public static ProfileEntity getProfile(@Nullable String personType, @Nullable String personId) {
        if ("manager".equals(personType)) {
            return ManagerStore.get().managers.get(personId);
        }
        if ("bot".equals(personType)) {
            return BotStore.get().bots.get(personId);
        }
        User user = UserStore.get().user.get();
        // Matches only type "user" with the current user's own id; another id or an unknown type
        // gives null. The stored user's id must be non-null here.
        return "user".equals(personType) && user != null && user.getId().equals(personId) ? user : null;
    }
}
