/*
 * Process-wide singleton tracking the socket connection status, which starts as disconnected
 * before any connection attempt.
 */
package com.dordavel.channel.plugin.android.store;

import com.dordavel.channel.plugin.android.enumerate.SocketStatus;
import com.dordavel.channel.plugin.android.store.state.State;

public class SocketStore {
    private static final SocketStore instance = new SocketStore();

    public final State<SocketStatus> socketState = new State<>(SocketStatus.DISCONNECTED);

    public static SocketStore get() {
        return instance;
    }
}
