/*
 * Holds one student's row of data as plain strings, with a getter and setter per field and nothing
 * computed or checked. Amounts and the plan are text too, so ExcelAdapter puts them straight into
 * TextViews. A plan of "-" tells the adapter to show "-" in place of the course and amount values.
 */
package com.fenbevex.gocoaching.excel;

import java.io.Serializable;

/**
 * Implementing Serializable lets a record be placed in an Intent extra or a Bundle.
 */
public class StudentRecord implements Serializable {

    private String sId;
    private String name;
    private String mobile;
    private String plan;
    private String total;
    private String dueAmount;
    private String course;
    private String subcourse;

    public String getCourse() {
        return course;
    }

    public String getSubcourse() {
        return subcourse;
    }

    public String getTotal() {
        return total;
    }

    public String getDueAmount() {
        return dueAmount;
    }

    public String getSId() {
        return sId;
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }

    public String getPlan() {
        return plan;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public void setSubcourse(String subcourse) {
        this.subcourse = subcourse;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public void setDueAmount(String dueAmount) {
        this.dueAmount = dueAmount;
    }

    public void setSId(String sId) {
        this.sId = sId;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlan(String plan) {
        this.plan = plan;
    }

    public void ignoreValue(String emptyValue) {
    }
}
