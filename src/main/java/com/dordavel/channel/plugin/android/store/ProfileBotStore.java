/*
 * Process-wide singleton for profile question state: the field schemas that the selector searches
 * by key, and a focus request flag that starts false.
 */
package com.dordavel.channel.plugin.android.store;

import com.dordavel.channel.plugin.android.model.rest.ProfileBotSchema;
import com.dordavel.channel.plugin.android.store.state.State;

import java.util.List;

public class ProfileBotStore {
    private static final ProfileBotStore instance = new ProfileBotStore();

    public final State<Boolean> requestFocus = new State<>(false);
    /** The channel's profile fields, once fetched. */
    public final State<List<ProfileBotSchema>> schemas = new State<>(null);

    public static ProfileBotStore get() {
        return instance;
    }
}
