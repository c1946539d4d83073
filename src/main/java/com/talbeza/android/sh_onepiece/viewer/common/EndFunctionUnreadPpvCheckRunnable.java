/*
 * Runs on a background thread after the user accepts the unread pay-per-view warning. It looks up
 * the content by id and closes the handler if the content is missing. It starts the purchase
 * directly when a license exists, and otherwise fetches pay-per-view rights first.
 */
package com.talbeza.android.sh_onepiece.viewer.common;

import android.util.Log;

import com.talbeza.android.sh_onepiece.common.MGContentsManager;
import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;

public class EndFunctionUnreadPpvCheckRunnable implements Runnable {
    public final EndFunctionUnreadPpvDialogListener dialogListener;

    public EndFunctionUnreadPpvCheckRunnable(EndFunctionUnreadPpvDialogListener endFunctionUnreadPpvDialogListener) {
        this.dialogListener = endFunctionUnreadPpvDialogListener;
    }

    @Override
    public void run() {
        EndFunctionUnreadPpvWarningRunnable endFunctionUnreadPpvWarningRunnable = this.dialogListener.warningRunnable;
        EndFunction endFunction = endFunctionUnreadPpvWarningRunnable.endFunction;
        MGOnlineContentsListItem item = endFunction.purchaseManager.findContentsItem(endFunctionUnreadPpvWarningRunnable.contentId);
        // A missing item ends the flow by closing the handler and logging; no dialog explains the
        // failure.
        if (item == null) {
            endFunctionUnreadPpvWarningRunnable.endFunction.handler.close();
            Log.e("PUBLIS", "showUnreadPpvContentDialogIfNecessary() can't get content data.");
            return;
        }
        // Without a license, the purchase waits for the rights callback, which reuses the item
        // found here.
        if (this.dialogListener.warningRunnable.endFunction.purchaseManager.getLicense(this.dialogListener.warningRunnable.contentId, MGContentsManager.LoadLicenseSortMode.NONE) == null) {
            this.dialogListener.warningRunnable.endFunction.ppvManager.getPpvRights(new EndFunctionPpvRightsCallback(this, item));
        } else {
            EndFunction endFunction2 = this.dialogListener.warningRunnable.endFunction;
            endFunction2.contentItem = item;
            endFunction2.startPurchase(item, endFunction2.streaming);
        }
    }
}
