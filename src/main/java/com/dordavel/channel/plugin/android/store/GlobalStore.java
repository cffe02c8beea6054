package com.dordavel.channel.plugin.android.store;

import android.app.Activity;

import com.dordavel.channel.plugin.android.store.state.State;

public class GlobalStore {
    private static final GlobalStore instance = new GlobalStore();

    /** Whether the plug-in runs: the socket retries only then. */
    public final State<Boolean> messengerState = new State<>(false);
    /**
     * Starts null and stays so until a jwt is stored.
     */
    public final State<String> jwt = new State<>(null);
    /** The activity on top, kept by the plug-in's start. */
    public final State<Activity> topActivity = new State<>(null);

    public static GlobalStore get() {
        return instance;
    }
}
