package com.dordavel.channel.plugin.android.model.rest;

public class UserChat {
    private String id;
    /**
     * ChatsSelector reads null here as unassigned and shows the channel's bot instead.
     */
    private String assigneeId;

    public String getId() {
        return id;
    }

    /**
     * The manager the chat is assigned to; null while no manager has it.
     */
    public String getAssigneeId() {
        return assigneeId;
    }
}
