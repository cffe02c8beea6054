package com.dordavel.channel.plugin.android.model.rest;

/**
 * A part of a message's text, such as a paragraph ("text").
 */
public class Block {
    /**
     * The type string decides how the value is read.
     */
    private String type;
    private String value;

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
