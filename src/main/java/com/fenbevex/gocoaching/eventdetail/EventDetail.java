/*
 * Read-only row data for the event detail list: a member name, a number and a type string.
 */
package com.fenbevex.gocoaching.eventdetail;

import java.io.Serializable;

public class EventDetail implements Serializable {

    /**
     * EventDetailAdapter searches type for keys such as "festival" or "w_birthday" and may show
     * its text after the last ':'.
     */
    private String name, number, type;

    public EventDetail() {

    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public EventDetail(String name1, String name, String number, String autoId, String type) {
        this.name = name;
        this.number = number;
        this.type = type;
    }

}
