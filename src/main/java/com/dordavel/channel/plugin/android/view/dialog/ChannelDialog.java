/*
 * Wraps an AlertDialog builder. The constructor adds an OK button labelled from "ch.ok",
 * setDescription sets the message, and show builds and displays the dialog. The OK button has no
 * listener, so pressing it only closes the dialog.
 */
package com.dordavel.channel.plugin.android.view.dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.dordavel.channel.plugin.android.util.ResUtils;

/**
 * A message for the user with an OK button.
 */
public class ChannelDialog {
    private final AlertDialog.Builder builder;

    public ChannelDialog(Context context) {
        builder = new AlertDialog.Builder(context)
                .setPositiveButton(ResUtils.getString(context, "ch.ok"), null);
    }

    public ChannelDialog setDescription(String description) {
        builder.setMessage(description);
        return this;
    }

    public void show() {
        builder.show();
    }
}
