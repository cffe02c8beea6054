/*
 * Process-wide singleton holding chats, messages and sessions. Each sits in its own keyed
 * collection with its own listeners, so observing one does not report changes to the others.
 */
package com.dordavel.channel.plugin.android.store;

import com.dordavel.channel.plugin.android.model.rest.Message;
import com.dordavel.channel.plugin.android.model.rest.Session;
import com.dordavel.channel.plugin.android.model.rest.UserChat;
import com.dordavel.channel.plugin.android.store.state.EntitiesState;

public class UserChatStore {
    private static final UserChatStore instance = new UserChatStore();

    public final EntitiesState<UserChat> userChats = new EntitiesState<>(UserChat::getId);
    public final EntitiesState<Message> messages = new EntitiesState<>(Message::getId);
    public final EntitiesState<Session> sessions = new EntitiesState<>(Session::getId);

    public static UserChatStore get() {
        return instance;
    }
}
