/*
 * Dialog show listener that starts building the main view through runBuildMainView once the dialog
 * is on screen.
 */
package com.talbeza.android.sh_onepiece.main;

import android.content.DialogInterface;

public class MainActivity$31 implements DialogInterface.OnShowListener
{
    public final MainActivity activity;

    public MainActivity$31(final MainActivity activity) {
        this.activity = activity;
    }

    public void onShow(DialogInterface dialog) {
        MainActivity.runBuildMainView(this.activity);
    }
}
