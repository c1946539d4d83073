/*
 * Single-button alert listener whose only action is to finish the activity when the user confirms.
 */
package com.talbeza.android.sh_onepiece.main;

import com.talbeza.android.sh_onepiece.common.MGDialogManager;

public class MainActivity$41 implements MGDialogManager.SingleBtnAlertDlgListener {

    public final MainActivity activity;

    public MainActivity$41(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        activity.finish();
    }
}
