/*
 * Shows a translate toggle under a message: a progress spinner while translating, otherwise a text
 * link whose label follows the stored TranslationInfo state. bind stores the chat, message and
 * language and subscribes to that key through TranslationSelector, redrawing on each update. A
 * click either flips a stored translation between ORIGIN and TRANSLATED in TranslationStore, or
 * starts TranslateAction.translate when nothing is stored yet. clear drops the ids and unbinds.
 * bind does not release an earlier subscription, so clear must run before the view is bound to
 * another message.
 */
package com.dordavel.channel.plugin.android.activity.chat.view.viewholder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.action.TranslateAction;
import com.dordavel.channel.plugin.android.enumerate.TranslationState;
import com.dordavel.channel.plugin.android.model.etc.TranslationInfo;
import com.dordavel.channel.plugin.android.selector.TranslationSelector;
import com.dordavel.channel.plugin.android.store.TranslationStore;
import com.dordavel.channel.plugin.android.store.binder.Binder;
import com.dordavel.channel.plugin.android.util.Initializer;
import com.dordavel.channel.plugin.android.util.ResUtils;
import com.dordavel.channel.plugin.android.util.Views;
import com.dordavel.channel.plugin.android.view.external.cpv.CircularProgressView;

public class TranslationContentView extends FrameLayout implements MessageContentView {

    private CircularProgressView progressView;

    private TextView textView;

    @Nullable
    private Binder translationBinder;

    @Nullable
    private String chatId;

    @Nullable
    private String messageId;

    @Nullable
    private String language;

    public TranslationContentView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public TranslationContentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TranslationContentView(@NonNull Context context,
                                  @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Initializer
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.ch_holder_message_content_translation, this);
        progressView = findViewById(R.id.ch_progressMessageTranslation);
        textView = findViewById(R.id.ch_textMessageTranslateState);

        textView.setOnClickListener(view -> {
            // Clicks do nothing until bind has supplied all three values, and again after clear
            // resets them.
            if (chatId != null && messageId != null && language != null) {
                String key = TranslationInfo.createKey(chatId, messageId, language);
                // The lookup uses the same key bind subscribes to, so the click and the displayed
                // state refer to one entry.
                TranslationInfo info = TranslationStore.get().translation.get(key);

                if (info != null) {
                    // Only ORIGIN and TRANSLATED swap with each other, locally and with no new
                    // request. Any other state, such as PROGRESS, is left as it is.
                    switch (info.getState()) {
                        case ORIGIN:
                            info.setState(TranslationState.TRANSLATED);
                            break;

                        case TRANSLATED:
                            info.setState(TranslationState.ORIGIN);
                            break;

                        default:
                            break;
                    }
                    // The info is changed in place and then upserted under the same key, even when
                    // its state was left unchanged.
                    TranslationStore.get().translation.upsert(info);
                } else {
                    // No stored info means no translation has been requested for this key yet, so
                    // one is started.
                    TranslateAction.translate(chatId, messageId, language);
                }
            }
        });
    }

    public void bind(@Nullable String chatId, @Nullable String messageId, String language) {
        this.chatId = chatId;
        this.messageId = messageId;
        this.language = language;

        // Each call replaces translationBinder without unbinding the previous one. clear is what
        // releases it.
        translationBinder = TranslationSelector.bindTranslation(
                TranslationInfo.createKey(chatId, messageId, language), info -> {
            // With no info, or after undoing a translation, the spinner is hidden and the link
            // offers to show the translation.
            if (info == null || info.getState() == TranslationState.ORIGIN) {
                Views.setVisibility(progressView,false, View.INVISIBLE);
                Views.setVisibility(textView,true, View.INVISIBLE);
                textView.setText(ResUtils.getString(getContext(), "ch.show_translate"));

            } else if (info.getState() == TranslationState.PROGRESS) {
                Views.setVisibility(progressView,true, View.INVISIBLE);
                Views.setVisibility(textView,false, View.INVISIBLE);

            } else if(info.getState() == TranslationState.TRANSLATED) {
                Views.setVisibility(progressView,false, View.INVISIBLE);
                Views.setVisibility(textView,true, View.INVISIBLE);
                textView.setText(ResUtils.getString(getContext(), "ch.undo_translate"));

            } else {
                Views.setVisibility(progressView,false, View.INVISIBLE);
                Views.setVisibility(textView,false, View.INVISIBLE);
            }
        });
    }

    @Override
    public void resetView() {
    }

    @Override
    public void clear() {
        // Clearing the ids turns any later click into a no-op until bind is called again.
        chatId = null;
        messageId = null;
        language = null;

        if (translationBinder != null) {
            translationBinder.unbind();
            translationBinder = null;
        }
    }
}
