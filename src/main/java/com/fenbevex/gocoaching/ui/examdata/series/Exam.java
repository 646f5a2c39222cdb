/*
 * Serializable record of one exam in a series, with every value kept as a string as
 * ExamSeriesAdapter reads it. The adapter checks scheduled and attempted against 1 and shows
 * obtainedMarks over totalMarks. It uses submittedAt to choose between taking the exam and viewing
 * its result. Being Serializable lets the whole object travel as an intent extra.
 */
package com.fenbevex.gocoaching.ui.examdata.series;

import java.io.Serializable;

public class Exam implements Serializable {
    private String enrollmentId;
    private String examName;
    private String description;
    private String totalMarks;
    private String batch;
    private String slot;
    /**
     * Compared case-insensitively against 1 to mark a daily or weekly exam as already taken.
     */
    private String attempted;

    private String courseId;
    /**
     * When equal to 1, the start time and date are shown on the row.
     */
    private String scheduled;
    private String startDate;
    private String startTime;

    private String resultSchedule;
    private String resultDate;
    private String resultTime;

    private String examId;
    private String endTime;
    /**
     * Treated as not submitted when null, empty, the text null, or an all-zero date-time.
     */
    private String submittedAt;
    /**
     * A null or empty value means there are no marks to show yet.
     */
    private String obtainedMarks;

    /**
     * Arguments are positional and all share one type, so callers must pass them in the order of
     * this signature; nothing is parsed or checked.
     */
    public Exam(String enrollmentId,String examName,String description,String totalMarks,String batch,String slot,String marks,String attempted,String courseId,String scheduled,String sDate,String sTime,String resSchedule,String resDate,String resTime,String endTime,String examId,String entTime,String submittedAt,String obtainedMarks) {
        this.enrollmentId = enrollmentId;
        this.examName = examName;
        this.description = description;
        this.totalMarks = totalMarks;
        this.batch = batch;
        this.slot = slot;

        this.attempted = attempted;

        this.courseId = courseId;
        this.scheduled = scheduled;
        this.startDate = sDate;
        this.startTime = sTime;
        this.resultSchedule = resSchedule;
        this.resultDate = resDate;
        this.resultTime = resTime;

        this.examId = examId;
        this.endTime = entTime;
        this.submittedAt = submittedAt;
        this.obtainedMarks = obtainedMarks;
    }


    public String getCourseId() {
        return courseId;
    }

    public String getAttempted() {
        return attempted;
    }

    public String getDescription() {
        return description;
    }

    public String getBatch() {
        return batch;
    }

    public String getSlot() {
        return slot;
    }

    public String getSubmittedAt() {
        return submittedAt;
    }

    public String getExamId() {
        return examId;
    }

    public String getTotalMarks() {
        return totalMarks;
    }

    public String getExamName() {
        return examName;
    }

    public String getObtainedMarks() {
        return obtainedMarks;
    }

    public String getEndTime() {
        return endTime;
    }
    public String getEnrollmentId() {
        return enrollmentId;
    }

    public String getResultSchedule() {
        return resultSchedule;
    }

    public String getScheduled() {
        return scheduled;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getStartTime() {
        return startTime;
    }
    public String getResultDate() {
        return resultDate;
    }

    public String getResultTime() {
        return resultTime;
    }
}
