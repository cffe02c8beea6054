/*
 * Single callback raised when a web page preview is clicked.
 */
package com.dordavel.channel.plugin.android.activity.chat.listener;

import com.dordavel.channel.plugin.android.model.rest.WebPage;

public interface OnWebPageActionListener {

    void onWebPageClick(WebPage webPage);

}
