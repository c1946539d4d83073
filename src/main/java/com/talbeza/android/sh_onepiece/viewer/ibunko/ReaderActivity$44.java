/*
 * Dialog listener that calls ReaderActivity.openUri with the stored Uri only on a yes answer.
 * Cancelling the dialog is routed to onResult(false), so a cancel does nothing, the same as a no.
 */
package com.talbeza.android.sh_onepiece.viewer.ibunko;

import android.net.Uri;

import com.talbeza.android.sh_onepiece.common.MGDialogManager;

public class ReaderActivity$44 implements MGDialogManager.TwinBtnAlertDlgListenerWithCancel {

    public ReaderActivity$44( ReaderActivity a, Uri u ) {
        activity = a;
        uri = u;
    }


    public final ReaderActivity activity;
    public final Uri uri;


    @Override
    public void onResult( boolean yesSelected ) {
        if( yesSelected ) {
            ReaderActivity.openUri( activity, uri );
        }
    }

    @Override
    public void onCancel() {
        onResult( false );
    }

}
