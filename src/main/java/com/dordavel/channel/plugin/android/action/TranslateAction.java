package com.dordavel.channel.plugin.android.action;

import androidx.annotation.NonNull;

import com.dordavel.channel.plugin.android.enumerate.TranslationState;
import com.dordavel.channel.plugin.android.model.etc.TranslationInfo;
import com.dordavel.channel.plugin.android.network.Api;
import com.dordavel.channel.plugin.android.network.ApiClient;
import com.dordavel.channel.plugin.android.network.RestSubscriber;
import com.dordavel.channel.plugin.android.network.RetrofitException;
import com.dordavel.channel.plugin.android.store.GlobalStore;
import com.dordavel.channel.plugin.android.store.TranslationStore;
import com.dordavel.channel.plugin.android.util.L;
import com.dordavel.rx.android.schedulers.AndroidSchedulers;

public class TranslateAction {

    /**
     * PROGRESS while the server translates, then TRANSLATED with the text; a failure drops the
     * entry so that the next tap asks again.
     */
    public static void translate(String chatId, String messageId, String language) {
        TranslationInfo info = new TranslationInfo(TranslationInfo.createKey(chatId, messageId, language), TranslationState.PROGRESS);
        TranslationStore.get().translation.upsert(info);
        ApiClient.get().translate(GlobalStore.get().jwt.get(), chatId, messageId, language)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RestSubscriber<Api.TranslationBody>() {
                    @Override
                    public void onError(RetrofitException e) {
                        L.e("translate: " + e.getMessage());
                        TranslationStore.get().translation.remove(info);
                    }

                    @Override
                    public void onSuccess(@NonNull Api.TranslationBody body) {
                        info.setText(body.text);
                        info.setState(TranslationState.TRANSLATED);
                        TranslationStore.get().translation.upsert(info);
                    }
                });
    }
}
