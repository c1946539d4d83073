/*
 * Dialog key listener that consumes each key MGDialogManager reports as blocked and passes all
 * other keys on. The EndFunction argument is ignored.
 */
package com.talbeza.android.sh_onepiece.viewer.common;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.talbeza.android.sh_onepiece.common.MGDialogManager;

public class EndFunctionKeyListener implements DialogInterface.OnKeyListener {
    public EndFunctionKeyListener(EndFunction endFunction) {
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
        return MGDialogManager.isKeyBlocked(i);
    }
}
