package com.dordavel.channel.plugin.android.activity.chat.model;

/**
 * A file the user is sending.
 */
public interface SendFileItem extends SendItem {
}
