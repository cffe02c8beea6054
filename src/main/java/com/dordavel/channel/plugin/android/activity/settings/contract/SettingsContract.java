/*
 * Defines the two sides of the settings screen. The View receives locale changes, profile-schema
 * fetch states, schema lists paired with the user, and the unsubscribed flag. The Presenter
 * exposes the schema fetch, which the activity's error view calls again on retry.
 */
package com.dordavel.channel.plugin.android.activity.settings.contract;

import com.dordavel.channel.plugin.android.CHLocale;
import com.dordavel.channel.plugin.android.contract.BasePresenter;
import com.dordavel.channel.plugin.android.contract.BaseView;
import com.dordavel.channel.plugin.android.enumerate.FetchState;
import com.dordavel.channel.plugin.android.model.rest.ProfileBotSchema;
import com.dordavel.channel.plugin.android.model.rest.User;

import java.util.List;

public interface SettingsContract {

    interface View extends BaseView {

        void onLocaleChange(CHLocale locale);

        void onProfileBotSchemasFetchStateChange(FetchState state);

        void onProfileBotSchemasChange(List<ProfileBotSchema> schemas, User user);

        void onUnsubscribedChanged(boolean newValue);

    }

    interface Presenter extends BasePresenter {

        void fetchProfileBotSchema();

    }

}
