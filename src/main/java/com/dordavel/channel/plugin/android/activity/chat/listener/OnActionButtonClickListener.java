/*
 * Callback for an action button tap, carrying the action type string along with the tapped button.
 */
package com.dordavel.channel.plugin.android.activity.chat.listener;

import androidx.annotation.NonNull;

import com.dordavel.channel.plugin.android.model.rest.ActionButton;

public interface OnActionButtonClickListener {

    void onActionClick(@NonNull String actionType, @NonNull ActionButton button);
}
