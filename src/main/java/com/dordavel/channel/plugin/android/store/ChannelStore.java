/*
 * Process-wide singleton holding the current channel, empty until one is stored; the host selector
 * reads its bot id from here.
 */
package com.dordavel.channel.plugin.android.store;

import com.dordavel.channel.plugin.android.model.rest.Channel;
import com.dordavel.channel.plugin.android.store.state.State;

public class ChannelStore {
    private static final ChannelStore instance = new ChannelStore();

    public final State<Channel> channelState = new State<>(null);

    public static ChannelStore get() {
        return instance;
    }
}
