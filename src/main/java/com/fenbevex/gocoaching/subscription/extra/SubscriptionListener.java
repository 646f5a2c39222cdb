/*
 * Callback that receives a chosen subscription plan's details as separate strings.
 */
package com.fenbevex.gocoaching.subscription.extra;

public interface SubscriptionListener {
    void onSubscriptionSelected(String id, String price, String planPrice, String duration, String tax, String currency, String planName);
}
