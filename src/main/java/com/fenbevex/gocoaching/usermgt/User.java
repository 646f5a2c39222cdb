/*
 * Account record with id, name, type, mobile, email and a permission string, read and written
 * through plain accessors. It is Serializable so UserAdapter can pass the whole object to the edit
 * screen as an intent extra.
 */
package com.fenbevex.gocoaching.usermgt;

import java.io.Serializable;

public class User implements Serializable {

    /**
     * permissions is parsed by UserAdapter as eleven '~'-separated modules; any other module count
     * leaves all of that user's checkboxes unchecked.
     */
    private String userId, name, type, mobile, email, permissions;

    public String getUserId() {
        return userId;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }

    public String getPermissions() {
        return permissions;
    }

    public String getType() {
        return type;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }


    public void setName(String name) {
        this.name = name;
    }

    public void setPermissions(String permissions) {
        this.permissions = permissions;
    }

    public void setType(String type) {
        this.type = type;
    }
}
