package com.fenbevex.gocoaching.exam.storage;

/**
 * Receives the new answer text. SolutionPagerAdapter both implements this and forwards it to
 * another listener.
 */
public interface AnswerListener {
    void onAnswerChanged(String selectedAnswer);
}
