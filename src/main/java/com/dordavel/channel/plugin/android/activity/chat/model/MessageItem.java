package com.dordavel.channel.plugin.android.activity.chat.model;

import com.dordavel.channel.plugin.android.activity.chat.type.MessageType;

/**
 * An item of the chat list, ordered by its primary key and told apart by its secondary key.
 */
public interface MessageItem {
    Long getPrimaryKey();

    MessageType getType();

    String getSecondaryKey();
}
