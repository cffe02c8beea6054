package com.dordavel.channel.plugin.android.contract;

/**
 * A screen that a presenter drives.
 */
public interface BaseView {
}
