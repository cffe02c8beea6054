/*
 * Robolectric tests for starting the plugin against the local test chat server. They check that a
 * successful boot fills the global, user, channel and plugin stores and that the top activity is
 * tracked. They also check that a wrong plugin key or a stopped server leaves no JWT, no user and
 * a disconnected socket.
 */
package com.dordavel.channel.plugin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dordavel.channel.plugin.android.enumerate.SocketStatus;
import com.dordavel.channel.plugin.android.socket.PluginScreen;
import com.dordavel.channel.plugin.android.store.ChannelStore;
import com.dordavel.channel.plugin.android.store.GlobalStore;
import com.dordavel.channel.plugin.android.store.PluginStore;
import com.dordavel.channel.plugin.android.store.SocketStore;
import com.dordavel.channel.plugin.android.store.UserStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.ChatServer;
import testsupport.Await;
import testsupport.Plugin;

@RunWith(RobolectricTestRunner.class)
public class PluginStarterTest {
    /**
     * JUnit creates a new test instance per method, so each test gets its own server.
     */
    private ChatServer server = new ChatServer();

    @After
    public void tearDown() {
        // Stops the plugin and the server after each test so that store state does not carry into
        // the next one.
        Plugin.stop(server);
    }

    @Test
    public void bootsTheUserAndConnects() {
        Plugin.start(server, "user-7");
        // The JWT kept in GlobalStore must verify at the server as belonging to user-7.
        assertEquals("user-7", server.verify(GlobalStore.get().jwt.get()));
        assertEquals("user-7", UserStore.get().user.get().getId());
        assertEquals("Dordavel Shop", ChannelStore.get().channelState.get().getName());
        assertEquals(0xFF3A7BD5, PluginStore.get().pluginState.get().getBackgroundColor());

        // setup() drives the activity through create, start and resume, after which it must be
        // recorded as the top activity.
        ActivityController<PluginScreen> screen = Robolectric.buildActivity(PluginScreen.class).setup();
        assertEquals(screen.get(), GlobalStore.get().topActivity.get());
        // Once the activity is destroyed, the top activity is cleared to null.
        screen.pause().stop().destroy();
        assertNull(GlobalStore.get().topActivity.get());
    }

    @Test
    public void anUnknownPluginOrNoServerLeavesThePluginUnbooted() throws Exception {
        PluginStarter.start(RuntimeEnvironment.getApplication(), "wrong-key", null, null);
        Await.until(() -> server.requests.containsKey("/front/boot"));
        Thread.sleep(300);
        Await.until(() -> GlobalStore.get().jwt.get() == null);

        // With the server gone, even the correct key cannot boot, so no user is stored and the
        // socket ends up disconnected.
        server.stop();
        PluginStarter.start(RuntimeEnvironment.getApplication(), ChatServer.PLUGIN_KEY, null, null);
        Thread.sleep(500);
        Await.until(() -> UserStore.get().user.get() == null);
        assertEquals(SocketStatus.DISCONNECTED, SocketStore.get().socketState.get());
    }
}
