/*
 * Dialog click listener that ignores every click and the EndFunction it is given.
 */
package com.talbeza.android.sh_onepiece.viewer.common;

import android.content.DialogInterface;

public class EndFunctionNoOpClickListener implements DialogInterface.OnClickListener {
    public EndFunctionNoOpClickListener(EndFunction endFunction) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
