/*
 * Single-method callback that PaymentHistoryAdapter calls after a delete request finishes.
 */
package com.fenbevex.gocoaching.callback;

public interface DataChangeListener {
    void onDataChanged();
}
