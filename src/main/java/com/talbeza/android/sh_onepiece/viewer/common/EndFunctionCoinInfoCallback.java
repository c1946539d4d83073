/*
 * Receives fresh coin information after a pay-per-view purchase and compares it with the count
 * captured before the purchase. It records whether ads should be hidden, saves cancelled rights
 * for ordered items, and then restarts the purchase flow for the EndFunction's content item.
 */
package com.talbeza.android.sh_onepiece.viewer.common;

import com.talbeza.android.sh_onepiece.common.CoinInfo;
import com.talbeza.android.sh_onepiece.common.CoinManager;

public class EndFunctionCoinInfoCallback implements CoinManager.GetCoinInfoListener {
    public final EndFunctionShowCoinRunnable runnable;

    public EndFunctionCoinInfoCallback(EndFunctionShowCoinRunnable endFunctionShowCoinRunnable) {
        this.runnable = endFunctionShowCoinRunnable;
    }

    @Override
    public void onGetCoinInfo(CoinManager.CoinManagerResponse coinManagerResponse, CoinInfo coinInfo) {
        EndFunction endFunction = this.runnable.postPpvListener.endFunction;
        // Any stored coin snapshot goes to the ad handler together with the new info. The snapshot
        // is then cleared so the same snapshot is passed at most once.
        CoinInfo coinInfo2 = endFunction.lastCoinInfo;
        if (coinInfo2 != null) {
            MGFiveAds.handleCoinChange(endFunction.viewer, endFunction.contentItem, coinInfo2, coinInfo);
        }
        endFunction.lastCoinInfo = null;
        // Advertisements are hidden only when coins were spent on this purchase
        if (coinInfo == null || this.runnable.coinCountBefore <= coinInfo.getCoinCount()) {
            endFunction.viewer.putBoolean("hide_advertisement", false);
        } else {
            // For example, 100 coins before and 80 after sets the flag to true, while 100 before
            // and 100 after sets it to false.
            endFunction.viewer.putBoolean("hide_advertisement", true);
        }
        // Only a positive order code saves the rights as cancelled. Integer.valueOf throws if the
        // order code is not numeric.
        if (Integer.valueOf(endFunction.contentsItem.getOrderCode()).intValue() > 0) {
            ViewerUtil.saveCanceledPpv(endFunction.viewer, this.runnable.ppvRights.getContentId(), this.runnable.ppvRights.getId());
        }
        endFunction.viewer.setContentsItem(endFunction.contentItem);
        endFunction.startPurchase(endFunction.contentItem, endFunction.streaming);
    }
}
