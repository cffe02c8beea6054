package com.dordavel.channel.plugin.android.enumerate;

public enum SocketStatus {
    DISCONNECTED, CONNECTING, READY, ERROR
}
