/*
 * Holds one library's details for display: name, city, state, phone number, logo file name and a
 * list of plans. Being Serializable, an instance and the PlanItem objects in its plan list can be
 * passed whole between Android components. LibraryAdapter reads these values through the getters
 * to fill each card.
 */
package com.fenbevex.gocoaching.library;

import java.io.Serializable;
import java.util.List;

public class Library implements Serializable{
    private String name;
    private String city;
    private String state;
    private String phone;
    /**
     * A file name, not a full address: LibraryAdapter appends it to an upload path, and an empty
     * string makes the adapter show the bundled logo instead.
     */
    private String logo;
    /**
     * May be null or empty; LibraryAdapter then hides both the nested plan list and its header on
     * the card.
     */
    private List<PlanItem> plans;

    public String getCity() {
        return this.city;
    }

    public String getState() {
        return this.state;
    }

    public String getName() {
        return this.name;
    }

    public String getPhone() {
        return this.phone;
    }

    public List<PlanItem> getPlans() {
        return this.plans;
    }

    public String getLogo() {
        return this.logo;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setEmail(String email) {
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setWebsite(String website) {
    }

    public void setFax(String fax) {
    }

    public void setMobile(String mobile) {
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setRating(String rating) {
    }

    public void setNote(String note) {
    }

    public void setTiming(String timing) {
    }

    public void setPlans(List<PlanItem> plans) {
        this.plans = plans;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
}
