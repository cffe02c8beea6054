/*
 * Callbacks for attachments: click, long click, opening a video at a seek position, and an action
 * click with no file.
 */
package com.dordavel.channel.plugin.android.activity.chat.listener;

import com.dordavel.channel.plugin.android.model.rest.File;

public interface OnAttachmentContentActionListener {

    void onAttachmentClick(File file);

    void onAttachmentLongClick(File file);

    void onOpenVideoClick(File file, long seek);

    void onAttachmentActionClick();
}
