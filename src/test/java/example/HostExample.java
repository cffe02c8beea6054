/*
 * Runs the plug-in end to end inside a Robolectric host app and reports by printing, with no
 * assertions. HostApplication starts the plug-in when Robolectric creates the application. The
 * test waits on SocketStore until the socket is ready, reads the stores the plug-in filled, and
 * builds SettingsActivity from the intent the host started.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.activity.settings.SettingsActivity;
import com.dordavel.channel.plugin.android.enumerate.SocketStatus;
import com.dordavel.channel.plugin.android.util.IntentUtils;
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
 * activity opens, the example prints what the plug-in holds, opens the plug-in's settings screen
 * and prints what it shows.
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
        // The plug-in's socket is closed before the server it connects to is stopped.
        SocketManager.destroy();
        server.stop();
    }

    @Test
    public void run() {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        // The plug-in starts asynchronously, so the stores are read only after the socket has
        // reached READY.
        Await.until(() -> SocketStore.get().socketState.get() == SocketStatus.READY);
        System.out.println("Top activity: " + GlobalStore.get().topActivity.get().getClass().getSimpleName());
        System.out.println("JWT: " + GlobalStore.get().jwt.get());
        System.out.println("User: " + UserStore.get().user.get().getId() + " (" + UserStore.get().user.get().getName() + ")");
        System.out.println("Channel: " + ChannelStore.get().channelState.get().getName());
        System.out.println("Socket: " + SocketStore.get().socketState.get());

        // The host opens the plug-in's settings screen.
        IntentUtils.setNextActivity(host, SettingsActivity.class).startActivity();
        // Robolectric records a started intent instead of launching it, so the settings activity
        // is built by hand from the intent taken from the host's shadow.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        ViewGroup rows = settings.findViewById(R.id.layoutSettingsProfileContent);
        // The settings rows are added asynchronously; printing before at least one row exists
        // would show an empty profile section.
        Await.until(() -> rows.getChildCount() > 0);
        System.out.println("Settings screen:");
        print(settings.findViewById(android.R.id.content), "  ");
    }

    /** Prints the visible texts and switches of a view tree. */
    private static void print(View view, String indent) {
        // Views that are invisible or gone are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // CompoundButton is checked before TextView because it is itself a TextView; in the other
        // order, switches would print without their checked mark.
        if (view instanceof CompoundButton) {
            System.out.println(indent + "[" + (((CompoundButton) view).isChecked() ? "x" : " ") + "] " + ((CompoundButton) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            // Children are printed with the same indent, so the output stays flat.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
