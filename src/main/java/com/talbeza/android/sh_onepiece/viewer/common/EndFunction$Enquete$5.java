/*
 * Key listener for the enquete dialog that returns isKeyBlocked for the key code. Under Android's
 * OnKeyListener contract, a true return consumes the key, so blocked keys never reach the dialog.
 */
package com.talbeza.android.sh_onepiece.viewer.common;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.talbeza.android.sh_onepiece.common.MGDialogManager;

/**
 * Filters key events of the enquete dialog.
 */
public class EndFunction$Enquete$5 implements DialogInterface.OnKeyListener
{

    public EndFunction$Enquete$5(EndFunction.Enquete enquete1)
    {
        super();
    }

    @Override
    public boolean onKey(DialogInterface dialoginterface, int i, KeyEvent keyevent)
    {
        return MGDialogManager.isKeyBlocked(i);
    }
}
