/*
 * A plain holder with one String field per report column and a getter and setter for each. Nothing
 * is parsed or checked, so amounts and dates stay in the server's text form. Every field is null
 * until its setter runs. The report screen sets the fields, and DueAmtAdapter only reads them.
 */
package com.fenbevex.gocoaching.due.adapter;

/**
 * One member row of the due-amount report (due_report.php), as ManageDueAmt fills it and
 * DueAmtAdapter shows it. All values are kept as the text the server sends.
 */
public class DueAmtItem {

    /**
     * image is a file name that DueAmtAdapter appends to the upload path. gender picks the avatar,
     * and only "female" in any letter case gives the female one. date is shown before expiryDate
     * on one line. amount, tax and paidAmount share one text line, while dueAmount gets its own.
     */
    private String id, date, image, memberName, memberAddress, cellPhone, expiryDate, amount, paidAmount, gender, tax, dueAmount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * DueAmtAdapter treats the exact text "null" here like a missing image and shows the avatar
     * instead.
     */
    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public String getMemberAddress() {
        return memberAddress;
    }

    public void setMemberAddress(String memberAddress) {
        this.memberAddress = memberAddress;
    }

    public String getCellPhone() {
        return cellPhone;
    }

    public void setCellPhone(String cellPhone) {
        this.cellPhone = cellPhone;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPaidAmount() {
        return paidAmount;
    }

    public void setPaidAmount(String paidAmount) {
        this.paidAmount = paidAmount;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getTax() {
        return tax;
    }

    public void setTax(String tax) {
        this.tax = tax;
    }

    /**
     * Shown as sent; it is not computed here from amount, tax and paidAmount.
     */
    public String getDueAmount() {
        return dueAmount;
    }

    public void setDueAmount(String dueAmount) {
        this.dueAmount = dueAmount;
    }
}
