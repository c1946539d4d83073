/*
 * Clears the activity's alertDialog reference when the dialog is cancelled, so later code finds no
 * dialog held.
 */
package com.talbeza.android.sh_onepiece.viewer.ibunko;

import android.app.AlertDialog;
import android.content.DialogInterface;

public class ReaderActivity$PpvDialogCancelListener implements DialogInterface.OnCancelListener {

    public ReaderActivity$PpvDialogCancelListener( ReaderActivity a ) {
        activity = a;
    }


    public final ReaderActivity activity;


    @Override
    public void onCancel(DialogInterface dialog) {
        activity.alertDialog = null;
    }

}
