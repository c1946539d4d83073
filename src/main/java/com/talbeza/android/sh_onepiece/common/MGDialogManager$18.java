/*
 * Cancel handler that forwards a dialog's cancellation to the listener's onCancel, so it is kept
 * apart from either button result.
 */
package com.talbeza.android.sh_onepiece.common;

import android.content.DialogInterface;

public final class MGDialogManager$18 implements DialogInterface.OnCancelListener
{
    public MGDialogManager.TwinBtnAlertDlgListenerWithCancel listener;

    @Override
    public void onCancel(DialogInterface dialogInterface)
    {
        // A null listener means the cancellation is ignored.
        MGDialogManager.TwinBtnAlertDlgListenerWithCancel listener = this.listener;
        if(listener != null)
        {
            listener.onCancel();
        }
    }
}
