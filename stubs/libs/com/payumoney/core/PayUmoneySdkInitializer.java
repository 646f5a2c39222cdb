// Stand-in for the PayUmoney SDK's com.payumoney.core.PayUmoneySdkInitializer (the SDK is not served
// by any registry; payment services are not rebuilt). It only holds the payment parameters that
// PaymentOption sets; nothing here talks to a payment gateway.
package com.payumoney.core;

public class PayUmoneySdkInitializer {

    public static class PaymentParam {
        private final String amount;
        private final String txnId;
        private final String phone;
        private final String email;

        private PaymentParam(Builder builder) {
            amount = builder.amount;
            txnId = builder.txnId;
            phone = builder.phone;
            email = builder.email;
        }

        public String getAmount() {
            return amount;
        }

        public String getTxnId() {
            return txnId;
        }

        public String getPhone() {
            return phone;
        }

        public String getEmail() {
            return email;
        }

        public static class Builder {
            private String amount = "";
            private String txnId = "";
            private String phone = "";
            private String productName = "";
            private String firstName = "";
            private String email = "";

            public Builder setAmount(String amount) {
                this.amount = amount;
                return this;
            }

            public Builder setTxnId(String txnId) {
                this.txnId = txnId;
                return this;
            }

            public Builder setPhone(String phone) {
                this.phone = phone;
                return this;
            }

            public Builder setProductName(String productName) {
                this.productName = productName;
                return this;
            }

            public Builder setFirstName(String firstName) {
                this.firstName = firstName;
                return this;
            }

            public Builder setEmail(String email) {
                this.email = email;
                return this;
            }

            /**
             * build keeps only the amount, transaction id, phone and email, so the product name
             * and first name set above never leave this builder, unlike the PayUmoney SDK, whose
             * payment parameters carry both on to the gateway.
             */
            public PaymentParam build() {
                return new PaymentParam(this);
            }
        }
    }
}
