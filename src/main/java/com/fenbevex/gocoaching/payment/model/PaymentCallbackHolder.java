/*
 * Holds a single process-wide PaymentCallback in a lazily created singleton, so one screen can
 * register a listener that another later checks with hasCallback and fetches.
 */
package com.fenbevex.gocoaching.payment.model;

public final class PaymentCallbackHolder {

    private static PaymentCallbackHolder instance;

    private PaymentCallback callback;

    public static PaymentCallbackHolder getInstance() {
        if (instance == null) {
            instance = new PaymentCallbackHolder();
        }

        return instance;
    }

    public PaymentCallback getCallback() {
        return callback;
    }

    public boolean hasCallback() {
        return callback != null;
    }

    public void setCallback(PaymentCallback callback) {
        this.callback = callback;
    }
}
