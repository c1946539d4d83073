package com.talbeza.android.sh_onepiece.preference;

import com.talbeza.android.sh_onepiece.common.MGDialogManager;

public class DebugActivity$6 implements MGDialogManager.SingleBtnAlertDlgListener {
    /**
     * The single button only closes the dialog; no further action follows.
     */
    @Override
    public void onConfirm() {
    }
}
