/*
 * Serializable model of one slider: an id, two headings, a name, an image URL and a status, all
 * strings with plain getters and setters. SliderAdapter shows the texts and image, sends the id to
 * its listener, and puts the whole object into an Intent extra for editing, which Serializable
 * allows.
 */
package com.fenbevex.gocoaching.slider.adapter;

import java.io.Serializable;

public class SliderItem implements Serializable {
    private String id;
    private String heading;
    private String heading1;
    private String name;
    private String imageUrl;

    private String status;

    public String getId() {
        return id;
    }

    public String getHeading() {
        return heading;
    }

    public String getHeading1() {
        return heading1;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public void setHeading1(String heading1) {
        this.heading1 = heading1;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
