/*
 * Answers the unread pay-per-view warning. Yes starts the content check on a low-priority
 * background thread. No or cancel resets the hidden-ad setting and deletes the current rights, if
 * there are any.
 */
package com.talbeza.android.sh_onepiece.viewer.common;

import com.talbeza.android.sh_onepiece.common.MGDialogManager;
import com.talbeza.android.sh_onepiece.common.PpvRights;

public class EndFunctionUnreadPpvDialogListener implements MGDialogManager.TwinBtnAlertDlgListenerWithCancel {
    public final EndFunctionUnreadPpvWarningRunnable warningRunnable;

    public EndFunctionUnreadPpvDialogListener(EndFunctionUnreadPpvWarningRunnable endFunctionUnreadPpvWarningRunnable) {
        this.warningRunnable = endFunctionUnreadPpvWarningRunnable;
    }

    @Override
    public void onCancel() {
        // Cancel is handled exactly like no.
        onResult(false);
    }

    @Override
    public void onResult(boolean z) {
        if (z) {
            Thread thread = new Thread(new EndFunctionUnreadPpvCheckRunnable(this));
            // Priority 1 is Thread.MIN_PRIORITY, the lowest Java thread priority.
            thread.setPriority(1);
            thread.start();
            return;
        }
        ViewerUtil.resetHideAdvertisement(this.warningRunnable.endFunction.viewer);
        if (this.warningRunnable.endFunction.ppvManager.getCurrentPpvRights() != null) {
            EndFunction endFunction = this.warningRunnable.endFunction;
            PpvRights ppvRights = endFunction.ppvManager.getCurrentPpvRights();
            // The delete reply goes to the delete listener with option false, which shows the
            // confirmation again on success.
            endFunction.ppvManager.deletePpvRights(ppvRights.getId(), new EndFunctionDeletePpvListener(endFunction, false));
        }
    }
}
