/*
 * Holds one notice's title, message, audience and date range as plain strings, which the getters
 * and setters read and write with no checks.
 */
package com.fenbevex.gocoaching.notice.adapter;

import java.io.Serializable;

/**
 * Serializable so NoticeAdapter can pass a whole Notice to AddNotice as an Intent extra.
 */
public class Notice implements Serializable {
    /**
     * NoticeAdapter.formatDate parses both dates as yyyy-MM-dd, and a date that fails to parse
     * shows as "null".
     */
    private String endDate;
    private String message;
    private String startDate;
    private String audience;
    private String title;

    // Getters
    public String getEndDate() {
        return endDate;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getAudience() {
        return audience;
    }

    // Setters
    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setTitle(String Title) {
        this.title = Title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setAudience(String audience) {
        this.audience = audience;
    }

}
