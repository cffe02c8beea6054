/*
 * setWatchedTextChangedListener adds a TextWatcher that forwards each text change to the given
 * listener. Each call adds another watcher rather than replacing the last one, so repeated calls
 * report every change to all the listeners given.
 */
package com.dordavel.channel.plugin.android.view.layout;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import com.dordavel.rx.functions.Action1;

/**
 * An EditText that reports each change of its text.
 */
public class WatchedEditText extends AppCompatEditText {

    public WatchedEditText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWatchedTextChangedListener(Action1<CharSequence> listener) {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // s is the whole current text, not only the changed part.
                listener.call(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public String getString() {
        // getText can return null, so the text is read as "" in that case.
        return getText() == null ? "" : getText().toString();
    }
}
