package com.fenbevex.gocoaching.attendance.model;

/**
 * One entry in the attendance history list. date must be "yyyy-MM-dd" for the adapter to format
 * it, and inTime is shown as stored. No status is kept.
 */
public class AttendanceRecord {
    private  String date;
    private  String inTime;
    private  String subject;
    private String batchName;
    private String id;
    private String batchId;
    private String subId;

    public String getBatchName() {
        return batchName;
    }

    public String getDate() {
        return date;
    }

    public String getSubject() {
        return subject;
    }

    public String getInTime() {
        return inTime;
    }

    public void setBatchName(String batchName) {
        this.batchName = batchName;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setInTime(String inTime) {
        this.inTime = inTime;
    }

    public void setDate(String date) {
        this.date = date;
    }

    // Accepts a value that is not stored
    public void setUnusedValue(String e) {
    }

    // Accepts a value that is not stored
    public void setUnusedText(String h) {
    }

    // Accepts a value that is not stored
    public void setUnusedInfo(String i) {
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }

    public void setSubId(String subId) {
        this.subId = subId;
    }

    // subject_name of the server row; shown through getSubject
    public void setSubjectName(String subjectName) {
        this.subject = subjectName;
    }

    // time of the server row; shown through getInTime
    public void setTime(String time) {
        this.inTime = time;
    }
}
