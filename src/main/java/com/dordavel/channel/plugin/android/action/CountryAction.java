package com.dordavel.channel.plugin.android.action;

import com.dordavel.channel.plugin.android.model.rest.Country;
import com.dordavel.channel.plugin.android.network.ApiClient;
import com.dordavel.channel.plugin.android.network.RestSubscriber;
import com.dordavel.rx.Subscription;
import com.dordavel.rx.android.schedulers.AndroidSchedulers;

import java.util.List;

public class CountryAction {
    public static Subscription fetchCountries(RestSubscriber<List<Country>> subscriber) {
        return ApiClient.get().getCountries()
                .map(body -> body.countries)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }
}
