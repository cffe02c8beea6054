package com.dordavel.channel.plugin.android.activity.chat.model;

/**
 * An item that opens the chat, before every message.
 */
public abstract class InitMessageItem implements MessageItem {
    @Override
    public Long getPrimaryKey() {
        return Long.MIN_VALUE;
    }
}
