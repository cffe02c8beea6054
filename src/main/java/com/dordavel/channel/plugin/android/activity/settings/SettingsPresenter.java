package com.dordavel.channel.plugin.android.activity.settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dordavel.channel.plugin.android.activity.settings.contract.SettingsContract;
import com.dordavel.channel.plugin.android.enumerate.FetchState;
import com.dordavel.channel.plugin.android.network.Api;
import com.dordavel.channel.plugin.android.network.ApiClient;
import com.dordavel.channel.plugin.android.network.RestSubscriber;
import com.dordavel.channel.plugin.android.network.RetrofitException;
import com.dordavel.channel.plugin.android.selector.SettingsSelector;
import com.dordavel.channel.plugin.android.store.GlobalStore;
import com.dordavel.channel.plugin.android.store.ProfileBotStore;
import com.dordavel.channel.plugin.android.store.UserStore;
import com.dordavel.channel.plugin.android.store.binder.Binder;
import com.dordavel.rx.Subscription;
import com.dordavel.rx.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the profile schemas for the settings screen and keeps it current with the locale and
 * the user.
 */
class SettingsPresenter implements SettingsContract.Presenter {
    private final SettingsContract.View view;
    private final List<Binder> binders = new ArrayList<>();
    @Nullable
    private Subscription fetch;

    SettingsPresenter(SettingsContract.View view) {
        this.view = view;
    }

    @Override
    public void init() {
        binders.add(SettingsSelector.bindLocale(view::onLocaleChange));
        binders.add(UserStore.get().user.bind(user -> {
            if (user != null) {
                view.onUnsubscribedChanged(Boolean.TRUE.equals(user.getUnsubscribed()));
                if (ProfileBotStore.get().schemas.get() != null) {
                    view.onProfileBotSchemasChange(ProfileBotStore.get().schemas.get(), user);
                }
            }
        }));
        fetchProfileBotSchema();
    }

    @Override
    public void fetchProfileBotSchema() {
        view.onProfileBotSchemasFetchStateChange(FetchState.LOADING);
        fetch = ApiClient.get().getProfileBotSchemas(GlobalStore.get().jwt.get())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RestSubscriber<Api.SchemasBody>() {
                    @Override
                    public void onError(RetrofitException e) {
                        view.onProfileBotSchemasFetchStateChange(FetchState.FAILED);
                    }

                    @Override
                    public void onSuccess(@NonNull Api.SchemasBody body) {
                        ProfileBotStore.get().schemas.set(body.schemas);
                        view.onProfileBotSchemasChange(body.schemas, UserStore.get().user.get());
                        view.onProfileBotSchemasFetchStateChange(FetchState.COMPLETE);
                    }
                });
    }

    @Override
    public void release() {
        for (Binder binder : binders) {
            binder.unbind();
        }
        binders.clear();
        if (fetch != null) {
            fetch.unsubscribe();
        }
    }
}
