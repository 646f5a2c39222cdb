/*
 * Holds one calendar day's entries as plain strings: a name, a date, a due reminder and the
 * birthday, anniversary, note, details and festival texts, with no checks on any value.
 */
package com.fenbevex.gocoaching.calendar;

import java.io.Serializable;

public class CalendarEvent implements Serializable {
    private String name, date, dueReminder, birthday, anniversary, note, details, festival;

    /**
     * Leaves every field null. CalendarAdapter calls isEmpty on the date and equals on the five
     * content fields, so all six must be set before the event is bound.
     */
    public CalendarEvent() {
    }

    public String getBirthday() {
        return birthday;
    }

    public String getAnniversary() {
        return anniversary;
    }

    public String getDate() {
        return date;
    }

    public String getDueReminder() {
        return dueReminder;
    }

    public String getNote() {
        return note;
    }

    public String getDetails() {
        return details;
    }

    public String getName() {
        return name;
    }

    public String getFestival() {
        return festival;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setAnniversary(String anniversary) {
        this.anniversary = anniversary;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDueReminder(String dueReminder) {
        this.dueReminder = dueReminder;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFestival(String festival) {
        this.festival = festival;
    }

    /**
     * Assigns all eight fields in parameter order; since every parameter is a String, swapped
     * arguments still compile.
     */
    public CalendarEvent(String name, String date, String dueReminder, String birthday, String anniversary, String note, String details, String festival) {
        this.name = name;
        this.date = date;
        this.dueReminder = dueReminder;
        this.birthday = birthday;
        this.anniversary = anniversary;
        this.note = note;
        this.details = details;
        this.festival = festival;
    }
}
