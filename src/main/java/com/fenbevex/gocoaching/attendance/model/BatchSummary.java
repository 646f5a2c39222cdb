/*
 * Holds one batch's name, a user id and its list of SubjectSummary rows, which
 * BatchAttendanceAdapter reads to build the nested subject list and to forward the user id to each
 * subject row's click.
 */
package com.fenbevex.gocoaching.attendance.model;

import java.util.List;

public class BatchSummary {
    private String userId;
    private String batchName;
    private List<SubjectSummary> subjects;

    public List<SubjectSummary> getSubjects() {
        return subjects;
    }

    public String getUserId() {
        return userId;
    }

    public String getBatchName() {
        return batchName;
    }

    public void setSubjects(List<SubjectSummary> subjects) {
        this.subjects = subjects;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setBatchName(String batchName) {
        this.batchName = batchName;
    }
}
