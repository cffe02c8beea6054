/*
 * Robolectric tests for chat screen widgets and message item models against the local test chat
 * server. Each test boots the plugin as user-1 and hosts its views in a plain Activity. The header
 * must follow manager assignments pushed through the socket. The action button must change colour
 * on touch and report only a completed press. The translation toggle must fetch a translation once
 * and then switch locally. Message items must derive their keys, types and data from parsed JSON.
 */
package com.dordavel.channel.plugin.android.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.activity.chat.model.LogMessageItem;
import com.dordavel.channel.plugin.android.activity.chat.model.ProfileBotMessageItem;
import com.dordavel.channel.plugin.android.activity.chat.model.WelcomeMessageItem;
import com.dordavel.channel.plugin.android.activity.chat.type.MessageType;
import com.dordavel.channel.plugin.android.activity.chat.view.navigation.HostHeaderView;
import com.dordavel.channel.plugin.android.activity.chat.view.viewholder.ActionButtonView;
import com.dordavel.channel.plugin.android.activity.chat.view.viewholder.TranslationContentView;
import com.dordavel.channel.plugin.android.model.rest.ActionButton;
import com.dordavel.channel.plugin.android.model.rest.Message;
import com.dordavel.channel.plugin.android.socket.SocketManager;
import com.dordavel.channel.plugin.android.util.ParseUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ChatServer;
import testsupport.Await;
import testsupport.Plugin;

@RunWith(RobolectricTestRunner.class)
public class ChatWidgetsTest {
    private final ChatServer server = new ChatServer();
    /**
     * A plain Activity created in setUp that only serves as a context and host for the views under
     * test.
     */
    private Activity activity;

    @Before
    public void setUp() {
        Plugin.start(server, "user-1");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        Plugin.stop(server);
    }

    /**
     * Casts the view to TextView, so it must be given a text view.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void hostHeaderFollowsTheChatsManager() {
        // Both managers are created first so the chat can be handed from one to the other.
        String mina = (String) server.addManager("Mina", null).get("id");
        String jun = (String) server.addManager("Jun", null).get("id");
        String chatId = (String) server.openChat("user-1", null).get("id");
        List<String> joined = new ArrayList<>();
        // Collects the chat IDs that the socket reports as joined.
        SocketManager.observable().subscribe(joined::add);
        SocketManager.joinChat(chatId);
        // Waiting for the join means the assignment below happens after the socket is in the chat.
        Await.until(() -> joined.contains(chatId));
        server.assign(chatId, mina);

        HostHeaderView header = new HostHeaderView(activity);
        activity.setContentView(header);
        header.attachUserChat(chatId);
        TextView name = header.findViewById(R.id.textChatNavigationHostName);
        Await.until(() -> "Mina".equals(text(name)));
        // For this manager the profile view shows the text "?".
        assertEquals("?", text(header.findViewById(R.id.text_profile)));
        server.assign(chatId, jun);
        Await.until(() -> "Jun".equals(text(name)));
    }

    @Test
    public void actionButtonTakesThePluginColourAndReportsOnRelease() {
        // The label text carries an HTML entity, which the view must show decoded as "Yes & go".
        ActionButton button = ParseUtils.getCustomGson().fromJson("{\"key\":\"yes\",\"text\":\"Yes &amp; go\"}", ActionButton.class);
        List<String> clicks = new ArrayList<>();
        // The listener records each click as type:key, so one completed press should produce
        // "support:yes".
        ActionButtonView view = new ActionButtonView(activity, "support", button, (type, b) -> clicks.add(type + ":" + b.getKey()));
        TextView label = view.findViewById(R.id.ch_textActionButton);
        GradientDrawable back = (GradientDrawable) view.findViewById(R.id.ch_borderActionButton).getBackground();
        assertEquals("Yes & go", text(label));

        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // While pressed, the border background takes the same colour value the boot test expects
        // as the plugin's background colour, and the label turns white.
        assertEquals(0xFF3A7BD5, back.getColor().getDefaultColor());
        assertEquals(Color.WHITE, label.getCurrentTextColor());
        // A cancelled press restores the white background and reports no click.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        assertEquals(Color.WHITE, back.getColor().getDefaultColor());
        assertTrue(clicks.isEmpty());
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // A down followed by an up counts as exactly one click and returns the background to
        // white.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(List.of("support:yes"), clicks);
        assertEquals(Color.WHITE, back.getColor().getDefaultColor());
    }

    @Test
    public void translationToggleTranslatesThenFlips() {
        String chatId = (String) server.openChat("user-1", null).get("id");
        String messageId = (String) server.writeMessage(chatId, "m", "Hello", Map.of()).get("id");
        TranslationContentView view = new TranslationContentView(activity);
        // Binding a chat, a message and the language "ko" starts the view in the untranslated
        // state.
        view.bind(chatId, messageId, "ko");
        TextView state = view.findViewById(R.id.ch_textMessageTranslateState);
        View progress = view.findViewById(R.id.ch_progressMessageTranslation);
        assertEquals("Translate", text(state));

        state.performClick();
        // The progress indicator appears at once on the first click, before the server replies.
        assertEquals(View.VISIBLE, progress.getVisibility());
        // The state label can be hidden while loading, so the wait requires it to be visible and
        // showing "Show original".
        Await.until(() -> state.getVisibility() == View.VISIBLE && "Show original".equals(text(state)));
        assertEquals(View.INVISIBLE, progress.getVisibility());
        state.performClick();
        assertEquals("Translate", text(state));
        state.performClick();
        assertEquals("Show original", text(state));
        // The flips on the second and third clicks are done locally; the server still counts a
        // single translate request.
        assertEquals(1, server.requests.get("/front/translate").get());

        view.clear();
        // After clear, one click again shows "Show original" straight away, with no wait for the
        // server.
        state.performClick();
        assertEquals("Show original", text(state));
    }

    @Test
    public void itemsGiveTheirKeysAndData() {
        // One parsed message with createdAt 1000 carries both a close log and a list of one empty
        // profile bot object, so both item kinds can be built from it.
        Message message = ParseUtils.getCustomGson().fromJson(
                "{\"id\":\"m1\",\"chatId\":\"c1\",\"createdAt\":1000,\"log\":{\"action\":\"close\"},\"profileBot\":[{}]}", Message.class);
        LogMessageItem log = new LogMessageItem(message);
        // The log item's primary key is the message's createdAt, 1000.
        assertEquals(Long.valueOf(1000), log.getPrimaryKey());
        assertEquals(MessageType.LOG, log.getType());
        assertTrue(log.isCloseLog());

        ProfileBotMessageItem profileBot = new ProfileBotMessageItem(message);
        // The profile bot item's key is createdAt plus one, 1000 + 1 = 1001, so it differs from
        // the log item made from the same message.
        assertEquals(Long.valueOf(1001), profileBot.getPrimaryKey());
        assertEquals("PROFILE_BOT", profileBot.getSecondaryKey());
        assertEquals("c1", profileBot.getUserChatId());
        assertEquals(1, profileBot.getProfileBots().size());
        // A null message gives an empty profile bot list, not an exception.
        assertEquals(0, new ProfileBotMessageItem(null).getProfileBots().size());

        WelcomeMessageItem welcome = new WelcomeMessageItem("Hi");
        assertEquals(MessageType.WELCOME, welcome.getType());
        // A welcome item's key is below the log item's 1000.
        assertTrue(welcome.getPrimaryKey() < log.getPrimaryKey());
        assertNull(new WelcomeMessageItem(null).getParsedText());
    }
}
