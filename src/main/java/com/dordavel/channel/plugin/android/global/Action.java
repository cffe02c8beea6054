package com.dordavel.channel.plugin.android.global;

import com.dordavel.channel.plugin.android.enumerate.ActionType;

/**
 * Actions that the host can follow on {@link RxBus}.
 */
public class Action {
    public static void invoke(ActionType type) {
        RxBus.post(type);
    }
}
