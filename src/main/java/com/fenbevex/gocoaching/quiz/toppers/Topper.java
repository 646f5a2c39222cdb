/*
 * Holds one leaderboard entry, with every value kept as a String as received. Only name, score,
 * total, timeTaken and rank can be read back. attemptedQuestions, totalQuestions, rightQuestions,
 * allotTime and position are stored but have no getters.
 */
package com.fenbevex.gocoaching.quiz.toppers;

import java.io.Serializable;

public class Topper implements Serializable {

    private String name;
    /**
     * Shown together with total as "score/total", e.g. score "45" and total "50" give "45/50".
     */
    private String score;
    private String total;
    /**
     * Shown after "in " with no formatting.
     */
    private String timeTaken;
    /**
     * TopperAdapter compares this as text, and only exactly "1", "2" or "3" gets a medal icon, so
     * "01" gets none.
     */
    private String rank;
    private String attemptedQuestions;
    private String totalQuestions;
    private String rightQuestions;
    private String allotTime;
    private String position;


    public String getTimeTaken() {
        return timeTaken;
    }

    public void setTimeTaken(String timeTaken) {
        this.timeTaken = timeTaken;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }


    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public void setAttemptedQuestions(String attemptedQuestions) {
        this.attemptedQuestions = attemptedQuestions;
    }

    public void setTotalQuestions(String totalQuestions) {
        this.totalQuestions = totalQuestions;
    }

    public void setRightQuestions(String rightQuestions) {
        this.rightQuestions = rightQuestions;
    }

    public void setAllotTime(String allotTime) {
        this.allotTime = allotTime;
    }

    /**
     * The server's rank. The medal icon is chosen by getRank, not by this value.
     */
    public void setPosition(String position) {
        this.position = position;
    }

    // the following values are accepted but not kept
    public void setTestId(String testId) {
    }

    public void setStudentId(String studentId) {
    }

    public void setId(String id) {
    }

    public void setStartTime(String startTime) {
    }

    public void setEndTime(String endTime) {
    }
}
