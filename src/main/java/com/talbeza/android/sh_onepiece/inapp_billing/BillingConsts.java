package com.talbeza.android.sh_onepiece.inapp_billing;

/**
 * Codes of the in-app billing results the app's observers receive.
 */
public class BillingConsts {

    /** A purchase (subscription) asked for by the user. */
    public static final int REQUEST_PURCHASE = 1;
    /** Restore of the purchases, made once after the first start. */
    public static final int REQUEST_RESTORE_TRANSACTIONS = 6;
    /** Restore of the purchases asked for by the user. */
    public static final int REQUEST_RESTORE_TRANSACTIONS_BY_USER = 12;
    /** A failed request carries its request code plus this offset (107, 113 ...). */
    public static final int REQUEST_FAILED_OFFSET = 101;

    /** Result codes (BillingPurchaseResult.resultCode): those of the Play billing service. */
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_ITEM_ALREADY_OWNED = 7;

    /**
     * State of a purchased item. PurchasedData.purchaseState holds the ordinal, so the order is
     * fixed.
     */
    public enum PurchaseState {
        PURCHASED,
        CANCELED,
        REFUNDED
    }
}
