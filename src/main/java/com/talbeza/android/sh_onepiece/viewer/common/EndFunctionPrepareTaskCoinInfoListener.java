/*
 * Checks the coin balance before a purchase continues. A missing response or a non-OK result
 * becomes result code -1, and any other error code is shown as is. If the user holds medals for
 * the work keyed by the item's fourth extra text, a message replaces the purchase, and confirming
 * it closes the handler. Otherwise the prepare task proceeds with the coin info.
 */
package com.talbeza.android.sh_onepiece.viewer.common;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.common.CoinInfo;
import com.talbeza.android.sh_onepiece.common.CoinManager;
import com.talbeza.android.sh_onepiece.common.MGDialogManager;

public class EndFunctionPrepareTaskCoinInfoListener implements CoinManager.GetCoinInfoListener {
    public final EndFunction.EndFunctionPrepareTask task;
    public final boolean option;

    public EndFunctionPrepareTaskCoinInfoListener(EndFunction.EndFunctionPrepareTask endFunctionPrepareTask, boolean z) {
        this.task = endFunctionPrepareTask;
        this.option = z;
    }

    @Override
    public void onGetCoinInfo(CoinManager.CoinManagerResponse coinManagerResponse, CoinInfo coinInfo) {
        // Nothing runs once the activity is no longer alive, so no dialog is opened for a finished
        // activity.
        if (this.task.endFunction.isActivityAlive()) {
            if (coinManagerResponse == null) {
                this.task.endFunction.showPurchaseResult(-1, this.option);
                return;
            }
            int errorCode = coinManagerResponse.getErrorCode();
            if (errorCode != 0) {
                this.task.endFunction.showPurchaseResult(errorCode, this.option);
                return;
            }
            CoinManager.CoinManagerResult result = coinManagerResponse.getResult();
            // An OK result still counts as a failure when the coin info is null, because the medal
            // lookup below reads it.
            if (result != CoinManager.CoinManagerResult.RESULT_OK || coinInfo == null) {
                this.task.endFunction.showPurchaseResult(-1, this.option);
                return;
            }
            CoinInfo.WorkMedalInfo workMedalInfo = coinInfo.getWorkMedalInfo(this.task.endFunction.contentsItem.getExtraText4());
            if (workMedalInfo == null) {
                EndFunction.EndFunctionPrepareTask.proceedPurchase(this.task, coinInfo, this.option);
            } else if (workMedalInfo.getMedalCount() == 0) {
                EndFunction.EndFunctionPrepareTask.proceedPurchase(this.task, coinInfo, this.option);
            } else {
                // Medals for this work allow the rental without spending coins
                if (this.task.endFunction.progressDialog.isShowing()) {
                    this.task.endFunction.progressDialog.dismiss();
                }
                String message = this.task.endFunction.context.getString(R.string.can_rental_without_coin);
                String okLabel = this.task.endFunction.context.getString(R.string.MGV_DLG_LABEL_OK);
                MGDialogManager.showMessageDialog(this.task.endFunction.context, message, okLabel, new MGDialogManager.SingleBtnAlertDlgListener() {
                    @Override
                    public void onConfirm() {
                        EndFunctionPrepareTaskCoinInfoListener.this.task.endFunction.handler.close();
                    }
                });
            }
        }
    }
}
