/*
 * Serializable data holder for one exam question: its id, text, type, subject, explanation, image
 * name, answer options, answer and selected option. To save an answer, the adapters read it
 * through the getters and build a fresh instance with the same fields and a new answer, rather
 * than changing an existing one.
 */
package com.fenbevex.gocoaching.exam.question;

import java.io.Serializable;
import java.util.List;

public class Question implements Serializable
{
    private String id;
    private String content;
    /**
     * The pager compares this case-insensitively against "image" and "subjective" to choose the
     * page layout.
     */
    private String type;
    private String subject;
    private String explanation;
    private String imageName;
    private List<AnswerOption> options;
    /**
     * When the exam screens save it, this holds the tapped option's key or the typed text; the
     * result screen strips commas from it before matching an option key.
     */
    private String answer;
    private String selectedOption;

    public Question() {
    }

    public String getSubject() {
        return subject;
    }

    public String getSelectedOption() {
        return selectedOption;
    }

    public String getExplanation() {
        return explanation;
    }

    public String getAnswer() {
        return answer;
    }

    public List<AnswerOption> getOptions() {
        return options;
    }

    public String getId() {
        return id;
    }

    public String getImageName() {
        return imageName;
    }

    public String getContent() {
        return content;
    }

    /**
     * The image name, as getImageName.
     */
    public String getImage() {
        return imageName;
    }

    /**
     * The question text, as getContent.
     */
    public String getQuestion() {
        return content;
    }

    public String getType() {
        return type;
    }

    public Question(String id, String content, String type, String subject, String explanation, String imageName,
                    List<AnswerOption> options, String answer, String selectedOption)
    {
        this.id = id;
        this.content = content;
        this.type = type;
        this.subject = subject;
        this.explanation = explanation;
        this.imageName = imageName;
        this.options = options;
        this.answer = answer;
        this.selectedOption= selectedOption;
    }

    /**
     * Same as the full constructor but leaves selectedOption null; the exam screens save answers
     * through this form.
     */
    public Question(String id, String content, String type, String subject, String explanation, String imageName,
                    List<AnswerOption> options, String answer)
    {
        this.id = id;
        this.content = content;
        this.type = type;
        this.subject = subject;
        this.explanation = explanation;
        this.imageName = imageName;
        this.options = options;
        this.answer = answer;
    }
}
