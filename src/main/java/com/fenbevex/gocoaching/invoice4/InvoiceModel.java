/*
 * Serializable record of one invoice row, made only of string fields. Two sets of setters write
 * the same fields: the generic ones (setDate, setId, setTax…) and the server-named ones
 * (setEntryDate, setMemberName, setPaidAmount…). Whichever setter runs last wins. InvoiceAdapter
 * reads the result only through the getters.
 */
package com.fenbevex.gocoaching.invoice4;

import java.io.Serializable;

public class InvoiceModel implements Serializable {

    private String date;
    private String invoiceNo;
    /**
     * Holds whatever setId or setMemberName stored last. The adapter shows it in the name column
     * and searches it.
     */
    private String id;
    private String tax;
    private String percentage;
    /**
     * Compared against "1" by InvoiceAdapter to dim a row and mark it as deleted.
     */
    private String status;
    private String uid;
    /**
     * Written only by setMemberId; no getter is shown, so the adapter never reads it.
     */
    private String memberId;

    public String getDate() {
        return date;
    }

    public String getUid() {
        return uid;
    }

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public String getId() {
        return id;
    }

    public String getTax() {
        return tax;
    }

    public String getPercentage() {
        return percentage;
    }

    public String getStatus() {
        return status;
    }

    // ---------- Setters ----------
    public void setDate(String date) {
        this.date = date;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    public void reserved(String reserved) {

    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTax(String tax) {
        this.tax = tax;
    }

    public void setPercentage(String percentage) {
        this.percentage = percentage;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /*
     * The names invoice.php's fields are set under (InvoiceManagement). Each fills the field that
     * invoice4.InvoiceAdapter shows: entry_date the date, member_name the name column (getId),
     * paid_amount and payment_method the "<tax> ( <percentage> )" column, member_trash the status.
     * member_id is kept on its own.
     */
    public void setEntryDate(String entryDate) {
        this.date = entryDate;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public void setMemberName(String memberName) {
        this.id = memberName;
    }

    public void setPaidAmount(String paidAmount) {
        this.tax = paidAmount;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.percentage = paymentMethod;
    }

    public void setMemberTrash(String memberTrash) {
        this.status = memberTrash;
    }
}
