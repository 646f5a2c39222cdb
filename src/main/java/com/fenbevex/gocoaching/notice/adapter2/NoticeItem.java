/*
 * A plain holder for one notification, with a getter and setter per field and no parsing; every
 * field stays null until it is set.
 */
package com.fenbevex.gocoaching.notice.adapter2;

/**
 * One notification of NNotification's list: its id (note), date, title, image URL and content.
 */
public class NoticeItem {
    private String note;
    private String date;
    private String title;
    /**
     * Must be a full image URL, since NoticeAdapter loads it as is; null, empty or "null" hides
     * the image.
     */
    private String image;
    private String content;

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
