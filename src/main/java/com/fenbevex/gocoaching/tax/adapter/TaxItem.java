package com.fenbevex.gocoaching.tax.adapter;

import java.io.Serializable;

/**
 * Serializable, which lets TaxListAdapter pass it as an intent extra. The percentage stays as
 * text.
 */
public class TaxItem implements Serializable {
    private String id;
    private String name;
    private String percentage;

    // Getters and setters
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPercentage() {
        return percentage;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The "tax" field of view_tax.php is the tax's name, which TaxListAdapter shows through
     * getName.
     */
    public void setTax(String tax) {
        this.name = tax;
    }

    public void setPercentage(String percentage) {
        this.percentage = percentage;
    }
}
