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
}
