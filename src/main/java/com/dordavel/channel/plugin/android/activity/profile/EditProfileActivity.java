/*
 * Edits one user profile field, chosen by the EXTRA_PROFILE_KEY string and described by its
 * profile bot schema. The key "mobileNumber" gets a country-code picker and a number field,
 * schemas of type "number" get a numeric field and a numeric flag, and all other fields get plain
 * text input. The save action in the navigation bar builds the final value and passes it to
 * UserAction.updateUserProfile. A progress indicator covers the request; success closes the screen
 * and an error message is shown in a dialog. Country lists come from CountryStore when cached and
 * are fetched once otherwise.
 */
package com.dordavel.channel.plugin.android.activity.profile;

import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.action.CountryAction;
import com.dordavel.channel.plugin.android.action.UserAction;
import com.dordavel.channel.plugin.android.activity.base.BaseActivity2;
import com.dordavel.channel.plugin.android.activity.chat.model.MobileNumber;
import com.dordavel.channel.plugin.android.activity.common.navigation.NavigationView;
import com.dordavel.channel.plugin.android.model.rest.Country;
import com.dordavel.channel.plugin.android.model.rest.ProfileBotSchema;
import com.dordavel.channel.plugin.android.network.RestSubscriber;
import com.dordavel.channel.plugin.android.network.RetrofitException;
import com.dordavel.channel.plugin.android.selector.ProfileBotSelector;
import com.dordavel.channel.plugin.android.store.CountryStore;
import com.dordavel.channel.plugin.android.util.Initializer;
import com.dordavel.channel.plugin.android.util.ResUtils;
import com.dordavel.channel.plugin.android.util.Views;
import com.dordavel.channel.plugin.android.view.dialog.ChannelDialog;
import com.dordavel.channel.plugin.android.view.dialog.CountryCodeDialog;
import com.dordavel.channel.plugin.android.view.layout.WatchedEditText;

import java.util.List;
import java.util.Locale;

public class EditProfileActivity extends BaseActivity2 {

    private NavigationView navigation;

    private View buttonSelectCountry;
    private TextView textSelectCountry;
    /**
     * Holds the last parsed or picked country code; save prefixes it to the typed number.
     */
    private int countryCode;
    private WatchedEditText editText;
    private View clearText;
    /**
     * Set only for non-phone fields whose schema type is "number"; it is sent with the update.
     */
    private boolean isNumeric = false;

    @Nullable
    private String key;

    @Override
    @Initializer
    protected boolean onCreate() {
        init(R.layout.ch_plugin_activity_edit_profile);

        navigation = findViewById(R.id.navigationEditProfile);

        buttonSelectCountry = findViewById(R.id.buttonEditProfileSelectCountry);
        textSelectCountry = findViewById(R.id.textEditProfileSelectCountry);
        editText = findViewById(R.id.editEditProfileText);
        clearText = findViewById(R.id.buttonEditProfileClearText);

        key = getString("EXTRA_PROFILE_KEY");
        ProfileBotSchema schema = ProfileBotSelector.getProfileBotSchemaByKey(key);
        // Both the key and its schema are needed to build the screen; onCreate returns false when
        // either is missing.
        if(key == null || schema == null) return false;

        navigation.setTitle(schema.getNameI18n().get());
        navigation.addAction(ResUtils.getString("ch.settings.save"), v -> save());

        buttonSelectCountry.setOnClickListener((v)-> requestCountrySelector());
        clearText.setOnClickListener((v)-> editText.setText(""));
        // The clear button is shown only while the field has text.
        editText.setWatchedTextChangedListener(s -> Views.setVisibility(clearText, !TextUtils.isEmpty(s)));

        if("mobileNumber".equals(key)) {
            // The phone field uses numeric input, but isNumeric stays false for it because the
            // saved value carries a "+" prefix.
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            String value = getString("EXTRA_PROFILE_VALUE");
            initMobileNumber(value);
        } else {
            String type = schema.getType();
            if("number".equals(type)) {
                isNumeric = true;
                editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            } else {
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_NORMAL);
            }
            init(getString("EXTRA_PROFILE_VALUE"));
        }

        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        editText.requestFocus();
    }

    /**
     * Used for every field except the phone number, so the country button is hidden and the raw
     * value is shown as is.
     */
    @Initializer
    private void init(@Nullable String value) {
        buttonSelectCountry.setVisibility(View.GONE);
        editText.setText(value);
    }

    @Initializer
    private void initMobileNumber(@Nullable String value) {
        buttonSelectCountry.setVisibility(View.VISIBLE);
        // The stored value is split into a country code, held in countryCode and shown as "+code",
        // and the local number, shown in the field.
        final MobileNumber mobileNumber = new MobileNumber(value);
        countryCode = mobileNumber.getCountryCode();
        // Locale.US keeps the digits ASCII whatever the device locale is.
        textSelectCountry.setText(String.format(Locale.US, "+%d", mobileNumber.getCountryCode()));
        editText.setText(mobileNumber.getPhoneNumber());
    }

    private void requestCountrySelector() {
        // A null list means the countries were never loaded; an empty cached list still opens the
        // dialog, unlike an empty fetch result below.
        final List<Country> countries = CountryStore.get().countries.get();
        if(countries == null) {
            showProgress(ResUtils.getString(this, "ch.loading_information"));

            CountryAction.fetchCountries(new RestSubscriber<List<Country>>() {
                @Override public void onError(RetrofitException e) {
                    hideProgress();
                    new ChannelDialog(EditProfileActivity.this).setDescription(e.getMessage()).show();
                }
                @Override
                public void onSuccess(@NonNull List<Country> countries) {
                    hideProgress();
                    // The fetched list is cached so later picks skip the network.
                    CountryStore.get().countries.set(countries);
                    if(countries.size() > 0) {
                        openCountrySelector(countries);
                    }
                }
            });
        } else {
            openCountrySelector(countries);
        }
    }

    private void openCountrySelector(List<Country> countries) {
        // The dialog returns the code as a string; if it does not parse, Integer.valueOf throws
        // before setText, so both countryCode and the label stay as they were.
        CountryCodeDialog countryCodeDialog = new CountryCodeDialog(this, countries, (position, code) -> {
            try {
                countryCode = Integer.valueOf(code);
                textSelectCountry.setText(String.format("+%s", code));
            } catch(Exception e) {
                // Ignore
            }
        });
        countryCodeDialog.show();
    }

    private void save() {
        String text = editText.getString();
        if("mobileNumber".equals(key)) {
            // An empty field sends null, which clears the value instead of saving "+code" alone.
            if(TextUtils.isEmpty(text)) {
                updateProfile(null);
            } else {
                // Example: countryCode 82 and text "1012345678" give "+821012345678".
                updateProfile(String.format(Locale.US, "+%d%s", countryCode, text));
            }
        } else {
            if(TextUtils.isEmpty(text)) {
                updateProfile(null);
            } else {
                updateProfile(text);
            }
        }
    }

    /**
     * On success the progress indicator is hidden and the screen closes; on failure it is hidden
     * and a dialog appears only when an error message was given.
     */
    private void updateProfile(@Nullable String value) {
        showProgress();

        UserAction.updateUserProfile(key, value, isNumeric,
            () -> {
                hideProgress();
                finish();
            },
            error -> {
                hideProgress();
                if(error != null) {
                    new ChannelDialog(this)
                            .setDescription(error)
                            .show();
                }
            }
        );
    }
}
