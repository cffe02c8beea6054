package com.dordavel.channel.plugin.android.model.rest;

/**
 * A button in a message that asks the user to choose.
 */
public class ActionButton {
    /**
     * Both fields stay null when they are absent from the parsed data.
     */
    private String key;
    private String text;

    public String getKey() {
        return key;
    }

    public String getText() {
        return text;
    }
}
