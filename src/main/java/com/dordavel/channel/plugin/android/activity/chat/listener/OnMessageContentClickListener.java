/*
 * Callbacks from message content for resending a failed send, cancelling a file send, and
 * action-button taps. Its onActionClick has the same signature as OnActionButtonClickListener's,
 * but the two interfaces are not related by inheritance.
 */
package com.dordavel.channel.plugin.android.activity.chat.listener;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dordavel.channel.plugin.android.activity.chat.model.SendFileItem;
import com.dordavel.channel.plugin.android.activity.chat.model.SendItem;
import com.dordavel.channel.plugin.android.model.rest.ActionButton;

public interface OnMessageContentClickListener {

    void onResendButtonClick(SendItem item);

    /**
     * The item may be null, so implementations must handle a cancel that has no file item.
     */
    void onCancelClick(@Nullable SendFileItem item);

    void onActionClick(@NonNull String actionType, @NonNull ActionButton button);
}
