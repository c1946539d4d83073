/*
 * Forwards a dialog button click to the EndFunction's share listener.
 */
package com.talbeza.android.sh_onepiece.viewer.common;

import android.content.DialogInterface;

public class EndFunctionShareClickListener implements DialogInterface.OnClickListener {
    public final EndFunction endFunction;

    public EndFunctionShareClickListener(EndFunction endFunction) {
        this.endFunction = endFunction;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The view argument is passed as null, as in the cancel listener.
        this.endFunction.shareClickListener.onClick(null);
    }
}
