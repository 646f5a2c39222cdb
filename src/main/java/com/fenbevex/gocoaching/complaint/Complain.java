/*
 * Serializable value object for one complaint: subject, detail, number, date and status, all
 * strings. ComplainAdapter passes whole instances to VComplain under the extra key "CData".
 */
package com.fenbevex.gocoaching.complaint;

import java.io.Serializable;

public class Complain implements Serializable {

    /**
     * Fields are null until set. The adapter calls methods on status directly, so status needs a
     * value before binding.
     */
    private String subject, detail, number, date, status;


    public Complain() {
    }


    public String getSubject() {
        return subject;
    }

    public String getDetail() {
        return detail;
    }

    public String getNumber() {
        return number;
    }

    public String getDate() { return date; }

    /**
     * The adapter expects lowercase values such as "pending", "replied" or "closed".
     */
    public String getStatus() { return status; }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
