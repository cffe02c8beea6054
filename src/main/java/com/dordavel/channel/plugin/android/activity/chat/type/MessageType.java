package com.dordavel.channel.plugin.android.activity.chat.type;

public enum MessageType {
    LOG, PROFILE_BOT, WELCOME
}
