/*
 * Stand-in for Google Play Billing Library (com.android.billingclient:billing), which cannot be
 * had here. It keeps the library's names for the parts the app uses. Product details come from
 * the store server's coin product list (MGConnectionManager.getCoinProducts); every purchase is
 * answered as not paid (USER_CANCELED), except the next one after a test has called
 * BillingClient.setNextPurchasePaidForTest, and even that purchase is credited only after the
 * app's server-side verification.
 */
package com.android.billingclient.api;

/** Response code and debug message of a billing call. */
public final class BillingResult {
    private final int responseCode;
    private final String debugMessage;

    private BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private int responseCode;
        private String debugMessage = "";

        public Builder setResponseCode(int responseCode) {
            this.responseCode = responseCode;
            return this;
        }

        public Builder setDebugMessage(String debugMessage) {
            this.debugMessage = debugMessage;
            return this;
        }

        public BillingResult build() {
            return new BillingResult(responseCode, debugMessage);
        }
    }
}
