/*
 * Forwards an Android dialog button click to the cancel listener held by the EndFunction, so that
 * button runs the shared cancel handler.
 */
package com.talbeza.android.sh_onepiece.viewer.common;

import android.content.DialogInterface;

public class EndFunctionCancelClickListener implements DialogInterface.OnClickListener {
    public final EndFunction endFunction;

    public EndFunctionCancelClickListener(EndFunction endFunction) {
        this.endFunction = endFunction;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The view argument is passed as null.
        this.endFunction.cancelClickListener.onClick(null);
    }
}
