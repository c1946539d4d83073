package com.talbeza.android.sh_onepiece.inapp_billing;

import java.util.List;

/**
 * One answer of the billing service, sent to the observers of BillingManager.
 */
public class BillingPurchaseResult {

    /**
     * One purchased (or refused) item.
     */
    public static class PurchasedData {
        public final String productId;
        /** The content bought, when the product belongs to one. */
        public final String contentsId;
        /** A {@link BillingConsts.PurchaseState} ordinal; -1 when not known yet. */
        public final int purchaseState;
        public final String promotionId;
        public final String purchaseToken;

        public PurchasedData(String productId, String contentsId, int purchaseState, String promotionId,
                String purchaseToken) {
            this.productId = productId;
            this.contentsId = contentsId;
            this.purchaseState = purchaseState;
            this.promotionId = promotionId;
            this.purchaseToken = purchaseToken;
        }
    }

    /** BillingConsts.REQUEST_*, plus REQUEST_FAILED_OFFSET when the request failed. */
    public final int requestCode;
    /** BillingConsts.RESULT_* (the billing service's response code). */
    public final int resultCode;
    /** Purchased items; empty when none. */
    public final List<PurchasedData> purchasedDataList;

    public BillingPurchaseResult(int requestCode, int resultCode, List<PurchasedData> purchasedDataList) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.purchasedDataList = purchasedDataList;
    }
}
