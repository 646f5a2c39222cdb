/*
 * Holds one coupon as plain strings, all read by CouponAdapter for the row text, the expiry check
 * and the apply callback. Being Serializable lets an instance be passed through an Intent or
 * Bundle.
 */
package com.fenbevex.gocoaching.coupon;

import java.io.Serializable;

public class Coupon implements Serializable {

    /**
     * Every value is kept as a string: CouponAdapter parses expiry as yyyy-MM-dd, treats an empty
     * expiry as never expiring, and treats only status "0" as usable.
     */
    private String code, description, title, type,status, link, amount,couponId, expiry;

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public String getExpiry() {
        return expiry;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getLink() {
        return link;
    }

    public String getAmount() {
        return amount;
    }

    public String getCouponId() {
        return couponId;
    }

    /**
     * Writes the same code field as setCode, so whichever of the two runs last decides the stored
     * code.
     */
    public void setCodea(String code) {
        this.code = code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setExpiry(String expiry) {
        this.expiry = expiry;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Writes the same title field as setTitle; getTitle returns whichever value was set last.
     */
    public void setHeadline(String title) {
        this.title = title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFooter(String footer) {
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setRemarks(String remarks) {
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    public void setNotes(String notes) {
    }
}
