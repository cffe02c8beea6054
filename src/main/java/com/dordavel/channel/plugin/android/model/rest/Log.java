package com.dordavel.channel.plugin.android.model.rest;

/**
 * A chat event written into the chat, such as its closing.
 */
public class Log {
    private String action;

    public boolean isClose() {
        // Any other action, or a null one, is not a close.
        return "close".equals(action);
    }
}
