/*
 * Serializable holder for one sub-permission row: the label can be read and written, while the
 * sub-head id can only be set, since no getter exists.
 */
package com.fenbevex.gocoaching.permissions;

import java.io.Serializable;

public class SubItem implements Serializable {

    private String label;
    private String subHeadId;
    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setSubHeadId(String subHeadId) {
        this.subHeadId = subHeadId;
    }

    // Accepts a value without storing it.
    public void setValue(String s) {

    }
}
