/*
 * Carries the coin count before the purchase and the posted rights into a new coin-info request.
 * The callback compares the new balance and restarts the purchase.
 */
package com.talbeza.android.sh_onepiece.viewer.common;

import com.talbeza.android.sh_onepiece.common.PpvRights;

public class EndFunctionShowCoinRunnable implements Runnable {
    public final EndFunctionPostPpvListener postPpvListener;
    /**
     * Read from the coin cache when the purchase reply arrived.
     */
    public final int coinCountBefore;
    public final PpvRights ppvRights;

    public EndFunctionShowCoinRunnable(EndFunctionPostPpvListener endFunctionPostPpvListener, int i, PpvRights ppvRights) {
        this.postPpvListener = endFunctionPostPpvListener;
        this.coinCountBefore = i;
        this.ppvRights = ppvRights;
    }

    @Override
    public void run() {
        this.postPpvListener.endFunction.coinManager.requestCoinInfo(new EndFunctionCoinInfoCallback(this));
    }
}
