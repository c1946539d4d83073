/*
 * Stand-in for Google Play Billing Library (com.android.billingclient:billing), which cannot be
 * had here. It keeps the library's names for the parts the app uses. Product details come from
 * the store server's coin product list (MGConnectionManager.getCoinProducts); every purchase is
 * answered as not paid (USER_CANCELED), except the next one after a test has called
 * BillingClient.setNextPurchasePaidForTest, and even that purchase is credited only after the
 * app's server-side verification.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/** Products asked for by querySkuDetailsAsync. */
public class SkuDetailsParams {
    private List<String> skusList;
    private String skuType;

    public List<String> getSkusList() {
        return skusList;
    }

    public String getSkuType() {
        return skuType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final SkuDetailsParams params = new SkuDetailsParams();

        public Builder setSkusList(List<String> skusList) {
            params.skusList = new ArrayList<String>(skusList);
            return this;
        }

        public Builder setType(String type) {
            params.skuType = type;
            return this;
        }

        public SkuDetailsParams build() {
            return params;
        }
    }
}
