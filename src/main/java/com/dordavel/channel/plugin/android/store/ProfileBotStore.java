package com.dordavel.channel.plugin.android.store;

import com.dordavel.channel.plugin.android.store.state.State;

public class ProfileBotStore {
    private static final ProfileBotStore instance = new ProfileBotStore();

    public final State<Boolean> requestFocus = new State<>(false);

    public static ProfileBotStore get() {
        return instance;
    }
}
