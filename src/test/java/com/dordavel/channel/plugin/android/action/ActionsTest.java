/*
 * Robolectric tests for the user, country and translation actions against the local test chat
 * server. Each test starts the plugin as user-1 and waits on callbacks or store state, because the
 * actions complete asynchronously. They cover a saved profile value, the server's error text, the
 * subscription flag, a dead server, the country list and a translation store entry that goes from
 * PROGRESS to TRANSLATED or is removed.
 */
package com.dordavel.channel.plugin.android.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.annotation.NonNull;

import com.dordavel.channel.plugin.android.enumerate.TranslationState;
import com.dordavel.channel.plugin.android.model.etc.TranslationInfo;
import com.dordavel.channel.plugin.android.model.rest.Country;
import com.dordavel.channel.plugin.android.network.RestSubscriber;
import com.dordavel.channel.plugin.android.network.RetrofitException;
import com.dordavel.channel.plugin.android.store.TranslationStore;
import com.dordavel.channel.plugin.android.store.UserStore;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ChatServer;
import testsupport.Await;
import testsupport.Plugin;

@RunWith(RobolectricTestRunner.class)
public class ActionsTest {
    /**
     * A fresh server for each test method, since JUnit makes a new instance per test.
     */
    private final ChatServer server = new ChatServer();

    @Before
    public void setUp() {
        // Every test runs with the plugin already booted as user-1.
        Plugin.start(server, "user-1");
    }

    @After
    public void tearDown() {
        Plugin.stop(server);
    }

    @Test
    public void updatesTheProfileOrReportsTheServersMessage() {
        AtomicReference<String> result = new AtomicReference<>();
        // The success callback writes "ok" and the error callback writes the error text into the
        // same reference, so one wait serves both outcomes.
        UserAction.updateUserProfile("age", "31", true, () -> result.set("ok"), result::set);
        Await.until(() -> result.get() != null);
        assertEquals("ok", result.get());
        // compareTo ignores scale, so a stored value that reads back as "31" or "31.0" both pass;
        // for example, 31 against 31.0 gives 0.
        assertEquals(0, new BigDecimal("31").compareTo(new BigDecimal(UserStore.get().user.get().getProfileValue("age").toString())));

        result.set(null);
        UserAction.updateUserProfile("age", "thirty", true, () -> result.set("ok"), result::set);
        Await.until(() -> result.get() != null);
        // The error callback receives the server's own message text.
        assertEquals("age must be a number", result.get());

        // This call takes no callback, so the test polls the user store until the unsubscribed
        // flag turns true.
        UserAction.updateSubscription(true);
        Await.until(() -> Boolean.TRUE.equals(UserStore.get().user.get().getUnsubscribed()));

        // With the server stopped, any error text counts as a pass; only "ok" is rejected.
        server.stop();
        result.set(null);
        UserAction.updateUserProfile("name", "Kim", false, () -> result.set("ok"), result::set);
        Await.until(() -> result.get() != null && !result.get().equals("ok"));
    }

    @Test
    public void fetchesCountries() {
        AtomicReference<List<Country>> countries = new AtomicReference<>();
        // onError does nothing, so a failed request leaves the reference null and the wait below
        // never sees a value.
        CountryAction.fetchCountries(new RestSubscriber<List<Country>>() {
            @Override
            public void onError(RetrofitException e) {
            }

            @Override
            public void onSuccess(@NonNull List<Country> value) {
                countries.set(value);
            }
        });
        Await.until(() -> countries.get() != null);
        // The server serves three countries, and the first one has code "82".
        assertEquals(3, countries.get().size());
        assertEquals("82", countries.get().get(0).getCode());
    }

    @Test
    public void translatesThroughProgressOrDropsTheEntry() {
        String chatId = (String) server.openChat("user-1", null).get("id");
        String messageId = (String) server.writeMessage(chatId, "m", "Hello", Map.of()).get("id");
        // The store key combines the chat ID, the message ID and the target language.
        String key = TranslationInfo.createKey(chatId, messageId, "ko");
        TranslateAction.translate(chatId, messageId, "ko");
        // The entry is already in PROGRESS when translate returns, before any reply arrives.
        assertEquals(TranslationState.PROGRESS, TranslationStore.get().translation.get(key).getState());
        Await.until(() -> TranslationStore.get().translation.get(key).getState() == TranslationState.TRANSLATED);
        assertEquals("[ko] Hello", TranslationStore.get().translation.get(key).getText());

        String missing = TranslationInfo.createKey(chatId, "nope", "ko");
        // For an unknown message ID the entry ends up removed, not left in PROGRESS.
        TranslateAction.translate(chatId, "nope", "ko");
        Await.until(() -> TranslationStore.get().translation.get(missing) == null);
        assertNull(TranslationStore.get().translation.get(missing));
    }
}
