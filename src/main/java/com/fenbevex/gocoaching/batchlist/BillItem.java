package com.fenbevex.gocoaching.batchlist;

/**
 * One subject row of a batch: id, name, a detail shown in brackets beside the name (the
 * duration) and an extra value (the fee) passed on when the subject is picked.
 */
public class BillItem {
    private String subId, subName, detail, extra;

    public BillItem(String subId, String subName, String detail, String extra) {
        this.subId = subId;
        this.subName = subName;
        this.detail = detail;
        this.extra = extra;
    }

    public String getSubId() {
        return subId;
    }

    public void setSubId(String subId) {
        this.subId = subId;
    }

    public String getSubName() {
        return subName;
    }

    public void setSubName(String subName) {
        this.subName = subName;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
