/*
 * Serializable holder for one coaching's data. Every field is a String, including ids, counts,
 * dates and coordinates, and each is null until its setter runs. GymAdapter reads the name, id,
 * address parts, plan, payment status, gym date and expiry to draw a row. It also passes the whole
 * object to AddCoaching as an intent extra, which Serializable makes possible.
 */
package com.fenbevex.gocoaching.gym.manage;

import java.io.Serializable;

public class GymDetails implements Serializable {
	private String gymName;
	private String imageUrl;
	/**
	 * Saved to the "gymDate" preference through String.valueOf, so a null value is stored as the
	 * text "null".
	 */
	private String gymDate;
	private String logoUrl;
	private String ownerName;
	private String description;
	private String street;
	private String area;
	private String city;
	private String pinCode;
	private String state;
	private String phone;
	private String website;
	private String email;
	private String rating;
	private String latitude;
	/**
	 * Expected to be yyyy-MM-dd or an empty string: GymAdapter treats empty as no expiry and
	 * parses any other value. It must not be null, because the adapter calls equals on it.
	 */
	private String subExpire;
	/**
	 * Shown in the row as "(C-<id>)" and sent as coaching_id when the coaching is selected.
	 */
	private String gymId;
	/**
	 * Written by both setPlan and setSubProId, so whichever runs last decides the plan label. An
	 * empty value leaves the label blank.
	 */
	private String plan;
	private String memberCount;
	/**
	 * Compared with "success", ignoring case, to choose between the "Plan" and "Payment Failed"
	 * labels. It is also copied to the sub_status preference when the row is selected.
	 */
	private String paymentStatus;
	private String muid;

	public void setStreet(String street) {
		this.street = street;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public void setGymName(String gymName) {
		this.gymName = gymName;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void placeholder(String image) {
	}

	public void setMemberCount(String memberCount) {
		this.memberCount = memberCount;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setPinCode(String pinCode) {
		this.pinCode = pinCode;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setPaymentStatus(String paymentStatus) {
		this.paymentStatus = paymentStatus;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setGymId(String gymId) {
		this.gymId = gymId;
	}

	public String getRating() {
		return this.rating;
	}

	public String getGymDate() {
		return this.gymDate;
	}

	public String getSubExpire() {
		return this.subExpire;
	}

	public String getLatitude() {
		return this.latitude;
	}

	public String getStreet() {
		return this.street;
	}

	public String getArea() {
		return this.area;
	}

	public String getGymName() {
		return this.gymName;
	}

	public String getWebsite() {
		return this.website;
	}

	public String getOwnerName() {
		return this.ownerName;
	}

	public String getCity() {
		return this.city;
	}

	public String getLogoUrl() {
		return this.logoUrl;
	}

	public String getDescription() {
		return this.description;
	}

	public String getMemberCount() {
		return this.memberCount;
	}

	public String getEmail() {
		return this.email;
	}

	public String getPinCode() {
		return this.pinCode;
	}

	public String getImageUrl() {
		return this.imageUrl;
	}

	public String getState() {
		return this.state;
	}

	public String getPaymentStatus() {
		return this.paymentStatus;
	}

	public String getPhone() {
		return this.phone;
	}

	public String getGymId() {
		return this.gymId;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}

	public void setGymDate(String gymDate) {
		this.gymDate = gymDate;
	}

	public void setSubExpire(String subExpire) {
		this.subExpire = subExpire;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setPlan(String plan) {
		this.plan = plan;
	}

	public String getPlan() {
		return plan;
	}

	/**
	 * The subscription plan id of the coaching (ManageCoaching passes it capitalised); it is the
	 * plan that GymAdapter labels the row with.
	 */
	public void setSubProId(String subProId) {
		this.plan = subProId;
	}

	public void setMuid(String muid) {
		this.muid = muid;
	}
}
