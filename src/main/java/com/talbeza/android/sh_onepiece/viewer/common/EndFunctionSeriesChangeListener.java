/*
 * Handles the answer to a two-button dialog with cancel. Yes opens DailyEpisodeSelectActivity with
 * FragmentKind.SERIES_CHANGE under the KEY_ADD_FRAGMENT extra. No and cancel both leave the viewer
 * as it is.
 */
package com.talbeza.android.sh_onepiece.viewer.common;

import android.content.Intent;

import com.talbeza.android.sh_onepiece.common.MGDialogManager;
import com.talbeza.android.sh_onepiece.episode.DailyEpisodeSelectActivity;

public class EndFunctionSeriesChangeListener implements MGDialogManager.TwinBtnAlertDlgListenerWithCancel {
    public final EndFunction endFunction;

    public EndFunctionSeriesChangeListener(EndFunction endFunction) {
        this.endFunction = endFunction;
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onResult(boolean z) {
        if (z) {
            Intent intent = new Intent(this.endFunction.context, DailyEpisodeSelectActivity.class);
            intent.putExtra("KEY_ADD_FRAGMENT", DailyEpisodeSelectActivity.FragmentKind.SERIES_CHANGE);
            this.endFunction.context.startActivity(intent);
        }
    }
}
