package com.dordavel.channel.plugin.android.activity.common.chat;

/**
 * What the chat screen shows.
 */
public enum ChatContentType {
}
