package com.dordavel.channel.plugin.android.activity.common.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

/**
 * A screen's top bar: its title, then text actions on the right.
 */
public class NavigationView extends LinearLayout {
    private final TextView title;

    public NavigationView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        title = new TextView(context);
        title.setTextSize(18);
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setTitle(@Nullable String text) {
        title.setText(text);
    }

    public void addAction(@Nullable String text, View.OnClickListener listener) {
        TextView action = new TextView(getContext());
        action.setText(text);
        action.setPadding(24, 24, 24, 24);
        action.setOnClickListener(listener);
        addView(action);
    }
}
