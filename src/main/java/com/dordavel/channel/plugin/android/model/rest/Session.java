/*
 * Holds only a session id, which the chat store uses as its key.
 */
package com.dordavel.channel.plugin.android.model.rest;

public class Session {
    private String id;

    public String getId() {
        return id;
    }
}
