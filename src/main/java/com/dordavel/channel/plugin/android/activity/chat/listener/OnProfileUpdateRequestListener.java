/*
 * Callbacks from a profile-bot message: request a profile update, report completion, and open the
 * country selector for that item.
 */
package com.dordavel.channel.plugin.android.activity.chat.listener;

import com.dordavel.channel.plugin.android.activity.chat.model.ProfileBotMessageItem;

public interface OnProfileUpdateRequestListener {
    void onProfileRequest(ProfileBotMessageItem profileBotMessageItem);

    void onProfileUpdateComplete();

    void onCountrySelectorClick(ProfileBotMessageItem profileBotMessageItem);
}
