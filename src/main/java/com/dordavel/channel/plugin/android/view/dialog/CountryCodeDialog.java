/*
 * Builds one text row per country, in list order, and shows them as a titled AlertDialog list. A
 * tap passes the row's index and that country's code to the listener.
 */
package com.dordavel.channel.plugin.android.view.dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.dordavel.channel.plugin.android.model.rest.Country;
import com.dordavel.channel.plugin.android.util.ResUtils;

import java.util.List;

/**
 * Lists countries with their dialing codes; choosing one hands back its position and code.
 */
public class CountryCodeDialog {

    public interface OnCountryCodeSelectListener {
        void onSelect(int position, String code);
    }

    private final AlertDialog.Builder builder;

    public CountryCodeDialog(Context context, List<Country> countries, OnCountryCodeSelectListener listener) {
        String[] items = new String[countries.size()];
        for (int i = 0; i < items.length; i++) {
            // A country named Japan with code 81 gives the row "Japan (+81)", so the code is
            // expected to come without its own plus sign.
            items[i] = String.format("%s (+%s)", countries.get(i).getName(), countries.get(i).getCode());
        }
        builder = new AlertDialog.Builder(context)
                .setTitle(ResUtils.getString(context, "ch.profile.country_code"))
                .setItems(items, (dialog, which) -> listener.onSelect(which, countries.get(which).getCode()));
    }

    public void show() {
        builder.show();
    }
}
