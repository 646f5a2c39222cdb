/*
 * Carries the details of one enquiry as plain strings, set through setters and read back through
 * getters. It is Serializable so it can travel in an Intent extra. Many fields have two setters,
 * one with a field-like name and one named after a server key. Both setters write the same field,
 * so a getter returns whatever the setter that ran last stored.
 */
package com.fenbevex.gocoaching.enquiry.model;

import java.io.Serializable;

public class HistoryDetail implements Serializable {

    /**
     * Every value, fee and paid amount included, is kept as an unparsed string, and a field no
     * setter has touched reads back as null.
     */
    private String subject;
    private String updatedDate;
    private String staffName;
    private String phone;
    private String studentName;
    private String createdDate;
    private String threadId;
    private String remark;
    private String courseName;
    private String fee;
    private String paidAmount;
    private String batchName;
    private String logBy;
    private String inquiryType;
    private String customerType;

    public String getSubject() {
        return subject;
    }

    public String getUpdatedDate() {
        return updatedDate;
    }

    public String getStaffName() {
        return staffName;
    }

    public String getPhone() {
        return phone;
    }

    public String getStudentName() {
        return studentName;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getThreadId() {
        return threadId;
    }

    public String getRemark() {
        return remark;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getFee() {
        return fee;
    }

    public String getPaidAmount() {
        return paidAmount;
    }

    public String getBatchName() {
        return batchName;
    }

    /**
     * setAddress writes the same subject field.
     */
    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * setLastInquiryThread also writes updatedDate, and the later of the two calls wins.
     */
    public void setUpdatedDate(String updatedDate) {
        this.updatedDate = updatedDate;
    }

    public void setStaffName(String staffName) {
        this.staffName = staffName;
    }
    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * setEnquiryNo writes studentName too, so calling both leaves the second value.
     */
    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    public void setComments(String comments) {

    }

    /**
     * The parameter name differs, but the value lands in remark, which getRemark returns.
     */
    public void setRemark(String notes) {
        this.remark = notes;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    /**
     * fee is also written by setEntry, and whichever of the two runs last decides what getFee
     * returns.
     */
    public void setFee(String reference) {
        this.fee = reference;
    }

    public void setPaidAmount(String paidAmount) {
        this.paidAmount = paidAmount;
    }

    public void setBatchName(String batchName) {
        this.batchName = batchName;
    }

    /*
     * Setters named after the keys of view_enquiry.php. They fill the fields whose getters the
     * readers use for the same value: id is the thread id, enquiry_no the student name, name the
     * phone, number the staff name, address the subject, ientry the fee, the follow-up the batch
     * name, date the course name, last_inq_thread the updated date and package the created date
     * (AddStudent preselects a batch with it).
     */
    public void setId(String id) {
        this.threadId = id;
    }

    public void setLogBy(String logBy) {
        this.logBy = logBy;
    }

    public void setEnquiryNo(String enquiryNo) {
        this.studentName = enquiryNo;
    }

    public void setName(String name) {
        this.phone = name;
    }

    public void setNumber(String number) {
        this.staffName = number;
    }

    public void setAddress(String address) {
        this.subject = address;
    }

    public void setEntry(String entry) {
        this.fee = entry;
    }

    public void setInquiryType(String inquiryType) {
        this.inquiryType = inquiryType;
    }

    public void setCustomerType(String customerType) {
        this.customerType = customerType;
    }

    public void setFollowUp(String followUp) {
        this.batchName = followUp;
    }

    public void setDate(String date) {
        this.courseName = date;
    }

    public void setPackageName(String packageName) {
        this.createdDate = packageName;
    }

    public void setLastInquiryThread(String lastInquiryThread) {
        this.updatedDate = lastInquiryThread;
    }
}
