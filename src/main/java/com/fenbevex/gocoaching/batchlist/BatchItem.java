/*
 * Serializable holder for one batch or one of its subjects. It is passed between screens as the
 * "batchdata" Intent extra, which requires Serializable. A batch keeps its subjects as a nested
 * list of BatchItem, and each subject uses only id, product, amount and duration. The fields are
 * plain strings with no parsing or checks, so a getter returns whatever was last set, or null if
 * nothing was.
 */
package com.fenbevex.gocoaching.batchlist;

import java.io.Serializable;
import java.util.List;

public class BatchItem implements Serializable {
    private String id, amount, product, duration, capacity, planId, planName, courseName, subCourseName, startDate, endDate, schedule, location, teacher, room, notes, fee;
    /**
     * Null until setSubjects is called. BatchAdapter iterates it for "batch" rows, so those need
     * it set. The list instance must itself be serializable for the object to go into an Intent.
     */
    private List<BatchItem> subjects;

    /**
     * Used by code that fills an item through its setters rather than the four-argument
     * constructor.
     */
    public BatchItem() {
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public void setCapacity(String capacity) {
        this.capacity = capacity;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public List<BatchItem> getSubjects() {
        return subjects;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getFee() {
        return fee;
    }

    public String getSubCourseName() {
        return subCourseName;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getSchedule() {
        return schedule;
    }

    public String getLocation() {
        return location;
    }

    public String getTeacher() {
        return teacher;
    }

    public String getRoom() {
        return room;
    }

    public String getCapacity() {
        return capacity;
    }

    public String getPlanId() {
        return planId;
    }

    public String getNotes() {
        return notes;
    }

    public String getPlanName() {
        return planName;
    }

    public String getAmount() {
        return amount;
    }

    public String getId() {
        return id;
    }

    public String getProduct() {
        return product;
    }

    public String getDuration() {
        return duration;
    }

    public void setSubjects(List<BatchItem> subjects) {
        this.subjects = subjects;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public void setSubCourseName(String subCourseName) {
        this.subCourseName = subCourseName;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setSchedule(String schedule) {
        this.schedule = schedule;
    }

    /**
     * Builds a subject row with arguments in the order id, product, amount, duration.
     * SubjectEditAdapter passes the duration text in the amount slot and the fee text in the
     * duration slot, matching the setters below.
     */
    public BatchItem(String id, String product, String amount, String duration) {
        this.id = id;
        this.product = product;
        this.amount = amount;
        this.duration = duration;
    }

    /*
     * Setters named after the keys of batch.php (view). They fill the fields that BatchAdapter
     * and AddBatch read for the same value: the student limit is carried in endDate, the course
     * id in location, the sub-course id in notes, the demo days, fee and refund in teacher, room
     * and capacity. A subject row keeps its id, name, duration and fee in id, product, amount and
     * duration.
     */
    public void setBatchName(String batchName) {
        this.planName = batchName;
    }

    public void setCourse(String course) {
        this.courseName = course;
    }

    public void setSubcourse(String subcourse) {
        this.subCourseName = subcourse;
    }

    public void setCourseId(String courseId) {
        this.location = courseId;
    }

    public void setSubcourseId(String subcourseId) {
        this.notes = subcourseId;
    }

    public void setStuNumber(String stuNumber) {
        this.endDate = stuNumber;
    }

    public void setBatchFee(String batchFee) {
        this.fee = batchFee;
    }

    public void setBatchTiming(String batchTiming) {
        this.schedule = batchTiming;
    }

    public void setDemoDays(String demoDays) {
        this.teacher = demoDays;
    }

    public void setDemoFees(String demoFees) {
        this.room = demoFees;
    }

    public void setDemoRefund(String demoRefund) {
        this.capacity = demoRefund;
    }

    public void setSubjectId(String subjectId) {
        this.id = subjectId;
    }

    public void setSubjectName(String subjectName) {
        this.product = subjectName;
    }

    public void setSubjectDuration(String subjectDuration) {
        this.amount = subjectDuration;
    }

    public void setSubjectFee(String subjectFee) {
        this.duration = subjectFee;
    }
}
