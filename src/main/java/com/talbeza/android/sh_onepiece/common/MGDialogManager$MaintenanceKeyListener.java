/*
 * Key filter for the maintenance dialog: a back key with an Activity context finishes the task's
 * activities and notifies the queued maintenance listeners, then isKeyBlocked decides whether the
 * event is consumed.
 */
package com.talbeza.android.sh_onepiece.common;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

public final class MGDialogManager$MaintenanceKeyListener implements DialogInterface.OnKeyListener
{
    public Context context;

    @Override
    public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent)
    {
        MGDialogManager.handleBackKey(this.context, i);
        return MGDialogManager.isKeyBlocked(i);
    }
}
