/*
 * Renders the plugin's settings screen: a language row, four switches, a list of profile rows
 * built from bot schemas, and a version label. The switches start from SettingsStore and
 * UserStore. Toggling one writes back to the store and PrefSupervisor, or calls UserAction for the
 * marketing switch. SettingsPresenter drives the SettingsContract.View callbacks that update the
 * language row, the profile section and the marketing switch. Row taps arrive through
 * SettingsOptionInteractionListener and open the language or profile editor screens, and closing
 * the screen invokes the SETTINGS_CLOSED action.
 */
package com.dordavel.channel.plugin.android.activity.settings;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.dordavel.channel.plugin.android.CHLocale;
import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.action.UserAction;
import com.dordavel.channel.plugin.android.activity.base.BaseActivity2;
import com.dordavel.channel.plugin.android.activity.common.error.ErrorRefreshView;
import com.dordavel.channel.plugin.android.activity.common.navigation.NavigationView;
import com.dordavel.channel.plugin.android.activity.language.LanguageSettingsActivity;
import com.dordavel.channel.plugin.android.activity.profile.EditProfileActivity;
import com.dordavel.channel.plugin.android.activity.settings.contract.SettingsContract;
import com.dordavel.channel.plugin.android.activity.settings.enumerate.OptionType;
import com.dordavel.channel.plugin.android.activity.settings.view.SettingsHeaderView;
import com.dordavel.channel.plugin.android.activity.settings.view.SettingsOptionInteractionListener;
import com.dordavel.channel.plugin.android.activity.settings.view.SettingsOptionView;
import com.dordavel.channel.plugin.android.enumerate.ActionType;
import com.dordavel.channel.plugin.android.enumerate.FetchState;
import com.dordavel.channel.plugin.android.global.Action;
import com.dordavel.channel.plugin.android.global.PrefSupervisor;
import com.dordavel.channel.plugin.android.model.rest.ProfileBotSchema;
import com.dordavel.channel.plugin.android.model.rest.User;
import com.dordavel.channel.plugin.android.store.SettingsStore;
import com.dordavel.channel.plugin.android.store.UserStore;
import com.dordavel.channel.plugin.android.util.Initializer;
import com.dordavel.channel.plugin.android.util.IntentUtils;
import com.dordavel.channel.plugin.android.util.ResUtils;
import com.dordavel.com.annimon.stream.Optional;

import java.util.List;

public class SettingsActivity
        extends BaseActivity2
        implements SettingsContract.View,
                   CompoundButton.OnCheckedChangeListener,
                   SettingsOptionInteractionListener {

    private NavigationView navigation;

    private SettingsHeaderView header;
    private SettingsOptionView optionLanguage;
    private SwitchCompat switchTranslation;
    private SwitchCompat switchShowClosedChat;
    private SwitchCompat switchSoundVibrate;
    private SwitchCompat switchMarketingUnsubscribe;

    /**
     * The profile section is toggled in two groups: profileLayout, profileLoader and
     * profileErrorView follow the fetch state, while textSettingsProfile and profileContents
     * follow whether any schemas exist.
     */
    private View profileLayout;
    private TextView textSettingsProfile;
    private LinearLayout profileContents;
    private View profileLoader;
    private ErrorRefreshView profileErrorView;

    private TextView textVersion;

    private SettingsContract.Presenter presenter;

    @Override
    @Initializer
    protected boolean onCreate() {
        init(R.layout.ch_plugin_activity_settings);
        navigation = findViewById(R.id.navigationSettings);

        header = findViewById(R.id.headerSettings);

        optionLanguage = findViewById(R.id.optionLanguage);
        // The row shows the current locale by passing its string form to ResUtils.getString;
        // onLocaleChange does the same when the presenter reports a new locale.
        optionLanguage.setData(OptionType.LANGUAGE, ResUtils.getString(SettingsStore.get().locale.get().toString()));
        optionLanguage.setSettingsOptionInteractionListener(this);
        switchTranslation = findViewById(R.id.switchTranslation);
        // Each switch gets setChecked before its listener is attached, so the initial state does
        // not run onCheckedChanged and write the same value back.
        switchTranslation.setChecked(SettingsStore.get().showTranslation.get());
        switchTranslation.setOnCheckedChangeListener(this);
        switchShowClosedChat = findViewById(R.id.switchShowClosedChats);
        switchShowClosedChat.setChecked(SettingsStore.get().showClosedChat.get());
        switchShowClosedChat.setOnCheckedChangeListener(this);
        switchSoundVibrate = findViewById(R.id.switchSoundVibrate);
        switchSoundVibrate.setChecked(SettingsStore.get().raiseSoundVibrate.get());
        switchSoundVibrate.setOnCheckedChangeListener(this);
        switchMarketingUnsubscribe = findViewById(R.id.switchMarketingUnsubscribe);
        // With no user in UserStore, the unsubscribe switch starts unchecked.
        switchMarketingUnsubscribe.setChecked(Optional.ofNullable(UserStore.get().user.get())
                                                      .map(User::getUnsubscribed)
                                                      .orElse(false));
        switchMarketingUnsubscribe.setOnCheckedChangeListener(this);

        profileLayout = findViewById(R.id.layoutSettingsProfile);
        textSettingsProfile = findViewById(R.id.textSettingsProfile);
        profileContents = findViewById(R.id.layoutSettingsProfileContent);
        profileLoader = findViewById(R.id.loaderSettingsProfile);
        profileErrorView = findViewById(R.id.errorSettingsProfile);
        // The lambda reads the presenter field when retry is tapped, not now, so it may be
        // assigned further down.
        profileErrorView.setListener(view -> presenter.fetchProfileBotSchema());

        textVersion = findViewById(R.id.textSettingsVersion);
        // The version label is a fixed literal with a "v" prefix.
        textVersion.setText(String.format("v%s", "7.0.8"));

        // The presenter is created after every view field is set, since the View callbacks it
        // drives use those fields.
        presenter = new SettingsPresenter(this);
        bindPresenter(presenter);

        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // isFinishing tells leaving the screen apart from a temporary pause, so SETTINGS_CLOSED
        // fires only when the activity is being closed.
        if (isFinishing()) {
            Action.invoke(ActionType.SETTINGS_CLOSED);
        }
    }

    @Override
    public void onLocaleChange(CHLocale locale) {
        optionLanguage.setData(OptionType.LANGUAGE, ResUtils.getString(locale.toString()));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == null) {
            return;
        }

        int id = buttonView.getId();
        if (id == R.id.switchTranslation) {
            SettingsStore.get().showTranslation.set(isChecked);
            PrefSupervisor.setTranslateOption(this, isChecked);
        } else if (id == R.id.switchShowClosedChats) {
            SettingsStore.get().showClosedChat.set(isChecked);
            PrefSupervisor.setShowClosedChat(SettingsActivity.this, isChecked);
        } else if (id == R.id.switchSoundVibrate) {
            SettingsStore.get().raiseSoundVibrate.set(isChecked);
            PrefSupervisor.setPushAlarm(this, isChecked);
        } else if (id == R.id.switchMarketingUnsubscribe) {
            UserAction.updateSubscription(isChecked);
        }
    }

    @Override
    public void onOptionClick(OptionType type, @Nullable String key, @Nullable String value) {
        switch (type) {
            case LANGUAGE:
                IntentUtils.setNextActivity(this, LanguageSettingsActivity.class).startActivity();
                break;
            case PROFILE:
                if (key != null) {
                    IntentUtils.setNextActivity(this, EditProfileActivity.class)
                               .putExtra("EXTRA_PROFILE_KEY", key)
                               .putExtra("EXTRA_PROFILE_VALUE", value)
                               .startActivity();
                }
                break;
            case NONE:
            default:
                break;
        }
    }

    @Override
    public void onProfileBotSchemasFetchStateChange(FetchState state) {
        profileLayout.setVisibility(View.GONE);
        profileLoader.setVisibility(View.GONE);
        profileErrorView.setVisibility(View.GONE);

        switch (state) {
            case LOADING:
                profileLoader.setVisibility(View.VISIBLE);
                break;
            case FAILED:
                profileErrorView.setVisibility(View.VISIBLE);
                break;
            case COMPLETE:
                profileLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onProfileBotSchemasChange(List<ProfileBotSchema> schemas, User user) {
        // An empty list hides the title and the list but keeps existing rows for later reuse.
        if (schemas.size() > 0) {
            textSettingsProfile.setVisibility(View.VISIBLE);
            profileContents.setVisibility(View.VISIBLE);

            for (int i = 0; i < schemas.size(); i++) {
                if (profileContents.getChildCount() <= i) {
                    SettingsOptionView view = new SettingsOptionView(this);
                    view.setSettingsOptionInteractionListener(this);
                    profileContents.addView(view);
                }

                ProfileBotSchema schema = schemas.get(i);
                SettingsOptionView optionView = (SettingsOptionView) profileContents.getChildAt(i);
                // A row whose schema or localized name is missing is hidden, not removed, so child
                // indexes stay aligned with schema indexes.
                if (schema != null && schema.getNameI18n() != null && schema.getNameI18n().get() != null) {
                    optionView.setData(schema, user);
                    optionView.setVisibility(View.VISIBLE);
                } else {
                    optionView.setVisibility(View.GONE);
                }
            }

            // hide unused option views
            for (int i = schemas.size(); i < profileContents.getChildCount(); i++) {
                profileContents.getChildAt(i)
                               .setVisibility(View.GONE);
            }
        } else {
            textSettingsProfile.setVisibility(View.GONE);
            profileContents.setVisibility(View.GONE);
        }
    }

    @Override
    public void onUnsubscribedChanged(boolean newValue) {
        // Sets the switch to the latest unsubscribed value reported by the presenter.
        switchMarketingUnsubscribe.setChecked(newValue);
    }
}
