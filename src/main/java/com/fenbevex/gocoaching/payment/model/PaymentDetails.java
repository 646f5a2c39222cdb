/*
 * Serializable holder of the order, customer and amount data for one payment, all kept as strings
 * with plain accessors; being Serializable lets it travel as an Intent or Bundle extra.
 */
package com.fenbevex.gocoaching.payment.model;

import java.io.Serializable;

public class PaymentDetails implements Serializable {
    private String orderId;
    private String email;
    private String contact;
    private String address;
    private String description;
    /**
     * Amount is plain text with no parsing or checks here, so its format is whatever the caller
     * set.
     */
    private String amount;
    private String name;

    public String getOrderId() {
        return orderId;
    }

    public String getEmail() {
        return email;
    }

    public String getContact() {
        return contact;
    }

    public String getAddress() {
        return address;
    }

    public String getDescription() {
        return description;
    }

    public String getAmount() {
        return amount;
    }

    public String getName() {
        return name;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Currency has no field or setter: every instance reports INR whatever the other values are.
     */
    public String getCurrency() {
        return "INR";
    }
}
