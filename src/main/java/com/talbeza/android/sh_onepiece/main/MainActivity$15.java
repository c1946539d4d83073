/*
 * Answer listener for the reset-settings confirmation. A yes resets the publis preferences to
 * defaults and then shows a completion toast. A no or a cancel changes nothing.
 */
package com.talbeza.android.sh_onepiece.main;

import android.widget.Toast;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.common.MGDialogManager;
import com.talbeza.android.sh_onepiece.preference.PublisPreferenceManager;

public class MainActivity$15 implements MGDialogManager.TwinBtnAlertDlgListenerWithCancel
{
    public MainActivity activity;
    
    public void onCancel() {
    }
    
    public void onResult(final boolean b) {
        if (!b) {
            return;
        }
        PublisPreferenceManager.getInstance().resetToDefault();
        // The toast goes through the activity's handler 300 ms after the reset.
        MainActivity.getHandler(this.activity).postDelayed(new Runnable() {
            @Override
            public void run() {
                // A duration of 0 is Toast.LENGTH_SHORT.
                Toast.makeText(MainActivity$15.this.activity, R.string.setting_initsetting_completed, 0).show();
            }
        }, 300L);
    }
}
