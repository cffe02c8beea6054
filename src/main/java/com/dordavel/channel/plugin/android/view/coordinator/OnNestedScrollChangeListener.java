/*
 * A callback that receives a scroll offset together with the header's height.
 */
package com.dordavel.channel.plugin.android.view.coordinator;

public interface OnNestedScrollChangeListener {
    void onScrollChange(int scrollY, int headerHeight);
}
