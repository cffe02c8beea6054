/*
 * Wraps a chat Message as a log-type list item, keyed by the message's creation time.
 */
package com.dordavel.channel.plugin.android.activity.chat.model;

import androidx.annotation.Nullable;

import com.dordavel.channel.plugin.android.activity.chat.type.MessageType;
import com.dordavel.channel.plugin.android.model.rest.Log;
import com.dordavel.channel.plugin.android.model.rest.Message;
import com.dordavel.channel.plugin.android.util.TimeUtils;

public class LogMessageItem implements MessageItem {

    private Message message;
    private Log log;

    public LogMessageItem(Message message) {
        this.message = message;
        // The Log is read once here, so the constructor needs a non-null message.
        this.log = message.getLog();
    }

    @Override
    public Long getPrimaryKey() {
        return message.getCreatedAt();
    }

    @Override
    public MessageType getType() {
        return MessageType.LOG;
    }

    @Override
    public String getSecondaryKey() {
        // Every log item returns this same constant, so only the primary key tells two log items
        // apart.
        return "LogMessageItem";
    }

    public Log getLog() {
        return log;
    }

    public boolean isCloseLog() {
        // A missing log counts as not a close log rather than failing.
        return log != null && log.isClose();
    }

    @Nullable
    public String getCreatedTime() {
        return message != null ? TimeUtils.getTime(message.getCreatedAt()):null;
    }
}
