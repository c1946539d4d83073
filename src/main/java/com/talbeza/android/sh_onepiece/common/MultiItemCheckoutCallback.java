/*
 * Receives the result of a coin checkout that was sent as a comma-joined list of several volumes.
 * It converts the response's string result code to an int with MGConnectionManager.getErrorCode
 * and passes it to PurchaseNotifyListener.postResult, then makes the purchase observer available
 * again.
 */
package com.talbeza.android.sh_onepiece.common;

import java.util.List;

/**
 * まとめ買いのコインチェックアウトの結果を受け取るコールバックです。
 */
public class MultiItemCheckoutCallback implements MGPurchaseContentsManager.ConnectCoinCheckoutsListener {
    public final PurchaseNotifyListener parent;
    /**
     * The id the purchase started from, not the joined id list sent to checkout; the result
     * runnable uses it to find the item and its buy info.
     */
    public final String contentId;

    public MultiItemCheckoutCallback(PurchaseNotifyListener parent, String contentId) {
        this.parent = parent;
        this.contentId = contentId;
    }

    @Override
    public void onCheckoutCompleted(MGConnectionManager.MGResponse response, List<MGLightContentsListItem> contentList) {
        int resultCode = MGConnectionManager.getErrorCode(response.resultCode);
        // postResult only queues the work, so the observer below is re-enabled before the result
        // is actually handled.
        PurchaseNotifyListener.postResult(parent, resultCode, contentId, contentList);
        if (MGPurchaseContentsManager.getPurchaseObserver(parent.manager) != null) {
            MGPurchaseContentsManager.getPurchaseObserver(parent.manager).setAvailable(true);
        }
    }
}
