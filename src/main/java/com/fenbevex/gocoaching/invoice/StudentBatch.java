/*
 * Holds one batch purchase of a member as text fields, from invoice and amounts to course, teacher
 * and member details. It is Serializable so BatchAdapter can pass it to EditStudentBatch as an
 * intent extra. BatchAdapter reads the base, extra and plan amounts as numbers, with an empty
 * string meaning a missing amount. Four setters accept a value and keep nothing, and setExpiryDate
 * writes into batchId, so the order of setBatchId and setExpiryDate calls decides what getBatchId
 * returns.
 */
package com.fenbevex.gocoaching.invoice;

import java.io.Serializable;

public class StudentBatch implements Serializable {
    /**
     * No constructor sets these, so each stays null until its setter runs; BatchAdapter calls
     * isEmpty or endsWith on baseAmount, extraAmount, discountAmount and batchType, so a batch
     * bound there needs those four set, to "" when there is no value.
     */
    private String paymentDate, invoiceNo, billDate, startDate, endDate,
            paidAmount, dueAmount, receiptDate, extraAmount, batchId, batchName, coachingId,
            memberCode,memberName,memberId,memberPhone,memberEmail,courseName,subcourseName,
            teacherName,teacherId,memberAddress,batchType,baseAmount,planAmount,
            discountAmount,validUntil,remarks;

    /**
     * BatchAdapter parses this as a number whenever a base or extra amount is present, and shows
     * it as given otherwise.
     */
    public void setPlanAmount(String planAmount) {
        this.planAmount = planAmount;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public void setBatchName(String batchName) {
        this.batchName = batchName;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public void setMemberPhone(String memberPhone) {
        this.memberPhone = memberPhone;
    }

    public void setMemberEmail(String memberEmail) {
        this.memberEmail = memberEmail;
    }

    public void setMemberAddress(String memberAddress) {
        this.memberAddress = memberAddress;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    /**
     * BatchAdapter treats "" and exactly "0" as no discount and shows the discount layout for
     * anything else.
     */
    public void setDiscountAmount(String discountAmount) {
        this.discountAmount = discountAmount;
    }

    /**
     * Takes a value and stores nothing, and there is no matching getter.
     */
    public void setLegacyNote(String legacyNote) {
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setDueAmount(String dueAmount) {
        this.dueAmount = dueAmount;
    }

    /**
     * "" means no extra amount; any other value must parse as a number, because BatchAdapter
     * rounds it and adds it to the displayed total.
     */
    public void setExtraAmount(String extraAmount) {
        this.extraAmount = extraAmount;
    }

    public void setBillDate(String billDate) {
        this.billDate = billDate;
    }

    /**
     * For example, setBatchId("12") followed by setExpiryDate(d) leaves getBatchId returning d,
     * and the reverse order leaves "12".
     */
    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }

    /**
     * Stores the expiry date where EditStudentBatch reads it back, through getBatchId.
     */
    public void setExpiryDate(String expiryDate) {
        this.batchId = expiryDate;
    }

    /**
     * Stores nothing, like setLegacyNote.
     */
    public void setLegacyFlag(String legacyFlag) {
    }

    public void setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setPaidAmount(String paidAmount) {
        this.paidAmount = paidAmount;
    }

    public void setValidUntil(String validUntil) {
        this.validUntil = validUntil;
    }

    public void setCoachingId(String coachingId) {
        this.coachingId = coachingId;
    }

    public void setMemberCode(String memberCode) {
        this.memberCode = memberCode;
    }

    public void setPaymentDate(String paymentDate) {
        this.paymentDate = paymentDate;
    }

    public String getPlanAmount() {
        return planAmount;
    }

    public void setSubcourseName(String subcourseName) {
        this.subcourseName = subcourseName;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getBatchName() {
        return batchName;
    }

    /**
     * A comma-separated list; BatchAdapter drops one trailing comma and puts a space after each
     * remaining comma for display.
     */
    public void setBatchType(String batchType) {
        this.batchType = batchType;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setReceiptDate(String receiptDate) {
        this.receiptDate = receiptDate;
    }

    public String getMemberPhone() {
        return memberPhone;
    }

    /**
     * Stores nothing, like setLegacyNote.
     */
    public void setLegacyCode(String legacyCode) {
    }

    public String getMemberEmail() {
        return memberEmail;
    }

    /**
     * Stores nothing, like setLegacyNote.
     */
    public void setLegacyCount(String legacyCount) {
    }

    public String getMemberAddress() {
        return memberAddress;
    }

    /**
     * Follows the same rules as the extra amount: "" means none, and any other value must parse as
     * a number for BatchAdapter's total.
     */
    public void setBaseAmount(String baseAmount) {
        this.baseAmount = baseAmount;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getDiscountAmount() {
        return discountAmount;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public String getBaseAmount() {
        return baseAmount;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getDueAmount() {
        return dueAmount;
    }

    public String getExtraAmount() {
        return extraAmount;
    }

    public String getBillDate() {
        return billDate;
    }

    public String getBatchId() {
        return batchId;
    }

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getPaidAmount() {
        return paidAmount;
    }

    public String getValidUntil() {
        return validUntil;
    }

    public String getCoachingId() {
        return coachingId;
    }

    public String getMemberCode() {
        return memberCode;
    }

    public String getPaymentDate() {
        return paymentDate;
    }

    public String getSubcourseName() {
        return subcourseName;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getBatchType() {
        return batchType;
    }

    public String getReceiptDate() {
        return receiptDate;
    }
}
