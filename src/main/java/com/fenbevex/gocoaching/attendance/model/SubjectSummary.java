/*
 * Carries one subject's display name, count, subject id and batch id for an attendance summary
 * row. All values are strings, the count included, so they go straight into TextView.setText.
 */
package com.fenbevex.gocoaching.attendance.model;

import java.io.Serializable;

public class SubjectSummary implements Serializable {
    private String name,count,subjectId,batchId,batchName;

    // Empty constructor
    public SubjectSummary() {
    }

    public String getBatchId() {
        return batchId;
    }

    public String getCount() {
        return count;
    }

    public String getName() {
        return name;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    /**
     * BatchAttendanceAdapter uses this constructor to copy a row. The parameter order starts with
     * batchId, and batchName is left null.
     */
    public SubjectSummary(String batchId,String subjectId,String name, String count) {

        this.batchId = batchId;
        this.subjectId = subjectId;
        this.name = name;
        this.count = count;
    }

    // Accepts a value that is not stored
    public void setUnusedValue(String f) {
    }

    /**
     * Copies made with the four-argument constructor do not keep this value.
     */
    public void setBatchName(String batchName) {
        this.batchName = batchName;
    }
}
