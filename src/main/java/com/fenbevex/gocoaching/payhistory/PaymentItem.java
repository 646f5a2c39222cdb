/*
 * Serializable bean for one payment. The id is sent with a delete request, the date and amount are
 * shown in the row, and the pay mode appears in the fuller layout and on the receipt. A type of
 * "Credit", in any case, labels the row Amount; anything else labels it Refund. Every field stays
 * null until its setter runs.
 */
package com.fenbevex.gocoaching.payhistory;

import java.io.Serializable;

public class PaymentItem implements Serializable {
    private String id;
    private String payDate;
    private String payMode;
    private String amount;
    private String type;

    public String getAmount() {
        return amount;
    }

    public String getPayDate() {
        return payDate;
    }

    public String getPayMode() {
        return payMode;
    }

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setPayDate(String payDate) {
        this.payDate = payDate;
    }

    public void setPayMode(String payMode) {
        this.payMode = payMode;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public PaymentItem() {

    }
}
