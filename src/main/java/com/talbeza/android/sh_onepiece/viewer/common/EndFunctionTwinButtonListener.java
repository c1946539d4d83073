/*
 * Answers a yes/no dialog. No closes the handler. Yes starts the purchase directly for special
 * available items or free owned samples, and otherwise shows the pay-per-view confirmation with
 * the stored option.
 */
package com.talbeza.android.sh_onepiece.viewer.common;

import com.talbeza.android.sh_onepiece.common.MGDialogManager;

public class EndFunctionTwinButtonListener implements MGDialogManager.TwinBtnAlertDlgListener {
    public final EndFunction endFunction;
    public final boolean option;

    public EndFunctionTwinButtonListener(EndFunction endFunction, boolean z) {
        this.endFunction = endFunction;
        this.option = z;
    }

    @Override
    public void onResult(boolean z) {
        if (z) {
            // Either condition is enough; the confirmation appears only when both are false.
            if (this.endFunction.contentsItem.isAvailableAndSpecial() || this.endFunction.isFreeOwnedSample(this.endFunction.contentsItem.getProductId())) {
                EndFunction endFunction = this.endFunction;
                endFunction.startPurchase(endFunction.contentItem, endFunction.streaming);
                return;
            }
            EndFunction.showPpvConfirm(this.endFunction, this.option);
            return;
        }
        this.endFunction.handler.close();
    }
}
