package com.bravira.footballtransfer.model;

/**
 * One feed row: title holds the article's href (empty for a time-slot header) and content the
 * row's visible text.
 */
public class BreakingNew {
    private String title = "";
    private String content = "";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
