package example;

import android.app.Application;

import com.dordavel.channel.plugin.android.PluginStarter;

import standin.ChatServer;

/** A host app: it starts the plug-in once, for a returning user, and opens chats from push taps. */
public class HostApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Started once, from onCreate, with a fixed user id. The callback receives the chat id of
        // a tapped push.
        PluginStarter.start(this, ChatServer.PLUGIN_KEY, "host-user-1",
                chatId -> System.out.println("Host opens the chat " + chatId));
    }
}
