/*
 * A callback that receives a new bottom-scrollable state as a boolean.
 */
package com.dordavel.channel.plugin.android.view.coordinator;

public interface OnBottomScrollableStateChangeListener {
    void onBottomScrollableStateChanged(boolean isBottomScrollable);
}
