/*
 * Serializable holder for one balance-sheet entry, with amount, type, date and detail kept as
 * unvalidated strings. BalanceSheetAdapter treats type "credit" as positive and anything else as
 * negative, and expects the date as yyyy-MM-dd.
 */
package com.fenbevex.gocoaching.report;

import java.io.Serializable;

public class BalanceSheetItem implements Serializable {
    private String amount;
    private String type;
    private String date;
    private String detail;

    // Getters and setters
    public String getAmount() {
        return amount;
    }

    public String getType() {
        return type;
    }

    public String getDate() {
        return date;
    }

    public String getDetail() {
        return detail;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
