package com.dordavel.channel.plugin.android.model.rest;

public class Channel {
    private String id;
    private String name;
    /** The bot that answers while no manager has a chat. */
    private String botId;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * ChatsSelector looks this id up in BotStore to find an unassigned chat's host.
     */
    public String getBotId() {
        return botId;
    }
}
