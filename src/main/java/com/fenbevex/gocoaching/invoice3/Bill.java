/*
 * Holds the details of one bill, with every value, amounts included, stored as a String that
 * setters fill and getters return unchanged. InvoiceAdapter reads these values to fill a bill
 * card, decide which labels and buttons to show, and pass them as extras to the payment and bill
 * screens. Because amounts are Strings, checks such as "nothing due" there are text comparisons,
 * so "0" and "0.00" are treated differently.
 */
package com.fenbevex.gocoaching.invoice3;

import java.io.Serializable;

public class Bill implements Serializable {
    private String course;
    private String subCourse;
    private String batch;
    /**
     * Code compared by InvoiceAdapter: "S_O", "F_B" and "D" add a label after the invoice number,
     * and "D" with a demoFlag of "1" can reveal the refund option.
     */
    private String batchType;
    private String demoFlag;
    private String billDate;
    /**
     * InvoiceAdapter tests this against an optional minus sign followed by digits; a match sends
     * edits to the payment screen, and any other value sends them to the bill screen.
     */
    private String billType;
    private String billAmount;
    /**
     * Refund is offered only when this differs from the exact text "0", along with the batch
     * conditions.
     */
    private String paidAmount;
    private String totalAmount;
    private String discountType;
    private String discount;
    /**
     * The add-payment row is hidden only when this equals "0", ignoring case; "0.00" keeps it
     * visible.
     */
    private String dueAmount;
    private String taxId;
    private String taxableAmount;
    private String taxAmount;
    /**
     * May carry extra text after a space; InvoiceAdapter uses only the part before the first
     * space, so "INV7 (x)" becomes "INV7".
     */
    private String invoiceNo;
    private String paymentMethod;
    /**
     * Sent as the invoice id when an existing bill is opened for editing.
     */
    private String billId;

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setDiscountType(String discountType) {
        this.discountType = discountType;
    }

    public void setDueAmount(String dueAmount) {
        this.dueAmount = dueAmount;
    }

    public void setTaxableAmount(String taxableAmount) {
        this.taxableAmount = taxableAmount;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    public void setPaidAmount(String paidAmount) {
        this.paidAmount = paidAmount;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public void setBillAmount(String billAmount) {
        this.billAmount = billAmount;
    }

    public void setBillType(String billType) {
        this.billType = billType;
    }

    public void setSubCourse(String subCourse) {
        this.subCourse = subCourse;
    }

    public void setTaxAmount(String taxAmount) {
        this.taxAmount = taxAmount;
    }

    public void setTaxId(String taxId) {
        this.taxId = taxId;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getBatch() {
        return batch;
    }

    public String getBatchType() {
        return batchType;
    }

    public String getBillDate() {
        return billDate;
    }

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public String getCourse() {
        return course;
    }

    public String getDemoFlag() {
        return demoFlag;
    }

    public String getDiscount() {
        return discount;
    }

    public String getDiscountType() {
        return discountType;
    }

    public String getDueAmount() {
        return dueAmount;
    }

    public String getTaxableAmount() {
        return taxableAmount;
    }

    public String getBillId() {
        return billId;
    }

    public String getPaidAmount() {
        return paidAmount;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public String getBillAmount() {
        return billAmount;
    }

    public String getBillType() {
        return billType;
    }

    public String getSubCourse() {
        return subCourse;
    }

    public String getTaxAmount() {
        return taxAmount;
    }

    public String getTaxId() {
        return taxId;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setBatch(String batch) {
        this.batch = batch;
    }

    public void setBatchType(String batchType) {
        this.batchType = batchType;
    }

    public void setBillDate(String billDate) {
        this.billDate = billDate;
    }

    public void setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public void setDemoFlag(String demoFlag) {
        this.demoFlag = demoFlag;
    }
}
