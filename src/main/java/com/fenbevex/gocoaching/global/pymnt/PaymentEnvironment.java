package com.fenbevex.gocoaching.global.pymnt;

/** The payment gateway environment the app runs against. */
public enum PaymentEnvironment {
    PRODUCTION
}
