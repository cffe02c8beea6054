/*
 * Carries one chat message as received, with its sender, body blocks, attachments, linked page and
 * optional log or profile questions. The list fields may be null, so the helpers guard against
 * both null and empty lists before reading them.
 */
package com.dordavel.channel.plugin.android.model.rest;

import androidx.annotation.Nullable;

import java.util.List;

public class Message {
    private String id;
    private String chatId;
    private String personType;
    private String personId;
    /**
     * Boxed, so it can hold null.
     */
    private Long createdAt;
    private List<ProfileBot> profileBot;
    private Log log;
    private List<Block> blocks;
    private List<File> files;
    private WebPage webPage;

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

    @Nullable
    public List<Block> getBlocks() {
        return blocks;
    }

    public boolean hasBlocks() {
        // A null list and an empty list both count as having no blocks.
        return blocks != null && !blocks.isEmpty();
    }

    @Nullable
    public List<File> getFiles() {
        return files;
    }

    /**
     * The first attached file, which the popup shows.
     */
    @Nullable
    public File getPrimaryFile() {
        // Returns null rather than throwing when the list is null or empty.
        return files == null || files.isEmpty() ? null : files.get(0);
    }

    public boolean containsPreviewableFile() {
        // Stops at the first previewable attachment; a null list gives false.
        if (files != null) {
            for (File file : files) {
                if (file.isPreviewable()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Nullable
    public WebPage getWebPage() {
        return webPage;
    }
}
