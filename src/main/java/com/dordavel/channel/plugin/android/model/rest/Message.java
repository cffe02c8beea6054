package com.dordavel.channel.plugin.android.model.rest;

import androidx.annotation.Nullable;

import java.util.List;

public class Message {
    private String id;
    private String chatId;
    private String personType;
    private String personId;
    private Long createdAt;
    private List<ProfileBot> profileBot;
    private Log log;

    public String getId() {
        return id;
    }

    public String getChatId() {
        return chatId;
    }

    public String getPersonType() {
        return personType;
    }

    public String getPersonId() {
        return personId;
    }

    public Long getCreatedAt() {
        return createdAt;
    }

    @Nullable
    public Log getLog() {
        return log;
    }

    @Nullable
    public List<ProfileBot> getProfileBot() {
        return profileBot;
    }
}
