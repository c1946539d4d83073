/*
 * Stand-in for Google Play Billing Library (com.android.billingclient:billing), which cannot be
 * had here. It keeps the library's names for the parts the app uses. Product details come from
 * the store server's coin product list (MGConnectionManager.getCoinProducts); every purchase is
 * answered as not paid (USER_CANCELED), except the next one after a test has called
 * BillingClient.setNextPurchasePaidForTest, and even that purchase is credited only after the
 * app's server-side verification.
 */
package com.android.billingclient.api;

/** The purchase consumeAsync consumes. */
public final class ConsumeParams {
    private String purchaseToken;

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final ConsumeParams params = new ConsumeParams();

        public Builder setPurchaseToken(String purchaseToken) {
            params.purchaseToken = purchaseToken;
            return this;
        }

        public ConsumeParams build() {
            return params;
        }
    }
}
