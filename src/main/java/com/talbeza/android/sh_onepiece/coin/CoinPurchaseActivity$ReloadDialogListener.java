/*
 * Handles the reload dialog: confirming rebuilds the screen through initView, while declining or
 * cancelling finishes the activity; the activity field must be set beforehand.
 */
package com.talbeza.android.sh_onepiece.coin;

import com.talbeza.android.sh_onepiece.common.MGDialogManager;

public class CoinPurchaseActivity$ReloadDialogListener implements MGDialogManager.TwinBtnAlertDlgListenerWithCancel {

    public CoinPurchaseActivity activity;

    @Override
    public void onResult(boolean result) {
        if (result) {
            CoinPurchaseActivity.initViewFrom(activity);
        } else {
            activity.finish();
        }
    }

    @Override
    public void onCancel() {
        onResult(false);
    }
}
