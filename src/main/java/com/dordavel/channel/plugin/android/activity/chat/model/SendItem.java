package com.dordavel.channel.plugin.android.activity.chat.model;

/**
 * A message the user is sending.
 */
public interface SendItem {
}
