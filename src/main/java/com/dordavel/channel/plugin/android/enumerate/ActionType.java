package com.dordavel.channel.plugin.android.enumerate;

/**
 * What the plug-in tells its host about, through {@link com.dordavel.channel.plugin.android.global.Action}.
 */
public enum ActionType {
    SETTINGS_CLOSED, SOCKET_DISCONNECTED
}
