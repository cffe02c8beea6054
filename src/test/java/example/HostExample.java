package example;

import com.dordavel.channel.plugin.android.enumerate.SocketStatus;
import com.dordavel.channel.plugin.android.socket.SocketManager;
import com.dordavel.channel.plugin.android.store.ChannelStore;
import com.dordavel.channel.plugin.android.store.GlobalStore;
import com.dordavel.channel.plugin.android.store.SocketStore;
import com.dordavel.channel.plugin.android.store.UserStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.ChatServer;
import testsupport.Await;

/**
 * The plug-in in its host: HostApplication starts it against the stand-in server, then the host's
 * activity opens and the example prints what the plug-in holds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class HostExample {
    private static ChatServer server;

    @BeforeClass
    public static void startServer() {
        server = new ChatServer();
    }

    @AfterClass
    public static void stopServer() {
        SocketManager.destroy();
        server.stop();
    }

    @Test
    public void run() {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        Await.until(() -> SocketStore.get().socketState.get() == SocketStatus.READY);
        System.out.println("Top activity: " + GlobalStore.get().topActivity.get().getClass().getSimpleName());
        System.out.println("JWT: " + GlobalStore.get().jwt.get());
        System.out.println("User: " + UserStore.get().user.get().getId() + " (" + UserStore.get().user.get().getName() + ")");
        System.out.println("Channel: " + ChannelStore.get().channelState.get().getName());
        System.out.println("Socket: " + SocketStore.get().socketState.get());
    }
}
