/*
 * Drives SocketManager against a ChatServer and reads the connection state from SocketStore. The
 * main test connects with a JWT taken from GlobalStore, reaches READY, joins a chat, and follows
 * incoming messages and typing both ways before disconnecting. The other tests cover a rejected
 * token that ends without retry, a lost server that leads to ERROR and then an automatic
 * reconnect, and a message that arrives while a plug-in screen is on top. setUp creates the
 * manager with the application and sets the channel before any connect.
 */
package com.dordavel.channel.plugin.android.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dordavel.channel.plugin.android.enumerate.SocketStatus;
import com.dordavel.channel.plugin.android.global.RxBus;
import com.dordavel.channel.plugin.android.model.etc.Typing;
import com.dordavel.channel.plugin.android.model.rest.Message;
import com.dordavel.channel.plugin.android.store.GlobalStore;
import com.dordavel.channel.plugin.android.store.InAppPushStore;
import com.dordavel.channel.plugin.android.store.ManagerStore;
import com.dordavel.channel.plugin.android.store.SocketStore;
import com.dordavel.channel.plugin.android.store.TypingStore;
import com.dordavel.channel.plugin.android.store.UserChatStore;
import com.dordavel.rx.Subscription;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ChatServer;
import testsupport.Await;

@RunWith(RobolectricTestRunner.class)
public class SocketManagerTest {
    /**
     * Not final because one test swaps in a new server mid-test, and tearDown must stop whichever
     * server is current.
     */
    private ChatServer server;

    @Before
    public void setUp() {
        server = new ChatServer();
        SocketManager.create(RuntimeEnvironment.getApplication());
        SocketManager.setChannelId("channel-1");
    }

    @After
    public void tearDown() {
        testsupport.Plugin.stop(server);
    }

    private static SocketStatus state() {
        return SocketStore.get().socketState.get();
    }

    @Test
    public void connectsJoinsAndFollowsServerEvents() {
        Map<String, Object> manager = server.addManager("Mina", null);
        String managerId = (String) manager.get("id");
        String chatId = (String) server.openChat("user-1", managerId).get("id");
        // The socket authenticates with the token in GlobalStore, so the token is set before
        // connect.
        GlobalStore.get().jwt.set(server.issueJwt("user-1"));

        SocketManager.connect();
        // connect reports CONNECTING at once, before any reply, so this check needs no wait.
        assertEquals(SocketStatus.CONNECTING, state());
        // READY is paired with exactly one heartbeat received by the server.
        Await.until(() -> state() == SocketStatus.READY && server.heartbeats.get() == 1);

        List<Object> joined = new CopyOnWriteArrayList<>();
        List<Object> bus = new CopyOnWriteArrayList<>();
        // SocketManager's observable emits the id of each chat it joins.
        Subscription joinedSub = SocketManager.observable().subscribe(joined::add);
        Subscription busSub = RxBus.observable().subscribe(bus::add);
        SocketManager.joinChat(chatId);
        Await.until(() -> joined.contains(chatId));

        // A single manager message is expected to reach UserChatStore, become the in-app push, put
        // its sender into ManagerStore and be posted on RxBus as a Message.
        String messageId = (String) server.writeMessage(chatId, managerId, "Hi", Map.of()).get("id");
        Await.until(() -> UserChatStore.get().messages.get(messageId) != null);
        Await.until(() -> InAppPushStore.get().inAppPushMessage.get() != null);
        assertEquals(messageId, InAppPushStore.get().inAppPushMessage.get().getId());
        assertEquals("Mina", ManagerStore.get().managers.get(managerId).getName());
        assertTrue(bus.stream().anyMatch(e -> e instanceof Message));

        server.managerTyping(chatId, managerId, "start");
        // TypingStore keys host typing as chat id, then the literal manager, then the manager id,
        // joined by colons.
        String typingKey = chatId + ":manager:" + managerId;
        Await.until(() -> TypingStore.get().hostTypingState.get(typingKey) != null);
        server.managerTyping(chatId, managerId, "stop");
        // A stop event removes the entry that the start event added.
        Await.until(() -> TypingStore.get().hostTypingState.get(typingKey) == null);

        SocketManager.typing(new Typing("start", chatId, "user", "user-1"));
        // Outgoing typing is checked through the last typing payload the server recorded.
        Await.until(() -> server.lastTyping != null && "start".equals(server.lastTyping.get("action")));

        SocketManager.disconnect();
        Await.until(() -> state() == SocketStatus.DISCONNECTED);
        // Both subscriptions are dropped so they do not outlive this test.
        joinedSub.unsubscribe();
        busSub.unsubscribe();
    }

    @Test
    public void wrongJwtIsRefusedWithoutRetry() throws Exception {
        // A token the server rejects ends in DISCONNECTED; the 700 ms sleep leaves time for any
        // retry to start, after which the state must still be DISCONNECTED with no heartbeat.
        GlobalStore.get().jwt.set("not-a-token");
        SocketManager.connect();
        Await.until(() -> state() == SocketStatus.DISCONNECTED);
        Thread.sleep(700);
        assertEquals(SocketStatus.DISCONNECTED, state());
        assertEquals(0, server.heartbeats.get());
    }

    @Test
    public void reconnectsAfterTheBackOffWhenTheServerComesBack() {
        GlobalStore.get().jwt.set(server.issueJwt("user-2"));
        SocketManager.connect();
        Await.until(() -> state() == SocketStatus.READY);

        // Stopping the server moves the socket to ERROR.
        server.stop();
        Await.until(() -> state() == SocketStatus.ERROR);
        // A new server is created and issued a fresh token, and the manager is expected to reach
        // READY again within 15 seconds without another call to connect.
        server = new ChatServer();
        GlobalStore.get().jwt.set(server.issueJwt("user-2"));
        Await.until(15000, () -> state() == SocketStatus.READY);
    }

    @Test
    public void pushIsNotShownOverAPluginScreen() {
        // Stands for the plug-in's own screens in ChannelUtils' check.
        Activity pluginScreen = Robolectric.buildActivity(PluginScreen.class).setup().get();
        // An activity in the plug-in's package is set as the top activity before connecting.
        GlobalStore.get().topActivity.set(pluginScreen);
        // Clearing the push first means a null below can only come from this message.
        InAppPushStore.get().inAppPushMessage.set(null);
        Map<String, Object> manager = server.addManager("Jo", null);
        String chatId = (String) server.openChat("user-3", (String) manager.get("id")).get("id");
        GlobalStore.get().jwt.set(server.issueJwt("user-3"));
        SocketManager.connect();
        Await.until(() -> state() == SocketStatus.READY);

        String messageId = (String) server.writeMessage(chatId, (String) manager.get("id"), "Hi", Map.of()).get("id");
        Await.until(() -> UserChatStore.get().messages.get(messageId) != null);
        // The message still reaches UserChatStore, but no in-app push is set while that screen is
        // on top.
        assertNull(InAppPushStore.get().inAppPushMessage.get());
        // GlobalStore is shared between tests, so the top activity is cleared.
        GlobalStore.get().topActivity.set(null);
    }
}
