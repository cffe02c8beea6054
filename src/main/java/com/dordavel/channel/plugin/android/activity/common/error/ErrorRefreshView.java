package com.dordavel.channel.plugin.android.activity.common.error;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dordavel.channel.plugin.android.util.ResUtils;

/**
 * Says that loading failed and offers to retry.
 */
public class ErrorRefreshView extends LinearLayout {
    private final Button retry;

    public ErrorRefreshView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TextView message = new TextView(context);
        message.setText(ResUtils.getString(context, "ch.error.load_failed"));
        addView(message);
        retry = new Button(context);
        retry.setText(ResUtils.getString(context, "ch.retry"));
        addView(retry);
    }

    public void setListener(OnClickListener listener) {
        retry.setOnClickListener(listener);
    }
}
