/*
 * Callback that receives the chat id of an in-app push the user tapped.
 */
package com.dordavel.channel.plugin.android.view.listener;

import androidx.annotation.NonNull;

public interface OnPushClickListener {
    void onPushClick(@NonNull String chatId);
}
