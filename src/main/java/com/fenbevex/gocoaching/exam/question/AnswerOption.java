package com.fenbevex.gocoaching.exam.question;

import java.io.Serializable;

/**
 * One answer option of a question: its key (the option id), its text and its image name.
 */
public class AnswerOption implements Serializable {

    private String key, content, imageName;

    public AnswerOption(String key, String content, String imageName)
    {
        this.key = key;
        this.content = content;
        this.imageName = imageName;
    }

    public String getKey() {
        return key;
    }

    public String getContent() {
        return content;
    }

    public String getImageName() {
        return imageName;
    }
}
