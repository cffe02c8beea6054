/*
 * Keeps one process-wide Api built by init. init must run before get, or get returns null.
 * Responses are parsed with the project's custom Gson, and calls run on the RxJava io scheduler.
 */
package com.dordavel.channel.plugin.android.network;

import android.content.Context;

import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.util.ParseUtils;
import com.dordavel.retrofit2.Retrofit;
import com.dordavel.retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import com.dordavel.retrofit2.converter.gson.GsonConverterFactory;
import com.dordavel.rx.schedulers.Schedulers;

/**
 * The Retrofit client for {@link Api}, at the endpoint that the api_endpoint string names.
 */
public class ApiClient {
    private static Api api;

    public static synchronized void init(Context context) {
        // Calling init again replaces the client. Both methods share the class lock, so a reader
        // sees either the old or the new client, never a half-built one.
        api = new Retrofit.Builder()
                .baseUrl(context.getString(R.string.api_endpoint))
                .addConverterFactory(GsonConverterFactory.create(ParseUtils.getCustomGson()))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build()
                .create(Api.class);
    }

    public static synchronized Api get() {
        return api;
    }
}
