package com.fenbevex.gocoaching.templates.adapter;

import java.io.Serializable;

/**
 * One SMS or WhatsApp template as view_smstemplate.php returns it. Serializable so it can travel
 * to AddSMSTemp under "smsTempData". The type is the template's header.
 */
public class SmsTemplate implements Serializable {
    private String id, type, content;

    public SmsTemplate() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
