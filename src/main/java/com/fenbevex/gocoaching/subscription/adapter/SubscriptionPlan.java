/*
 * Holds one subscription plan's text fields as strings for SubscriptionAdapter. Two families of
 * setters write to six of the seven fields, so whichever is called last wins. content has only
 * setContent.
 */
package com.fenbevex.gocoaching.subscription.adapter;

import java.io.Serializable;

public class SubscriptionPlan implements Serializable {
    /**
     * Prices are kept as text, but SubscriptionAdapter parses discounted and actualPrice as
     * integers, so they must hold whole numbers.
     */
    private String subId, planName, discounted, actualPrice,content,showDays,planDetail;

    public String getPlanDetail() {
        return planDetail;
    }

    public String getShowDays() {
        return showDays;
    }

    public String getContent() {
        return content;
    }

    public String getSubId() {
        return subId;
    }

    public String getActualPrice() {
        return actualPrice;
    }

    public String getPlanName() {
        return planName;
    }

    public String getDiscounted() {
        return discounted;
    }

    public void setPlanDetail(String planDetail) {
        this.planDetail = planDetail;
    }

    public void setShowDays(String showDays) {
        this.showDays = showDays;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setSubId(String subId) {
        this.subId = subId;
    }

    public void setActualPrice(String actualPrice) {
        this.actualPrice = actualPrice;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public void setDiscounted(String discounted) {
        this.discounted = discounted;
    }

    /**
     * The plan id (server "name"), kept as subId.
     */
    public void setName(String name) {
        this.subId = name;
    }

    /**
     * The plan's display name (server "nicename"), kept as planName.
     */
    public void setNiceName(String niceName) {
        this.planName = niceName;
    }

    /**
     * Another way to set discounted, and it overwrites any value from setDiscounted.
     */
    public void setDiscountPrice(String discountPrice) {
        this.discounted = discountPrice;
    }

    /**
     * Another way to set actualPrice, and it overwrites any value from setActualPrice.
     */
    public void setOriginalPrice(String originalPrice) {
        this.actualPrice = originalPrice;
    }

    /**
     * The number of days (server "days"), kept as planDetail.
     */
    public void setDays(String days) {
        this.planDetail = days;
    }

    /**
     * The days text shown on the card (server "day_stmt"), kept as showDays.
     */
    public void setDayStatement(String dayStatement) {
        this.showDays = dayStatement;
    }
}
