/*
 * Single-button dialog listener whose confirm does nothing; the EndFunction argument is unused.
 */
package com.talbeza.android.sh_onepiece.viewer.common;

import com.talbeza.android.sh_onepiece.common.MGDialogManager;

public class EndFunctionNoOpConfirmListener implements MGDialogManager.SingleBtnAlertDlgListener {
    public EndFunctionNoOpConfirmListener(EndFunction endFunction) {
    }

    @Override
    public void onConfirm() {
    }
}
