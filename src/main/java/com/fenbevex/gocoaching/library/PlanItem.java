/*
 * One plan offered by a library, holding its name, duration and price as strings. It is
 * Serializable so it can travel inside a Library, and PlanAdapter formats these three values.
 */
package com.fenbevex.gocoaching.library;

import java.io.Serializable;

public class PlanItem implements Serializable{
    private String name;
    private String duration;
    private String price;
    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getDuration() {
        return duration;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setDescription(String description) {
    }

    public void setNotes(String notes) {
    }

    public void setRemarks(String remarks) {
    }
}
