package com.dordavel.channel.plugin.android.activity.chat.model;

import androidx.annotation.Nullable;

import com.dordavel.com.google.i18n.phonenumbers.NumberParseException;
import com.dordavel.com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.dordavel.com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import java.util.Locale;

/**
 * A mobile number split into its country code and the number within the country:
 * "+821012345678" is 82 and "1012345678". Without a number the device's country code is taken;
 * a number that can't be read is kept whole.
 */
public class MobileNumber {
    private final int countryCode;
    private final String phoneNumber;

    public MobileNumber(@Nullable String raw) {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        int code = util.getCountryCodeForRegion(Locale.getDefault().getCountry());
        String number = raw == null ? "" : raw;
        if (raw != null) {
            try {
                PhoneNumber parsed = util.parse(raw, "");
                code = parsed.getCountryCode();
                number = util.getNationalSignificantNumber(parsed);
            } catch (NumberParseException e) {
                // kept whole
            }
        }
        countryCode = code;
        phoneNumber = number;
    }

    public int getCountryCode() {
        return countryCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
