package com.talbeza.android.sh_onepiece.store;

/**
 * A subscription sold in the store: its store product id and the billing SKU it is bought with.
 */
public class StoreSubscriptionItem {
    public final String productId;
    public final String sku;

    public StoreSubscriptionItem(String productId, String sku) {
        this.productId = productId;
        this.sku = sku;
    }

    public String getProductId() {
        return productId;
    }

    public String getSku() {
        return sku;
    }
}
