package com.dordavel.channel.plugin.android.activity.language;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordavel.channel.plugin.android.CHLocale;
import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.activity.base.BaseActivity2;
import com.dordavel.channel.plugin.android.activity.common.navigation.NavigationView;
import com.dordavel.channel.plugin.android.global.PrefSupervisor;
import com.dordavel.channel.plugin.android.store.SettingsStore;
import com.dordavel.channel.plugin.android.util.Initializer;
import com.dordavel.channel.plugin.android.util.ResUtils;

/**
 * Lists the plug-in's languages, each in itself; choosing one makes it the plug-in's language.
 */
public class LanguageSettingsActivity extends BaseActivity2 {

    @Override
    @Initializer
    protected boolean onCreate() {
        init(R.layout.ch_plugin_activity_language);
        NavigationView navigation = findViewById(R.id.navigationLanguage);
        navigation.setTitle(ResUtils.getString(this, "ch.settings.language"));

        LinearLayout list = findViewById(R.id.layoutLanguageList);
        for (CHLocale locale : CHLocale.values()) {
            TextView row = new TextView(this);
            String name = ResUtils.getString(this, locale, locale.toString());
            row.setText(locale == SettingsStore.get().locale.get() ? name + "  ✓" : name);
            row.setPadding(32, 32, 32, 32);
            row.setOnClickListener(v -> {
                SettingsStore.get().locale.set(locale);
                PrefSupervisor.setLocale(this, locale);
                finish();
            });
            list.addView(row);
        }
        return true;
    }
}
