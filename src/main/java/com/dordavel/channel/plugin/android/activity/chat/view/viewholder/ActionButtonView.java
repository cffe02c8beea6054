/*
 * Builds one tappable action button from an ActionButton, showing its text through
 * MessageParserUtils and reporting taps to an optional listener. It reads raw touch events rather
 * than using a click listener. A press paints the border, background and text in StyleSelector
 * theme colors. Release or cancel restores the defaults, and only release fires the callback with
 * the stored action type and button.
 */
package com.dordavel.channel.plugin.android.activity.chat.view.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.activity.chat.listener.OnActionButtonClickListener;
import com.dordavel.channel.plugin.android.model.rest.ActionButton;
import com.dordavel.channel.plugin.android.selector.StyleSelector;
import com.dordavel.channel.plugin.android.util.ResUtils;
import com.dordavel.channel.plugin.android.util.message.MessageParserUtils;
import com.dordavel.channel.plugin.android.view.layout.ChBorderLayout;

public class ActionButtonView extends FrameLayout implements View.OnTouchListener {

    private String actionType;

    private ActionButton actionButton;

    /**
     * Colors shown when not pressed. The background is white, and the text and border colors are
     * loaded from resources in the constructor.
     */
    private int defaultBackColor = Color.WHITE,
            defaultTextColor,
            defaultBorderColor;

    private ChBorderLayout borderActionButton;

    private TextView textActionButton;

    @Nullable
    private OnActionButtonClickListener listener;

    public ActionButtonView(Context context, @NonNull String actionType,
                            @NonNull ActionButton button,
                            @Nullable OnActionButtonClickListener listener) {
        super(context);

        this.actionType = actionType;
        this.actionButton = button;
        this.listener = listener;

        LayoutInflater.from(context).inflate(R.layout.ch_holder_item_action_button, this);

        //bind view
        borderActionButton = findViewById(R.id.ch_borderActionButton);
        textActionButton = findViewById(R.id.ch_textActionButton);

        defaultTextColor = ResUtils.getColor(context, R.color.ch_dark_80);
        defaultBorderColor = ResUtils.getColor(context, R.color.ch_dark);

        this.setOnTouchListener(this);
        // The parsed result is turned into a String with toString before it is shown.
        this.textActionButton.setText(MessageParserUtils.parseText(button.getText()).toString());
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
                changeColor(false);
                break;
            // Release restores the default colors and then reports the tap, but only if a listener
            // was given.
            case MotionEvent.ACTION_UP:
                changeColor(false);
                if (listener != null) {
                    listener.onActionClick(actionType, actionButton);
                }
                break;
            case MotionEvent.ACTION_DOWN:
                changeColor(true);
                break;
            default:
                break;
        }
        // Returning true consumes every event, including ACTION_DOWN. Without that, Android would
        // not deliver the later UP or CANCEL of the same gesture to this view.
        return true;
    }

    private void changeColor(boolean pressed) {
        // When pressed, the border and the background take the same theme color, so the border
        // blends into the fill.
        borderActionButton.setBorderColor(pressed ? StyleSelector.getBackColor() : defaultBorderColor);
        borderActionButton.setBackColor(pressed ? StyleSelector.getBackColor() : defaultBackColor);
        textActionButton.setTextColor(pressed ? StyleSelector.getTextColor() : defaultTextColor);
    }
}
