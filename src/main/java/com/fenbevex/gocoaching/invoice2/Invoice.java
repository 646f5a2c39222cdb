/*
 * Serializable value holder for one invoice, with every field kept as a string.
 * InvoiceDeleteAdapter shows the date and paid amount as given, and labels each row's checkbox
 * with the invoice number and status.
 */
package com.fenbevex.gocoaching.invoice2;

import java.io.Serializable;

public class Invoice implements Serializable {
    private String date;
    /**
     * The delete adapter matches this value against its list of checked ids.
     */
    private String invoiceNo;
    private String paidAmount;

    private String status;

    public String getDate() {
        return date;
    }

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public String getPaidAmount() {
        return paidAmount;
    }
    public String getStatus() {
        return status;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    public void setPaidAmount(String paidAmount) {
        this.paidAmount = paidAmount;
    }
    public void setStatus(String status) {
        this.status = status;
    }

    // Accepted but not stored.
    public void setId(String id) {
    }
}
