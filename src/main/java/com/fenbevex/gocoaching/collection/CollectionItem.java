package com.fenbevex.gocoaching.collection;

import java.io.Serializable;

/**
 * Serializable, so it can be put into an Intent or Bundle. All values, including amounts, are kept
 * as unchecked Strings.
 */
public class CollectionItem implements Serializable {
    private String invoiceNo;
    private String name;
    private String date;
    private String paidAmount;
    private String balance;
    private String payMode;
    private String receiptNo;
    private String id;

    public String getNote() {
        return note;
    }

    public String getPayMode() {
        return payMode;
    }

    private String note;

    /**
     * Fields stay null until set, and each getter returns null for a value never set.
     */
    public CollectionItem() {
        // Default constructor
    }

    // Getters
    public String getDate() {
        return date;
    }
    public String getInvoiceNo() {
        return invoiceNo;
    }

    public String getName() {
        return name;
    }

    public String getReceiptNo() {
        return receiptNo;
    }

    public String getPaidAmount() {
        return paidAmount;
    }

    public String getBalance() {
        return balance;
    }

    // Setters

    public void setNote(String note) {
        this.note = note;
    }

    public void setPayMode(String payMode) {
        this.payMode = payMode;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setReceiptNo(String receiptNo) {
        this.receiptNo = receiptNo;
    }

    public void setPaidAmount(String paidAmount) {
        this.paidAmount = paidAmount;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    /**
     * Accepts a value and drops it. No getter returns it, so calling either reserved setter
     * changes nothing.
     */
    public void setReserved1(String reserved1) {
        // Value is not stored
    }

    public void setReserved2(String reserved2) {
        // Value is not stored
    }

    /*
     * The names coll_all.php's fields are set under (CReport). Each fills the field that
     * CollectionAdapter shows: entry_date the date, member_name the name, amount the paid amount
     * and payment_method the balance column, as CollectionReport stores them.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setEntryDate(String entryDate) {
        this.date = entryDate;
    }

    public void setMemberName(String memberName) {
        this.name = memberName;
    }

    public void setAmount(String amount) {
        this.paidAmount = amount;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.balance = paymentMethod;
    }
}
