/*
 * Callback that a payment flow invokes with a transaction response, or to report an error, a
 * cancellation or a reset.
 */
package com.fenbevex.gocoaching.payment.model;

import com.fenbevex.gocoaching.upi.menu.TransactionResponse2;

public interface PaymentCallback {
    void onPaymentResponse(TransactionResponse2 response);
    void onPaymentError();
    void onPaymentCancelled();
    void onPaymentReset();
    void onPaymentError2();
}
