/*
 * Navigation header widget that shows a chat host's avatar and name. Each constructor inflates the
 * same layout. attachUserChat subscribes to host updates through ChatsSelector, and every non-null
 * entity it delivers refreshes both views. The subscription is kept in binder and released when
 * the view leaves the window. After that, the next attachUserChat call subscribes again.
 */
package com.dordavel.channel.plugin.android.activity.chat.view.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.selector.ChatsSelector;
import com.dordavel.channel.plugin.android.store.binder.Binder;
import com.dordavel.channel.plugin.android.util.Initializer;
import com.dordavel.channel.plugin.android.view.button.ThemeEffectiveView;
import com.dordavel.channel.plugin.android.view.layout.AvatarLayout;

public class HostHeaderView extends LinearLayout implements ThemeEffectiveView {

    /* Binder */
    @Nullable
    private Binder binder;

    private TextView textHost;

    private AvatarLayout avatar;

    public HostHeaderView(Context context) {
        super(context);
        init(context);
    }

    public HostHeaderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HostHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Initializer
    private void init(Context context) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.ch_plugin_navigation_host, this, true);

        avatar = view.findViewById(R.id.avatarChatNavigationHost);
        textHost = view.findViewById(R.id.textChatNavigationHostName);
    }

    /**
     * Only the first call binds. Later calls, even with a different chatId, are ignored until
     * onDetachedFromWindow clears binder.
     */
    public void attachUserChat(@Nullable String chatId) {
        if (binder == null) {
            binder = ChatsSelector.binderHost(chatId, entity -> {
                // A null entity leaves the previous avatar and name on screen.
                if (entity != null) {
                    avatar.set(entity);
                    textHost.setText(entity.getName());
                }
            });
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (binder != null) {
            // Nulling binder after unbinding lets a later attachUserChat create a fresh
            // subscription.
            binder.unbind();
            binder = null;
        }
    }

    @Override
    public void onThemeChange(int backColor, int textColor) {
        // Only the text color is applied; backColor is not used here.
        textHost.setTextColor(textColor);
    }
}
