/*
 * Holds one sent message's date, text, mobile number, count and background type, all as strings,
 * and can be serialized. SmsListAdapter calls equals on count, and on bgType for MMS lists, so
 * those fields must be non-null before a row is bound.
 */
package com.fenbevex.gocoaching.messaging;

import java.io.Serializable;

public class SmsRecord implements Serializable {
    private String date;
    private String message;
    private String mobile;
    private String count;
    /**
     * SmsListAdapter matches this against names such as "birthday" or "holiday" to pick an image.
     */
    private String bgType;

    public void setPlaceholder(String placeholder) {
    }

    public String getDate() {
        return date;
    }

    public String getMessage() {
        return message;
    }

    public String getMobile() {
        return mobile;
    }

    public String getCount() {
        return count;
    }

    public String getBgType() {
        return bgType;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setBgType(String bgType) {
        this.bgType = bgType;
    }
}
