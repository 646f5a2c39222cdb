/*
 * Holds one question and its answer as plain strings, set only by the two-argument constructor;
 * the no-argument constructor leaves both null.
 */
package com.fenbevex.gocoaching.faq.adapter;

import java.io.Serializable;

public class FaqItem implements Serializable {

    private String question, answer;
     public FaqItem(){}
    public String getAnswer() {

        return answer;
    }

    public String getQuestion() {
        return question;
    }

    public FaqItem(String question, String answer)
    {
        this.question = question;
        this.answer = answer;
    }

}
