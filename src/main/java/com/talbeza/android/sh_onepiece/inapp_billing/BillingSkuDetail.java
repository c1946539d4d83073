package com.talbeza.android.sh_onepiece.inapp_billing;

import com.android.billingclient.api.SkuDetails;

/**
 * A coin product as the billing service sells it.
 */
public class BillingSkuDetail {
    public final SkuDetails skuDetails;

    public BillingSkuDetail(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    public String getProductId() {
        return skuDetails.getSku();
    }

    public String getTitle() {
        return skuDetails.getTitle();
    }

    /** The text of the product, which names the coins it gives (e.g. "120 coins"). */
    public String getDescription() {
        return skuDetails.getDescription();
    }

    /** The price as the billing service formats it, e.g. "¥120". */
    public String getPrice() {
        return skuDetails.getPrice();
    }
}
