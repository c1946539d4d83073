/*
 * Answers the single-button error dialog by doing nothing on confirm; the constructor keeps no
 * reference to the video.
 */
package com.talbeza.android.sh_onepiece.coin;

import com.talbeza.android.sh_onepiece.common.MGDialogManager;

public class ErrorDialogListener implements MGDialogManager.SingleBtnAlertDlgListener {
    public ErrorDialogListener(CoinAdstirVideo video) {
    }

    @Override
    public void onConfirm() {

    }
}
