/*
 * Carries one member's profile, fees and batch list as text fields, and is Serializable so
 * BatchAdapter can pass it to EditStudentBatch as an intent extra. Values go in through setters
 * and come out through getters. Three pairs of getters share a field, so one setter feeds two
 * getters: seatNo, address and fatherName each serve two names. Several fields have a getter but
 * no setter.
 */
package com.fenbevex.gocoaching.invoice;

import java.io.Serializable;
import java.util.List;

public class MemberData implements Serializable {
    /**
     * Of these, ownerName, memberAddress, dob, bloodGroup, photoUrl, feesStatus, nationality,
     * religion, occupation, emergencyContact, guardianName and createdAt have no setter, so their
     * getters return null on objects filled through this class's setters.
     */
    private String studentId, coachingId, ownerName, memberName, gymName, gender,
            registrationNo, joiningDate, fatherName, motherName, status,
            dob, maritalStatus, bloodGroup, mobile, idProof, memberEmail, memberAddress,
            totalFee, paidFee, dueFee, address, photoUrl, country, state, city, feesStatus,
            seatNo, experience, remarks, nationality, religion, occupation, emergencyContact,
            guardianName, createdAt, pincode, aadhaar;
    private String primaryId;
    private String memberId, subtotal, billDate;
    /**
     * Java serialization also writes this list, so its implementation must be Serializable as
     * well; StudentBatch elements already are.
     */
    private List<StudentBatch> batches;

    public String getOwnerName() {
        return ownerName;
    }

    public String getBloodGroup() {
        return bloodGroup;
    }

    public String getMobile() {
        return mobile;
    }

    /**
     * Reads the same field as getMemberAddressOrNull, not memberAddress.
     */
    public String getAddress() {
        return address;
    }

    public String getIdProof() {
        return idProof;
    }

    public String getStudentId() {
        return studentId;
    }

    public String getNationality() {
        return nationality;
    }

    public String getCountry() {
        return country;
    }

    public String getAadhaar() {
        return aadhaar;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    /**
     * Reads the same field as getKName.
     */
    public String getFatherName() {
        return fatherName;
    }

    public String getMotherName() {
        return motherName;
    }

    /**
     * Reads the same field as getBlockStatus.
     */
    public String getSeatNo() {
        return seatNo;
    }

    public String getExperience() {
        return experience;
    }

    public void setJoiningDate(String joiningDate) {
        this.joiningDate = joiningDate;
    }

    public void setMaritalStatus(String maritalStatus) {
        this.maritalStatus = maritalStatus;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setTotalFee(String totalFee) {
        this.totalFee = totalFee;
    }

    public void setPaidFee(String paidFee) {
        this.paidFee = paidFee;
    }

    public void setDueFee(String dueFee) {
        this.dueFee = dueFee;
    }

    /**
     * Keeps the member's "id1" value; nothing reads it back yet.
     */
    public void setPrimaryId(String primaryId) {
        this.primaryId = primaryId;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Stores the list itself, so later changes to it show through getBatches.
     */
    public void setBatches(List<StudentBatch> batches) {
        this.batches = batches;
    }

    public String getJoiningDate() {
        return joiningDate;
    }

    public void setMemberEmail(String memberEmail) {
        this.memberEmail = memberEmail;
    }

    /**
     * Distinct from getAddress: this reads memberAddress, which no setter in this class assigns.
     */
    public String getMemberAddress() {
        return memberAddress;
    }

    public void setCoachingId(String coachingId) {
        this.coachingId = coachingId;
    }

    public String getMaritalStatus() {
        return maritalStatus;
    }

    public void setGymName(String gymName) {
        this.gymName = gymName;
    }

    public String getCity() {
        return city;
    }

    public void setRegistrationNo(String registrationNo) {
        this.registrationNo = registrationNo;
    }

    public String getTotalFee() {
        return totalFee;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getPaidFee() {
        return paidFee;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getDueFee() {
        return dueFee;
    }

    /**
     * Feeds both getAddress and getMemberAddressOrNull, but never getMemberAddress.
     */
    public void setAddress(String address) {
        this.address = address;
    }

    public String getPincode() {
        return pincode;
    }

    public void setIdProof(String idProof) {
        this.idProof = idProof;
    }

    public String getDob() {
        return dob;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getGender() {
        return gender;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getState() {
        return state;
    }

    public void setAadhaar(String aadhaar) {
        this.aadhaar = aadhaar;
    }

    public String getMemberName() {
        return memberName;
    }

    /**
     * Also the value getKName returns.
     */
    public void setFatherName(String fatherName) {
        this.fatherName = fatherName;
    }

    public String getStatus() {
        return status;
    }

    public void setMotherName(String motherName) {
        this.motherName = motherName;
    }

    /**
     * Null until setBatches has been called.
     */
    public List<StudentBatch> getBatches() {
        return batches;
    }

    /**
     * Also the value getBlockStatus returns, so whichever setSeatNo call comes last decides both
     * getters.
     */
    public void setSeatNo(String seatNo) {
        this.seatNo = seatNo;
    }

    public String getReligion() {
        return religion;
    }

    public void setExperience(String experience) {
        this.experience = experience;
    }

    public String getOccupation() {
        return occupation;
    }

    public String getMemberEmail() {
        return memberEmail;
    }

    public String getCoachingId() {
        return coachingId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getFeesStatus() {
        return feesStatus;
    }

    public String getEmergencyContact() {
        return emergencyContact;
    }

    public String getGymName() {
        return gymName;
    }

    public String getGuardianName() {
        return guardianName;
    }

    public String getRegistrationNo() {
        return registrationNo;
    }

    public String getRemarks() {
        return remarks;
    }

    /**
     * memberId, subtotal and billDate have no setter either, so these return null.
     */
    public String getMemberId() {
        return memberId;
    }

    public String getSubtotal() {
        return subtotal;
    }

    public String getBillDate() {
        return billDate;
    }

    /**
     * The block state shown by MemberAdapter is the "trash" value, which the list listeners keep
     * through setSeatNo; null when the reply has no "trash".
     */
    public String getBlockStatus() {
        return seatNo;
    }

    /**
     * The VIP mark, which the list listeners keep through setAddress ("vip"); an empty string for
     * a member who is not VIP.
     */
    public String getMemberAddressOrNull() {
        return address;
    }

    /**
     * The member's batch name ("program_name"), which the list listeners keep through
     * setFatherName.
     */
    public String getKName() {
        return fatherName;
    }
}
