/*
 * Records one typing event from a chat member; the typing store keys these by getKey.
 */
package com.dordavel.channel.plugin.android.model.etc;

/**
 * Someone typing in a chat: "start" or "stop".
 */
public class Typing {
    private String action;
    private String chatId;
    private String personType;
    private String personId;
    private Long createdAt;

    public Typing(String action, String chatId, String personType, String personId) {
        this.action = action;
        this.chatId = chatId;
        this.personType = personType;
        this.personId = personId;
    }

    public String getAction() {
        return action;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * One typist in one chat.
     */
    public String getKey() {
        // For example chat "c1", type "manager" and id "7" give "c1:manager:7". The action is left
        // out, so a stop replaces the same person's start.
        return chatId + ":" + personType + ":" + personId;
    }
}
