/*
 * Holds one invoice row for InvoiceAdapter as text: bill date, invoice number, amount and print
 * URL. It is Serializable so it can be carried in intents or bundles.
 */
package com.fenbevex.gocoaching.invoice;

import java.io.Serializable;

public class InvoiceEntry implements Serializable {
    private String billDate;
    private String invoiceNo;
    private String amount;
    private String printUrl;

    public String getAmount() {
        return amount;
    }

    public String getBillDate() {
        return billDate;
    }

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public String getPrintUrl() {
        return printUrl;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setBillDate(String billDate) {
        this.billDate = billDate;
    }

    public void setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    /**
     * Accepts a note and discards it; no field stores it and no getter returns it.
     */
    public void setNote(String notes) {
    }

    public void setPrintUrl(String printUrl) {
        this.printUrl = printUrl;
    }
}
