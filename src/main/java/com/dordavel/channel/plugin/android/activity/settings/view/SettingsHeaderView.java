package com.dordavel.channel.plugin.android.activity.settings.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.dordavel.channel.plugin.android.store.ChannelStore;
import com.dordavel.channel.plugin.android.store.binder.Binder;

/**
 * The settings screen's header: the channel's name.
 */
public class SettingsHeaderView extends AppCompatTextView {
    @Nullable
    private Binder binder;

    public SettingsHeaderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        binder = ChannelStore.get().channelState.bind(channel -> setText(channel == null ? null : channel.getName()));
    }

    @Override
    protected void onDetachedFromWindow() {
        if (binder != null) {
            binder.unbind();
            binder = null;
        }
        super.onDetachedFromWindow();
    }
}
