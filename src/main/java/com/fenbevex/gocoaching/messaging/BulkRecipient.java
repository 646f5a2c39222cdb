/*
 * Holds a bulk-message recipient's name, number, ID and due amount, all as strings. The adapter
 * keys tick state on the ID and shows the due amount as text.
 */
package com.fenbevex.gocoaching.messaging;

public class BulkRecipient {
    private String name;
    private String number;
    private String id;
    private String dueAmount;

    public String getDueAmount() {
        return dueAmount;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public void setDueAmount(String dueAmount) {
        this.dueAmount = dueAmount;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

}
