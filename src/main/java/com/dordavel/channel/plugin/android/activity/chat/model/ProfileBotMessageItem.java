/*
 * Wraps a chat Message as a profile-bot list item, exposing its profile bots, message id and chat
 * id with null-tolerant getters.
 */
package com.dordavel.channel.plugin.android.activity.chat.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dordavel.channel.plugin.android.activity.chat.type.MessageType;
import com.dordavel.channel.plugin.android.model.rest.Message;
import com.dordavel.channel.plugin.android.model.rest.ProfileBot;

import java.util.ArrayList;
import java.util.List;

public class ProfileBotMessageItem implements MessageItem {

    private Message message;

    public ProfileBotMessageItem(Message message) {
        this.message = message;
    }

    @Override
    public MessageType getType() {
        return MessageType.PROFILE_BOT;
    }

    @Override
    public String getSecondaryKey() {
        return MessageType.PROFILE_BOT.name();
    }

    public @NonNull
    List<ProfileBot> getProfileBots() {
        // Returns a new empty list when the message or its profile bots are null, so callers can
        // iterate without checks. Changes made to that empty list never reach the message.
        return message != null && message.getProfileBot() != null ? message.getProfileBot() : new ArrayList<>();
    }

    @Nullable
    public String getMessageId() {
        return message != null ? message.getId() : null;
    }

    @Nullable
    public String getUserChatId() {
        return message != null ? message.getChatId() : null;
    }

    @Override
    public Long getPrimaryKey() {
        // The key is one more than the message's createdAt; for example, 1000 gives 1001. It
        // therefore never equals the key a LogMessageItem gets from the same message.
        return message.getCreatedAt() + 1;
    }
}
