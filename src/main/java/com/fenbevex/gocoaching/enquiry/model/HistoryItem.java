/*
 * Holds one history row (its log date, follow-up date and entry text) as strings that
 * HistoryAdapter puts on screen. It is Serializable, so lists of it can be passed in Intent
 * extras.
 */
package com.fenbevex.gocoaching.enquiry.model;

import java.io.Serializable;

public class HistoryItem implements Serializable {
    /**
     * These three fields stay null until their setters run, and the adapter then sets null text on
     * the matching TextView.
     */
    private String followUpDate;
    private String logDate;
    private String entry;
    public String getFollowUpDate(){
        return followUpDate;
    }
    public String getLogDate(){
        return logDate;
    }
    public String getEntry(){
        return entry;
    }
    public void setStatus(String status) {

    }

    public void setFollowUpDate(String followUpdate) {
        this.followUpDate = followUpdate;
    }

    public void setLogDate(String logDate) {
        this.logDate = logDate;
    }

    public void setNotes(String feedback) {

    }

    public void setReference(String stat) {

    }

    public void setEntry(String entry) {
        this.entry = entry;

    }
}
