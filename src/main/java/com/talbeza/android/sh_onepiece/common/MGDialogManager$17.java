/*
 * Click handler for a twin-button dialog's negative choice: it calls onResult(false) on the
 * listener held in its field.
 */
package com.talbeza.android.sh_onepiece.common;

import android.content.DialogInterface;

public final class MGDialogManager$17 implements DialogInterface.OnClickListener
{
    public MGDialogManager.TwinBtnAlertDlgListenerWithCancel listener;

    @Override
    public void onClick(DialogInterface dialogInterface, int i)
    {
        // The field is read once into a local, and a null listener means the click is ignored.
        MGDialogManager.TwinBtnAlertDlgListenerWithCancel listener = this.listener;
        if(listener != null)
        {
            listener.onResult(false);
        }
    }
}
