/*
 * A welcome list item that holds text already parsed for display, which may be null, under a fixed
 * secondary key.
 */
package com.dordavel.channel.plugin.android.activity.chat.model;

import androidx.annotation.Nullable;

import com.dordavel.channel.plugin.android.activity.chat.type.MessageType;

public class WelcomeMessageItem extends InitMessageItem {

    @Nullable
    private CharSequence parsedText;

    public WelcomeMessageItem(@Nullable CharSequence parsedText) {
        this.parsedText = parsedText;
    }

    @Override
    public MessageType getType() {
        return MessageType.WELCOME;
    }

    @Override
    public String getSecondaryKey() {
        // Every welcome item shares this constant key.
        return "WelcomeMessageItem";
    }

    @Nullable
    public CharSequence getParsedText() {
        return parsedText;
    }
}
