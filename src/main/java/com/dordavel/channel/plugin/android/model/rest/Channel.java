package com.dordavel.channel.plugin.android.model.rest;

public class Channel {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
