/*
 * Shows text either set directly or looked up by a resource key, and redraws the keyed text when
 * the locale changes. The key and an HTML flag come from XML attributes in init or from
 * setTextKey. While the view is attached to a window, a binder from SettingsSelector.bindLocale
 * re-resolves the key for each locale it delivers. The binder is released on detach. Setting
 * literal text drops the key, so a later locale change won't overwrite it.
 */
package com.dordavel.channel.plugin.android.view.textview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spanned;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.dordavel.channel.plugin.android.CHLocale;
import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.selector.SettingsSelector;
import com.dordavel.channel.plugin.android.store.SettingsStore;
import com.dordavel.channel.plugin.android.store.binder.Binder;
import com.dordavel.channel.plugin.android.util.Initializer;
import com.dordavel.channel.plugin.android.util.ResUtils;
import com.dordavel.channel.plugin.android.util.Utils;

public class CHTextView extends AppCompatTextView {

    private Context context;

    /**
     * Key passed with a locale to ResUtils.getString; null means the view holds literal text and
     * locale updates leave it alone.
     */
    @Nullable
    private String textKey;

    @Nullable
    private Binder binder;

    private boolean isHtml;

    public CHTextView(Context context) {
        super(context);
        init(context, null);
    }

    public CHTextView(final Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CHTextView(final Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @Initializer
    private void init(Context context, @Nullable AttributeSet attrs) {

        this.context = context;

        if (attrs != null) {

            // Only inflation from XML supplies attrs; views built in code start with no key and
            // isHtml false.
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.CHTextView);

            try {
                textKey = ta.getString(R.styleable.CHTextView_ch_tv_textKey);
                isHtml = ta.getBoolean(R.styleable.CHTextView_ch_tv_isHtml, false);
            } finally {
                ta.recycle();
            }
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Binds on attach rather than in the constructor, so that only views on screen listen for
        // locale changes.
        binder = SettingsSelector.bindLocale(locale -> {
            if (textKey != null) {
                setTextKey(locale, textKey);
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unbinding on detach stops the locale callback from reaching a view that has left the
        // window.
        if (binder != null) {
            binder.unbind();
            binder = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Clearing the key first keeps a locale change from replacing this literal text.
     */
    public void setText(@Nullable String text) {
        textKey = null;
        super.setText(text);
    }

    public void setText(@Nullable Spanned spanned) {
        textKey = null;
        super.setText(spanned);
    }

    public void setTextKey(@Nullable String textKey) {
        this.textKey = textKey;
        // Resolves against the current store locale at once instead of waiting for the next locale
        // change.
        setTextKey(SettingsStore.get().locale.get(), textKey);
    }

    private void setTextKey(CHLocale locale, @Nullable String textKey) {
        if (textKey != null) {
            setContent(ResUtils.getString(context, locale, textKey));
        }
    }

    private void setContent(@Nullable String text) {
        // Calls super.setText so the overloads here, which would clear textKey, are bypassed and
        // the key survives.
        if (isHtml && text != null) {
            super.setText(Utils.getHtmlFormattedText(text));
        } else {
            super.setText(text);
        }
    }
}
