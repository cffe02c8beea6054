/*
 * Exercises the profile edit screen end to end against a ChatServer whose user records the tests
 * seed and read back. Each test opens EditProfileActivity with a profile key and value as intent
 * extras, edits the text field, taps save, and then checks the stored value both on the server and
 * in UserStore. setUp seeds user-1, starts the plug-in and opens SettingsActivity once so that
 * ProfileBotStore holds its schemas before any edit screen opens. tearDown stops the plug-in so
 * the next test starts from a fresh server and stores.
 */
package com.dordavel.channel.plugin.android.activity.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.activity.settings.SettingsActivity;
import com.dordavel.channel.plugin.android.store.ProfileBotStore;
import com.dordavel.channel.plugin.android.store.UserStore;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.ChatServer;
import testsupport.Await;
import testsupport.Plugin;

@RunWith(RobolectricTestRunner.class)
public class EditProfileActivityTest {
    /**
     * JUnit creates a new instance for each test, so each test gets its own server and user map.
     */
    private final ChatServer server = new ChatServer();

    @Before
    public void setUp() {
        // Wrapping Map.of in a LinkedHashMap makes the user record itself mutable, while its
        // profile starts with the name and mobile number the tests open the screen with.
        server.users.put("user-1", new LinkedHashMap<>(Map.of("id", "user-1", "name", "Kim", "unsubscribed", false,
                "profile", Map.of("name", "Kim", "mobileNumber", "+821012345678"))));
        Plugin.start(server, "user-1");
        // The settings screen fetches the profile schemas that this screen reads.
        Robolectric.buildActivity(SettingsActivity.class).setup();
        // The schema fetch finishes asynchronously, so this waits until the list is non-null.
        Await.until(() -> ProfileBotStore.get().schemas.get() != null);
    }

    @After
    public void tearDown() {
        Plugin.stop(server);
    }

    /**
     * setup() drives the activity through create, start and resume, so the returned screen already
     * shows the extras it was given.
     */
    private static EditProfileActivity open(String key, String value) {
        Intent intent = new Intent().putExtra("EXTRA_PROFILE_KEY", key).putExtra("EXTRA_PROFILE_VALUE", value);
        return Robolectric.buildActivity(EditProfileActivity.class, intent).setup().get();
    }

    /**
     * The save control is taken as the second child of the navigation bar, so reordering that
     * layout's children changes what this clicks.
     */
    private static void save(EditProfileActivity activity) {
        ((ViewGroup) activity.findViewById(R.id.navigationEditProfile)).getChildAt(1).performClick();
    }

    /**
     * Reads from the server's record for user-1, so it reflects what the save request stored
     * rather than the local store.
     */
    @SuppressWarnings("unchecked")
    private Object profileValue(String key) {
        return ((Map<String, Object>) server.users.get("user-1").get("profile")).get(key);
    }

    @Test
    public void editsATextFieldSavesItAndClearsIt() {
        EditProfileActivity activity = open("name", "Kim");
        EditText edit = activity.findViewById(R.id.editEditProfileText);
        assertEquals("Kim", edit.getText().toString());
        // The country picker stays hidden for a plain text field such as the name.
        assertEquals(View.GONE, activity.findViewById(R.id.buttonEditProfileSelectCountry).getVisibility());
        activity.findViewById(R.id.buttonEditProfileClearText).performClick();
        assertEquals("", edit.getText().toString());
        edit.setText("Lee");
        save(activity);
        // A successful save finishes the screen, so isFinishing marks the point at which the
        // request has returned.
        Await.until(activity::isFinishing);
        assertEquals("Lee", profileValue("name"));
        assertEquals("Lee", UserStore.get().user.get().getProfileValue("name"));

        // Saving an emptied field removes the value: afterwards both the server and UserStore
        // report null for the name.
        EditProfileActivity cleared = open("name", "Lee");
        cleared.findViewById(R.id.buttonEditProfileClearText).performClick();
        save(cleared);
        Await.until(cleared::isFinishing);
        assertNull(profileValue("name"));
        assertNull(UserStore.get().user.get().getProfileValue("name"));

        // For the key nickname the screen finishes during setup, without any click.
        assertTrue(open("nickname", "x").isFinishing());
    }

    @Test
    public void aRefusedNumberShowsTheServersMessage() {
        // A null value extra is accepted, and age has no entry in this test's seeded profile.
        EditProfileActivity activity = open("age", null);
        EditText edit = activity.findViewById(R.id.editEditProfileText);
        edit.setText("12");
        save(activity);
        Await.until(activity::isFinishing);
        // The typed text 12 is stored by the server as a number, so it is read through Number
        // rather than compared as a string.
        assertEquals(12, ((Number) profileValue("age")).intValue());

        EditProfileActivity refused = open("age", "12");
        ((EditText) refused.findViewById(R.id.editEditProfileText)).setText("1.2.3");
        save(refused);
        // A refused save opens an AlertDialog instead of finishing, and the refusal arrives
        // asynchronously, so the test waits for the dialog.
        Await.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog shows the error text returned by the server.
        assertEquals("age must be a number", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // After a refusal the screen stays open, so the user can correct the entry.
        assertFalse(refused.isFinishing());
    }

    @Test
    public void mobileNumberSplitsAndChangesItsCountryCode() {
        EditProfileActivity activity = open("mobileNumber", "+821012345678");
        TextView code = activity.findViewById(R.id.textEditProfileSelectCountry);
        EditText edit = activity.findViewById(R.id.editEditProfileText);
        // +821012345678 is split into the code +82 and the national part 1012345678.
        assertEquals("+82", code.getText().toString());
        assertEquals("1012345678", edit.getText().toString());

        activity.findViewById(R.id.buttonEditProfileSelectCountry).performClick();
        Await.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // Choosing list position 1 in the country dialog switches the code to +81.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        assertEquals("+81", code.getText().toString());
        activity.findViewById(R.id.buttonEditProfileSelectCountry).performClick();
        // Runs the pending main-looper tasks so that any second countries request would already
        // have been sent.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Opening the picker a second time reuses the loaded list, so the server counts a single
        // request.
        assertEquals(1, server.requests.get("/front/countries").get());

        save(activity);
        Await.until(activity::isFinishing);
        // The new code +81 joined to 1012345678 gives +811012345678, saved as one string.
        assertEquals("+811012345678", profileValue("mobileNumber"));
    }
}
