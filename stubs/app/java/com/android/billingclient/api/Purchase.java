/*
 * Stand-in for Google Play Billing Library (com.android.billingclient:billing), which cannot be
 * had here. It keeps the library's names for the parts the app uses. Product details come from
 * the store server's coin product list (MGConnectionManager.getCoinProducts); every purchase is
 * answered as not paid (USER_CANCELED), except the next one after a test has called
 * BillingClient.setNextPurchasePaidForTest, and even that purchase is credited only after the
 * app's server-side verification.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * A purchase: the signed purchase data (JSON: orderId, packageName, productId, purchaseTime,
 * purchaseState, purchaseToken) and its signature.
 */
public class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.json = new JSONObject(jsonPurchaseInfo);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    /** Owned purchases of a type, as queryPurchases gives them. */
    public static class PurchasesResult {
        private final BillingResult billingResult;
        private final List<Purchase> purchasesList;

        public PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
            this.billingResult = billingResult;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return billingResult.getResponseCode();
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
