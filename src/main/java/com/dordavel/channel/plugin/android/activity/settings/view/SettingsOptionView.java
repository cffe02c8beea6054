/*
 * A clickable settings row works in two modes. In the first it shows only a value, as for the
 * language row. In the second it shows a profile field's localized label with either its value or
 * a placeholder. It keeps the type, key and value from the last setData call and hands them to the
 * listener on tap, so a click reflects whichever overload ran last.
 */
package com.dordavel.channel.plugin.android.activity.settings.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.activity.settings.enumerate.OptionType;
import com.dordavel.channel.plugin.android.model.rest.ProfileBotSchema;
import com.dordavel.channel.plugin.android.model.rest.User;
import com.dordavel.channel.plugin.android.util.ProfileUtils;
import com.dordavel.com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.dordavel.com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

public class SettingsOptionView extends LinearLayout implements View.OnClickListener {

    /**
     * Until setData runs, a tap reports NONE with null key and value, which the settings activity
     * ignores.
     */
    private OptionType optionType = OptionType.NONE;
    @Nullable
    private SettingsOptionInteractionListener settingsOptionInteractionListener;
    @Nullable
    private String key;
    @Nullable
    private String value;
    private TextView textLabel, textValue, textPlaceholder;


    public SettingsOptionView(Context context) {
        super(context);
        init(context);
    }

    public SettingsOptionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SettingsOptionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context)
                                  .inflate(R.layout.ch_plugin_view_settings_option, this, true);
        // With a root and attachToRoot true, inflate returns the root, so the click listener sits
        // on this row itself.
        view.setOnClickListener(this);

        textLabel = view.findViewById(R.id.textSettingsOptionLabel);
        textValue = view.findViewById(R.id.textSettingsOptionValue);
        textPlaceholder = view.findViewById(R.id.textSettingsOptionPlaceholder);
    }

    public void setSettingsOptionInteractionListener(@Nullable SettingsOptionInteractionListener listener) {
        settingsOptionInteractionListener = listener;
    }

    /**
     * The parameter shadows the field. The text is shown but the key and value fields are cleared,
     * so taps on this row report a null key and value.
     */
    public void setData(OptionType type, String value) {
        optionType = type;
        key = null;
        this.value = null;

        textLabel.setVisibility(View.GONE);

        textValue.setVisibility(View.VISIBLE);
        textValue.setText(value);

        textPlaceholder.setVisibility(View.GONE);
    }

    public void setData(ProfileBotSchema schema, User user) {
        optionType = OptionType.PROFILE;
        key = schema.getKey();
        // The stored value is what a tap passes on, and it may differ from the displayed text once
        // getFormattedValue reformats it.
        value = ProfileUtils.getFormattedString(user.getProfileValue(schema.getKey()));

        textLabel.setVisibility(View.VISIBLE);
        textLabel.setText(schema.getNameI18n()
                                .get());

        // A missing or empty value shows the placeholder in place of the value text.
        if (value == null || TextUtils.isEmpty(value)) {
            textValue.setVisibility(View.GONE);

            textPlaceholder.setVisibility(View.VISIBLE);
        } else {
            textValue.setVisibility(View.VISIBLE);
            textPlaceholder.setVisibility(View.GONE);
            textValue.setText(getFormattedValue(key, value));
        }
    }

    /**
     * For the mobileNumber key, the value is parsed with libphonenumber and shown in international
     * format. Any parse or format exception falls back to ProfileUtils.getFormattedString, as
     * every other key does.
     */
    private String getFormattedValue(String key, String value) {
        if ("mobileNumber".equals(key)) {
            PhoneNumberUtil util = PhoneNumberUtil.getInstance();
            try {
                PhoneNumber phoneNumber = util.parse(value, "");
                return util.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
            } catch (Exception e) {
                // do nothing and return formatted string
            }
        }

        return ProfileUtils.getFormattedString(value);
    }

    @Override
    public void onClick(View v) {
        if (settingsOptionInteractionListener != null) {
            // Passes the state from the latest setData call; with no listener set, taps do
            // nothing.
            settingsOptionInteractionListener.onOptionClick(optionType, key, value);
        }
    }
}
