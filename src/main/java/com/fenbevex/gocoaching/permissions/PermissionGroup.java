/*
 * Holds one permission group: the name that PermissionAdapter formats as a row label and matches
 * against module names, and the sub items it passes to each nested adapter.
 */
package com.fenbevex.gocoaching.permissions;

import java.io.Serializable;
import java.util.List;

public class PermissionGroup implements Serializable {
    private String name;
    private List<SubItem> subPermissions;
    /**
     * Written by setHeadId but never read within this class.
     */
    private String headId;

    // Getters and Setters
    public List<SubItem> getSubPermissions() { return subPermissions; }
    public String getName() { return name; }

    public void setSubPermissions(List<SubItem> subPermissions) {
        this.subPermissions = subPermissions;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setHeadId(String headId) {
        this.headId = headId;
    }

    // The value is not stored.
    public void setDisplayName(String displayName) {}
}
