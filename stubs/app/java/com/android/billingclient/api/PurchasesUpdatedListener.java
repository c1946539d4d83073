/*
 * Stand-in for Google Play Billing Library (com.android.billingclient:billing), which cannot be
 * had here. It keeps the library's names for the parts the app uses. Product details come from
 * the store server's coin product list (MGConnectionManager.getCoinProducts); every purchase is
 * answered as not paid (USER_CANCELED), except the next one after a test has called
 * BillingClient.setNextPurchasePaidForTest, and even that purchase is credited only after the
 * app's server-side verification.
 */
package com.android.billingclient.api;

import java.util.List;

/** Outcome of a purchase flow. */
public interface PurchasesUpdatedListener {
    /** @param purchases null unless the response code is OK */
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
