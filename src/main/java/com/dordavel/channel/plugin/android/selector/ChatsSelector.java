/*
 * Works out who hosts a chat from the chat, manager, channel and bot stores, and keeps a consumer
 * told of it as those stores change.
 */
package com.dordavel.channel.plugin.android.selector;

import androidx.annotation.Nullable;

import com.dordavel.channel.plugin.android.model.entity.ProfileEntity;
import com.dordavel.channel.plugin.android.model.rest.Channel;
import com.dordavel.channel.plugin.android.model.rest.UserChat;
import com.dordavel.channel.plugin.android.store.BotStore;
import com.dordavel.channel.plugin.android.store.ChannelStore;
import com.dordavel.channel.plugin.android.store.ManagerStore;
import com.dordavel.channel.plugin.android.store.UserChatStore;
import com.dordavel.channel.plugin.android.store.binder.Binder;
import com.dordavel.rx.functions.Action1;

public class ChatsSelector {

    /**
     * The chat's host: the manager it is assigned to, else the channel's bot. The consumer is
     * called now and whenever the chat, the managers or the bots change.
     */
    public static Binder binderHost(@Nullable String chatId, Action1<ProfileEntity> consumer) {
        // One runnable serves as the first call and as all three listeners, so every notice
        // recomputes the host from scratch rather than from the changed value.
        Runnable update = () -> consumer.call(getHost(chatId));
        update.run();
        Binder chats = UserChatStore.get().userChats.observe(update);
        Binder managers = ManagerStore.get().managers.observe(update);
        Binder bots = BotStore.get().bots.observe(update);
        // The returned binder drops all three subscriptions together; a caller must unbind it to
        // stop the updates.
        return () -> {
            chats.unbind();
            managers.unbind();
            bots.unbind();
        };
    }

    @Nullable
    private static ProfileEntity getHost(@Nullable String chatId) {
        // A null id finds no chat, since the entity lookup returns null for it, and falls through
        // to the bot.
        UserChat chat = UserChatStore.get().userChats.get(chatId);
        if (chat != null && chat.getAssigneeId() != null) {
            // If the assignee's manager is not stored yet, the result is null, not the bot.
            return ManagerStore.get().managers.get(chat.getAssigneeId());
        }
        Channel channel = ChannelStore.get().channelState.get();
        // Null until a channel is stored. For example, a chat without an assignee, in a channel
        // whose bot id is "b1", yields the bot keyed "b1".
        return channel == null ? null : BotStore.get().bots.get(channel.getBotId());
    }
}
