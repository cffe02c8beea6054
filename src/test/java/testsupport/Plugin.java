package testsupport;

import com.dordavel.channel.plugin.android.PluginStarter;
import com.dordavel.channel.plugin.android.enumerate.SocketStatus;
import com.dordavel.channel.plugin.android.socket.SocketManager;
import com.dordavel.channel.plugin.android.store.GlobalStore;
import com.dordavel.channel.plugin.android.store.InAppPushStore;
import com.dordavel.channel.plugin.android.store.SocketStore;
import com.dordavel.channel.plugin.android.store.UserStore;
import com.dordavel.channel.plugin.android.view.listener.OnPushClickListener;

import org.robolectric.RuntimeEnvironment;

import standin.ChatServer;

/** Starts the plug-in as a host does, against the stand-in, and stops it after a test. */
public final class Plugin {
    private Plugin() {}

    public static void start(ChatServer server, String userId) {
        start(server, userId, null);
    }

    public static void start(ChatServer server, String userId, OnPushClickListener listener) {
        PluginStarter.start(RuntimeEnvironment.getApplication(), ChatServer.PLUGIN_KEY, userId, listener);
        Await.until(() -> SocketStore.get().socketState.get() == SocketStatus.READY);
    }

    public static void stop(ChatServer server) {
        SocketManager.destroy();
        server.stop();
        GlobalStore.get().jwt.set(null);
        GlobalStore.get().messengerState.set(false);
        GlobalStore.get().topActivity.set(null);
        InAppPushStore.get().inAppPushMessage.set(null);
        UserStore.get().user.set(null);
        SocketStore.get().socketState.set(SocketStatus.DISCONNECTED);
    }
}
