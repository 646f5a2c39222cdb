/*
 * Callback that receives the position of a row the user confirmed deleting.
 */
package com.fenbevex.gocoaching.expense.adapter;

public interface ItemDeleteListener {
    void onItemDelete(int position);
}
