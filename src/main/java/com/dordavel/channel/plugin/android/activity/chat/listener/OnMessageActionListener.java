/*
 * Declares nothing itself; every callback comes from OnBaseMessageActionListener.
 */
package com.dordavel.channel.plugin.android.activity.chat.listener;

public interface OnMessageActionListener extends OnBaseMessageActionListener {
}
