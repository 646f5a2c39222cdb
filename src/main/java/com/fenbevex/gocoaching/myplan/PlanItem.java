/*
 * Serializable bean for one plan row, built with the no-arg constructor and filled through
 * setters. PlanAdapter reads it to fill the row's text. Every value is a String, so dates and
 * amounts reach the screen exactly as set, with no parsing or arithmetic.
 */
package com.fenbevex.gocoaching.myplan;

import java.io.Serializable;

public class PlanItem implements Serializable {
    private String planName;
    private String startDate;
    /**
     * Not displayed. PlanAdapter compares it with "01-01-1970" and "" to decide whether the date
     * rows show, so it must be set before the item is bound.
     */
    private String renewDate;
    private String endDate;
    /**
     * The amount fields are independent strings. Nothing here derives finalAmt or dueAmt from the
     * others.
     */
    private String planAmt;
    private String taxAmt;
    private String finalAmt;
    private String paidAmt;
    private String dueAmt;
    private String discAmt;
    /**
     * Appended in parentheses after the plan name in the list row.
     */
    private String period;

    public String getDiscAmt() {
        return discAmt;
    }

    public String getFinalAmt() {
        return finalAmt;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getDueAmt() {
        return dueAmt;
    }

    public String getPeriod() {
        return period;
    }

    public String getPlanName() {
        return planName;
    }

    public String getPaidAmt() {
        return paidAmt;
    }

    public String getPlanAmt() {
        return planAmt;
    }

    public String getRenewDate() {
        return renewDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getTaxAmt() {
        return taxAmt;
    }

    public void setDiscAmt(String discAmt) {
        this.discAmt = discAmt;
    }

    public void setFinalAmt(String finalAmt) {
        this.finalAmt = finalAmt;
    }

    public void ignoreNote(String note) {
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setDueAmt(String dueAmt) {
        this.dueAmt = dueAmt;
    }

    public void ignoreRemark(String remark) {
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public void setPaidAmt(String paidAmt) {
        this.paidAmt = paidAmt;
    }

    public void setPlanAmt(String planAmt) {
        this.planAmt = planAmt;
    }

    public void setRenewDate(String renewDate) {
        this.renewDate = renewDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setTaxAmt(String taxAmt) {
        this.taxAmt = taxAmt;
    }

    /**
     * Leaves every field null until its setter runs.
     */
    public PlanItem() {

    }


}
