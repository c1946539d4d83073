/*
 * Two-button dialog listener whose yes, no and cancel outcomes all lead to one step: if
 * endFunctionUtils exists, it starts preparing the next content.
 */
package com.talbeza.android.sh_onepiece.viewer.ibunko;

import com.talbeza.android.sh_onepiece.common.MGDialogManager;

public class ReaderActivity$SharedReadDialogListener implements MGDialogManager.TwinBtnAlertDlgListenerWithCancel {

    public ReaderActivity$SharedReadDialogListener( ReaderActivity a ) {
        activity = a;
    }


    public final ReaderActivity activity;


    @Override
    public void onResult( boolean yesSelected ) {
        if ( activity.endFunctionUtils == null ) {
            return;
        }
        // yesSelectedに関わらず同じ処理を行う
        activity.endFunctionUtils.startPrepareNextContent();
    }

    @Override
    public void onCancel() {
        // A null endFunctionUtils makes cancel do nothing, just as in onResult.
        if ( activity.endFunctionUtils == null ) {
            return;
        }
        activity.endFunctionUtils.startPrepareNextContent();
    }

}
