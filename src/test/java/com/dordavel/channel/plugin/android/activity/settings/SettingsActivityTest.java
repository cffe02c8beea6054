/*
 * Exercises the settings screen against a ChatServer seeded with a user whose profile has a name,
 * a mobile number and an age. The tests check the profile rows built from ProfileBotStore schemas,
 * the translation and marketing switches, the hand-off to the edit and language screens, and the
 * error-and-retry path of the profile fetch. rows and text are package-visible helpers that read
 * the row container and a row's visible label or value. tearDown puts the locale back to English
 * before stopping the plug-in, because one test switches it.
 */
package com.dordavel.channel.plugin.android.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dordavel.channel.plugin.android.CHLocale;
import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.activity.language.LanguageSettingsActivity;
import com.dordavel.channel.plugin.android.activity.profile.EditProfileActivity;
import com.dordavel.channel.plugin.android.enumerate.ActionType;
import com.dordavel.channel.plugin.android.global.RxBus;
import com.dordavel.channel.plugin.android.model.rest.ProfileBotSchema;
import com.dordavel.channel.plugin.android.store.GlobalStore;
import com.dordavel.channel.plugin.android.store.ProfileBotStore;
import com.dordavel.channel.plugin.android.store.SettingsStore;
import com.dordavel.channel.plugin.android.store.UserStore;

import java.util.Collections;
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
import org.robolectric.android.controller.ActivityController;

import standin.ChatServer;
import testsupport.Await;
import testsupport.Plugin;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * A new server is created for each test instance, so each test starts from its own seeded
     * user.
     */
    private final ChatServer server = new ChatServer();

    @Before
    public void setUp() {
        // With three seeded profile fields the tests expect three rows, in the order name, mobile
        // number and age.
        server.users.put("user-1", new java.util.LinkedHashMap<>(Map.of("id", "user-1", "name", "Kim", "unsubscribed", false,
                "profile", Map.of("name", "Kim", "mobileNumber", "+821012345678", "age", 31))));
        Plugin.start(server, "user-1");
    }

    @After
    public void tearDown() {
        // The locale lives in the SettingsStore singleton, so without this reset the Korean choice
        // in languageScreenRelabelsTheSettings would carry into later tests.
        SettingsStore.get().locale.set(CHLocale.ENGLISH);
        Plugin.stop(server);
    }

    static ViewGroup rows(SettingsActivity activity) {
        return activity.findViewById(R.id.layoutSettingsProfileContent);
    }

    /**
     * Returns null for a hidden TextView, so a test can tell a hidden value apart from an empty
     * one.
     */
    static String text(View row, int id) {
        TextView view = row.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void showsAndChangesTheSettings() {
        // A CopyOnWriteArrayList lets the subscriber add events while Await.until reads the list,
        // possibly from another thread.
        List<Object> bus = new CopyOnWriteArrayList<>();
        RxBus.observable().subscribe(bus::add);
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity activity = controller.get();
        // The rows appear only after the profile fetch returns, so the test waits for all three.
        Await.until(() -> rows(activity).getChildCount() == 3);
        assertEquals("English", text(activity.findViewById(R.id.optionLanguage), R.id.textSettingsOptionValue));
        assertEquals("Dordavel Shop", ((TextView) activity.findViewById(R.id.headerSettings)).getText().toString());
        View name = rows(activity).getChildAt(0);
        View mobile = rows(activity).getChildAt(1);
        assertEquals("Kim", text(name, R.id.textSettingsOptionValue));
        assertEquals("Mobile number", text(mobile, R.id.textSettingsOptionLabel));
        // The row shows the raw value +821012345678 formatted as +82 10-1234-5678, while the
        // intent checked below carries the raw value.
        assertEquals("+82 10-1234-5678", text(mobile, R.id.textSettingsOptionValue));
        assertEquals("31", text(rows(activity).getChildAt(2), R.id.textSettingsOptionValue));
        // The loader is hidden once the rows are filled.
        assertEquals(View.GONE, activity.findViewById(R.id.loaderSettingsProfile).getVisibility());

        CompoundButton translation = activity.findViewById(R.id.switchTranslation);
        assertTrue(translation.isChecked());
        // The click turns translation off, which updates SettingsStore and persists false under
        // the translate key in private shared preferences; the default true in getBoolean makes
        // the check fail if nothing was written.
        translation.performClick();
        assertFalse(SettingsStore.get().showTranslation.get());
        assertFalse(activity.getSharedPreferences("com.dordavel.channel.plugin.android", Context.MODE_PRIVATE)
                .getBoolean("translate", true));

        CompoundButton marketing = activity.findViewById(R.id.switchMarketingUnsubscribe);
        // The unsubscribe goes through the server, so the test waits until both the server record
        // and UserStore show true before checking the switch.
        marketing.performClick();
        Await.until(() -> Boolean.TRUE.equals(server.users.get("user-1").get("unsubscribed"))
                && Boolean.TRUE.equals(UserStore.get().user.get().getUnsubscribed()));
        assertTrue(marketing.isChecked());

        mobile.performClick();
        // Tapping the mobile row starts the edit screen, which Robolectric records as the next
        // started intent without launching it.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("mobileNumber", next.getStringExtra("EXTRA_PROFILE_KEY"));
        // The extra carries the unformatted value, not the text shown in the row.
        assertEquals("+821012345678", next.getStringExtra("EXTRA_PROFILE_VALUE"));

        // Finishing and then pausing the screen is expected to post SETTINGS_CLOSED on RxBus,
        // which may arrive asynchronously.
        activity.finish();
        controller.pause();
        Await.until(() -> bus.contains(ActionType.SETTINGS_CLOSED));
    }

    @Test
    public void languageScreenRelabelsTheSettings() {
        // The intent recorded by the click is replayed into a real LanguageSettingsActivity, so
        // the choice goes through the same path a tap would.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.optionLanguage).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        LanguageSettingsActivity language = Robolectric.buildActivity(LanguageSettingsActivity.class, next).setup().get();
        ((ViewGroup) language.findViewById(R.id.layoutLanguageList)).getChildAt(1).performClick();

        // Entry 1 in the language list is Korean; choosing it sets the locale and finishes the
        // language screen.
        assertEquals(CHLocale.KOREAN, SettingsStore.get().locale.get());
        assertTrue(language.isFinishing());
        // The settings screen, still open, relabels its option value, switch and section title in
        // Korean without being recreated.
        assertEquals("한국어", text(settings.findViewById(R.id.optionLanguage), R.id.textSettingsOptionValue));
        assertEquals("번역 보기", ((TextView) settings.findViewById(R.id.switchTranslation)).getText().toString());
        assertEquals("프로필", ((TextView) settings.findViewById(R.id.textSettingsProfile)).getText().toString());
    }

    @Test
    public void failedFetchShowsRetryAndRowsAreReused() {
        // The valid token is kept so it can be restored before the retry.
        String jwt = GlobalStore.get().jwt.get();
        // An invalid token makes the profile fetch fail, which shows the error view and hides the
        // profile layout.
        GlobalStore.get().jwt.set("expired");
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        View error = activity.findViewById(R.id.errorSettingsProfile);
        Await.until(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.layoutSettingsProfile).getVisibility());

        GlobalStore.get().jwt.set(jwt);
        ((ViewGroup) error).getChildAt(1).performClick();
        Await.until(() -> activity.findViewById(R.id.layoutSettingsProfile).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, error.getVisibility());
        // After the retry the three rows are built again.
        assertEquals(3, rows(activity).getChildCount());

        ProfileBotSchema first = ProfileBotStore.get().schemas.get().get(0);
        // Calling the schema callback directly with one schema keeps all three row views: the
        // first stays visible, and surplus rows are hidden rather than removed.
        activity.onProfileBotSchemasChange(Collections.singletonList(first), UserStore.get().user.get());
        assertEquals(3, rows(activity).getChildCount());
        assertEquals(View.VISIBLE, rows(activity).getChildAt(0).getVisibility());
        assertEquals(View.GONE, rows(activity).getChildAt(2).getVisibility());
        // With no schemas at all, the profile section title is hidden as well.
        activity.onProfileBotSchemasChange(Collections.emptyList(), UserStore.get().user.get());
        assertEquals(View.GONE, activity.findViewById(R.id.textSettingsProfile).getVisibility());
    }
}
