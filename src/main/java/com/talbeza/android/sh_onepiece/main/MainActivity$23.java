/*
 * Dialog listener that ends the session. Confirming releases the application object and the store
 * context, then finishes the activity.
 */
package com.talbeza.android.sh_onepiece.main;

import com.talbeza.android.sh_onepiece.PBApplication;
import com.talbeza.android.sh_onepiece.common.MGDialogManager;

public class MainActivity$23 implements MGDialogManager.SingleBtnAlertDlgListenerWithCancel {

    public final MainActivity activity;

    public MainActivity$23(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        PBApplication pbApplication = (PBApplication) activity.getApplication();
        pbApplication.release();
        MainActivity.getStoreContext(activity).release();
        activity.finish();
    }

    @Override
    public void onCancel() {
        // Cancel takes the same path as confirm, so dismissing the dialog also closes the
        // activity.
        onConfirm();
    }
}
