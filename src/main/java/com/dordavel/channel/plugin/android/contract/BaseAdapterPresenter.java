package com.dordavel.channel.plugin.android.contract;

/**
 * A presenter that feeds a list.
 */
public interface BaseAdapterPresenter extends BasePresenter {
}
