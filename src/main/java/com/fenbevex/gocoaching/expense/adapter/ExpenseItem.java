package com.fenbevex.gocoaching.expense.adapter;

import java.io.Serializable;
import java.util.List;

/**
 * Serves two shapes. List entries use id, date, amount and description; DynamicExpenseAdapter rows
 * use product and price. Serializable so the item can be put into an Intent extra.
 */
public class ExpenseItem implements Serializable {
    private String id;
    private String date;
    private String amount;
    private String description;

    private String product;
    private String price;
    private List<ExpenseItem> subItems;
    private String itemId;

    public ExpenseItem() {
    }

    public String getDate() {
        return date;
    }

    public String getAmount() {
        return amount;
    }

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }

    public String getProduct() {
        return product;
    }

    public List<ExpenseItem> getSubItems() {
        return subItems;
    }
    public void setDate(String date) {
        this.date = date;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public void setSubItems(List<ExpenseItem> subItems) {
        this.subItems = subItems;
    }

    /**
     * Row constructor: id, date, amount, description and subItems stay null.
     */
    public ExpenseItem(String product, String price) {
        this.product = product;
        this.price = price;
    }

    // The value is not stored.
    public void setValue(String value) {
    }

    /*
     * The names view_expense.php's fields are set and read under (ManageExpenses). They share the
     * fields that ExpenseAdapter, AddExpenses and ExcelExporter use: title is the description,
     * f_amount the amount and items the sub items. An item's own id is kept on its own.
     */
    public String getTitle() {
        return description;
    }

    public void setTitle(String title) {
        this.description = title;
    }

    public String getFinalAmount() {
        return amount;
    }

    public void setFinalAmount(String finalAmount) {
        this.amount = finalAmount;
    }

    public List<ExpenseItem> getItems() {
        return subItems;
    }

    public void setItems(List<ExpenseItem> items) {
        this.subItems = items;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }
}
