/*
 * Serializable holder for an exam category's id, image file name and title. The adapter shows the
 * title, loads the image by name and passes the id and title on when the row is tapped.
 */
package com.fenbevex.gocoaching.ui.examdata.category;

import java.io.Serializable;

public class ExamCategory implements Serializable {
    private String id;
    private String image;
    private String title;

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public ExamCategory(String id, String image, String title) {
        this.id = id;
        this.image = image;
        this.title = title;
    }

    public ExamCategory() {
    }
}
