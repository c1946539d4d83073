/*
 * Handles the dialog that asks for the overlay permission used by debug mode. Agreeing opens the
 * system overlay permission screen for this package. Declining or cancelling turns debug mode off
 * through DebugUtils.enabled.
 */
package com.talbeza.android.sh_onepiece.main;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.talbeza.android.sh_onepiece.common.MGDialogManager;
import com.talbeza.android.sh_onepiece.util.DebugUtils;

public class MainActivity$DebugOverlayPermissionListener implements MGDialogManager.TwinBtnAlertDlgListenerWithCancel {

    public final MainActivity activity;

    public MainActivity$DebugOverlayPermissionListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onResult(boolean result) {
        if (result) {
            // Request code 1 is what the activity's onActivityResult receives when the user
            // returns from the settings screen.
            activity.startActivityForResult(
                    new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName())), 1);
        } else {
            DebugUtils.enabled = false;
        }
    }

    /**
     * Cancelling counts as declining, so debug mode is turned off.
     */
    @Override
    public void onCancel() {
        onResult(false);
    }
}
