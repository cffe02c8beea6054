/*
 * Merges the action-button, web-page and attachment callbacks into one message listener and adds a
 * marketing callback.
 */
package com.dordavel.channel.plugin.android.activity.chat.listener;

import com.dordavel.channel.plugin.android.model.rest.Marketing;

public interface OnBaseMessageActionListener
        extends OnActionButtonClickListener, OnWebPageActionListener, OnAttachmentContentActionListener {

    void onMarketingAction(Marketing marketing);

}
