/*
 * Holds one message in a complaint conversation as four strings: text content, a date string, the
 * sender name and Base64 image data. It is Serializable, so it can be passed as an Intent extra.
 */
package com.fenbevex.gocoaching.complainmessage;

import java.io.Serializable;

public class Reply implements Serializable {

    /**
     * Each field stays null until its setter runs. ReplyAdapter calls equals on sender, image and
     * content, so these must be set before a row is bound.
     */
    private String content, date, sender, image;


    public Reply() {
    }


    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }

    public String getSender() {
        return sender;
    }

    public String getImage() {
        return image;
    }


    public void setContent(String content) {
        this.content = content;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
