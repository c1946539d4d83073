/*
 * Dialog key filter: returning isKeyBlocked's answer consumes every key except back, enter and the
 * D-pad keys.
 */
package com.talbeza.android.sh_onepiece.common;

import android.content.DialogInterface;
import android.view.KeyEvent;

public final class MGDialogManager$30 implements DialogInterface.OnKeyListener
{
    @Override
    public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent)
    {
        return MGDialogManager.isKeyBlocked(i);
    }
}
