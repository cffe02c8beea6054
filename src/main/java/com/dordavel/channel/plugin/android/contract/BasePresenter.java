package com.dordavel.channel.plugin.android.contract;

/**
 * Drives a view: init when the screen binds it, release when the screen is destroyed.
 */
public interface BasePresenter {
    void init();

    void release();
}
