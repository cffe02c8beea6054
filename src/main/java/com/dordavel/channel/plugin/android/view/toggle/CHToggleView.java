/*
 * Switch whose label comes from a resource key read from XML and is re-resolved for each locale
 * that SettingsSelector delivers while the view is attached. Attaching creates the locale binder
 * and detaching unbinds it.
 */
package com.dordavel.channel.plugin.android.view.toggle;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.dordavel.channel.plugin.android.CHLocale;
import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.selector.SettingsSelector;
import com.dordavel.channel.plugin.android.store.binder.Binder;
import com.dordavel.channel.plugin.android.util.Initializer;
import com.dordavel.channel.plugin.android.util.ResUtils;

public class CHToggleView extends SwitchCompat {

    /**
     * Set only from the ch_toggle_textKey attribute and never changed after init.
     */
    @Nullable
    private String textKey;

    @Nullable
    private Binder binder;

    private Context context;

    public CHToggleView(Context context) {
        super(context);
        init(context, null);
    }

    public CHToggleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CHToggleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @Initializer
    private void init(Context context, @Nullable AttributeSet attrs) {

        this.context = context;

        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.CHToggleView);

            try {
                textKey = ta.getString(R.styleable.CHToggleView_ch_toggle_textKey);
            } finally {
                ta.recycle();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Unlike CHTextView, this runs even with a null key, which clears the label.
        binder = SettingsSelector.bindLocale(locale -> {
            setTextKey(locale, textKey);
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        // The parent detach runs before the unbind here, the reverse of CHTextView's order.
        super.onDetachedFromWindow();
        if (binder != null) {
            binder.unbind();
            binder = null;
        }
    }

    private void setTextKey(CHLocale locale, @Nullable String textKey) {
        if (textKey != null) {
            // Uses SwitchCompat's own setText, since this class has no override that would reset
            // the key.
            setText(ResUtils.getString(context, locale, textKey));
        } else {
            setText(null);
        }
    }
}
