/*
 * Callback that reports which question was tapped, by its zero-based list position.
 */
package com.fenbevex.gocoaching.exam.storage;

public interface QuestionSelectListener {
    void onQuestionSelected(int position);
}
