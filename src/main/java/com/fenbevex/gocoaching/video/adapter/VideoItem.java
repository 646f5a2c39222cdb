package com.fenbevex.gocoaching.video.adapter;

import java.io.Serializable;

/**
 * A video row: its title, its YouTube video id (kept as url) and its description.
 */
public class VideoItem implements Serializable {

    private String title, url, description;

    public VideoItem(String title, String url, String description)
    {
        this.title = title;
        this.url = url;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getDescription() {
        return description;
    }
}
