package com.dordavel.channel.plugin.android.action;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dordavel.channel.plugin.android.network.Api;
import com.dordavel.channel.plugin.android.network.ApiClient;
import com.dordavel.channel.plugin.android.network.RestSubscriber;
import com.dordavel.channel.plugin.android.network.RetrofitException;
import com.dordavel.channel.plugin.android.store.GlobalStore;
import com.dordavel.channel.plugin.android.store.UserStore;
import com.dordavel.channel.plugin.android.util.L;
import com.dordavel.channel.plugin.android.view.popup.PushPopupHost;
import com.dordavel.rx.android.schedulers.AndroidSchedulers;
import com.dordavel.rx.functions.Action0;
import com.dordavel.rx.functions.Action1;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class UserAction {

    /**
     * Sends one profile value (a number when isNumeric and the text reads as one; null clears it)
     * and stores the user the server returns. onError gets the server's message.
     */
    public static void updateUserProfile(@Nullable String key, @Nullable String value, boolean isNumeric,
                                         Action0 onSuccess, Action1<String> onError) {
        Map<String, Object> profile = new HashMap<>();
        profile.put(key, isNumeric && value != null ? toNumber(value) : value);
        ApiClient.get().updateProfile(GlobalStore.get().jwt.get(), profile)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RestSubscriber<Api.UserBody>() {
                    @Override
                    public void onError(RetrofitException e) {
                        onError.call(e.getMessage());
                    }

                    @Override
                    public void onSuccess(@NonNull Api.UserBody body) {
                        UserStore.get().user.set(body.user);
                        onSuccess.call();
                    }
                });
    }

    private static Object toNumber(String value) {
        try {
            return new BigDecimal(value);
        } catch (NumberFormatException e) {
            return value;
        }
    }

    /**
     * The user closed the in-app push popup: it hides, and shows the next push.
     */
    public static void closePopUp() {
        PushPopupHost.hide();
    }

    public static void updateSubscription(boolean unsubscribed) {
        ApiClient.get().updateSubscription(GlobalStore.get().jwt.get(),
                Collections.singletonMap("unsubscribed", unsubscribed))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RestSubscriber<Api.UserBody>() {
                    @Override
                    public void onError(RetrofitException e) {
                        L.e("updateSubscription: " + e.getMessage());
                    }

                    @Override
                    public void onSuccess(@NonNull Api.UserBody body) {
                        UserStore.get().user.set(body.user);
                    }
                });
    }
}
