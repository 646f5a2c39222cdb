/*
 * Holds a video's title, url and description and can be serialized. ManageVideos fills url with a
 * bare video ID and description with the publish time from the search reply.
 */
package com.fenbevex.gocoaching.youtube;

import java.io.Serializable;

public class VideoItem implements Serializable {
    private String title;
    private String url;
    private String description;

    public String getUrl() {
        return url;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDescription(String desc) {
        this.description = desc;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
