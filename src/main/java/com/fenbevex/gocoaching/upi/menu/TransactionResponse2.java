package com.fenbevex.gocoaching.upi.menu;

/**
 * The outcome of one payment attempt, handed to PaymentCallback.onPaymentResponse. Its only user,
 * PaymentCallback, reads nothing from it, so it carries no fields yet.
 */
public class TransactionResponse2 {
}
