/*
 * Holds eight values for one entry; they are set through the constructor or setters and read
 * through two sets of getters over the same fields. The first set uses invoice-style names and the
 * second batch-style names, so a value stored with setTitle reads back from both getTitle and
 * getId. There are no setters under the batch names.
 */
package com.fenbevex.gocoaching.invoice;

import com.fenbevex.gocoaching.batchlist.BillItem;

import java.util.List;

public class InvoiceDetail {
    private String title;
    private String code;
    private String date;
    private String time;
    private String location;
    private String description;
    private String status;
    /**
     * The list is stored as given, not copied, so later changes to it show through both getItems
     * and getSubjects.
     */
    private List<BillItem> items;

    public String getLocation() {
        return location;
    }

    public String getTitle() {
        return title;
    }

    public String getCode() {
        return code;
    }

    public String getDate() {
        return date;
    }

    public String getStatus() {
        return status;
    }

    public String getDescription() {
        return description;
    }

    public String getTime() {
        return time;
    }

    public List<BillItem> getItems() {
        return items;
    }

    /*
     * Batch view of the same fields, as AssignNewBatch fills them from batch.php: title is the
     * batch id, code its name, date the course id, time the sub-course id, location the batch fee,
     * description the demo fee, status the demo days and items the subjects.
     */
    public String getId() {
        return title;
    }

    public String getBatchName() {
        return code;
    }

    public String getCourseId() {
        return date;
    }

    public String getSubcourseId() {
        return time;
    }

    public String getBatchFee() {
        return location;
    }

    public String getDemoFees() {
        return description;
    }

    public String getDemoDays() {
        return status;
    }

    public List<BillItem> getSubjects() {
        return items;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setItems(List<BillItem> items) {
        this.items = items;
    }

    /**
     * The argument order follows the field order, so batch callers pass the batch id first and the
     * subject list last.
     */
    public InvoiceDetail(String title, String code, String date, String time, String location, String description, String status, List<BillItem> items) {
        this.title = title;
        this.code = code;
        this.date = date;
        this.time = time;
        this.location = location;
        this.description = description;
        this.status = status;
        this.items = items;
    }

    /**
     * Leaves every field null until a setter fills it; getItems and getSubjects then return null,
     * not an empty list.
     */
    public InvoiceDetail() {
    }
}
