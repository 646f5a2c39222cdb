/*
 * Serializable holder for one header card: the name shown on the radio button, the detail text
 * beside it, and the id that MemberHeaderAdapter reports when the card is selected.
 */
package com.fenbevex.gocoaching.memberheader;

import java.io.Serializable;

public class MemberHeaderItem implements Serializable {
    private String name;
    private String id;
    private String detail;

    public String getId(){
        return id;
    }
    public String getDetail(){
        return detail;
    }

    public String getName(){
        return name;
    }

    public MemberHeaderItem() {
    }

    public MemberHeaderItem(String logoUrl, String name, String detail, String id) {
        this.name = name;
        this.detail = detail;
        this.id = id;
    }
}
