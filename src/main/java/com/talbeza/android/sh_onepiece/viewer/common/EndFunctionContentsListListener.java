/*
 * Completes the content-list request started after a purchase error. It looks up the online item
 * by the stored id and keeps it on the EndFunction only when the carried error code is zero. It
 * then shows the purchase result for that code.
 */
package com.talbeza.android.sh_onepiece.viewer.common;

import com.talbeza.android.sh_onepiece.common.MGContentsManager;
import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_onepiece.common.MGTaskManager;

public class EndFunctionContentsListListener implements MGTaskManager.GetContentsListConnectionListener {
    public final EndFunctionLoadContentRunnable runnable;
    public final String contentId;

    public EndFunctionContentsListListener(EndFunctionLoadContentRunnable endFunctionLoadContentRunnable, String str) {
        this.runnable = endFunctionLoadContentRunnable;
        this.contentId = str;
    }

    @Override
    public void onGetContentsList(int i, String str) {
        MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(this.contentId);
        EndFunctionLoadContentRunnable endFunctionLoadContentRunnable = this.runnable;
        // The item is replaced only for code 0 with a non-null lookup. Otherwise the previous item
        // stays, but the result dialog is still shown. The callback's own int and string arguments
        // are ignored.
        if (endFunctionLoadContentRunnable.errorCode == 0 && item != null) {
            endFunctionLoadContentRunnable.postPpvListener.endFunction.contentItem = item;
        }
        EndFunctionPostPpvListener endFunctionPostPpvListener = endFunctionLoadContentRunnable.postPpvListener;
        endFunctionPostPpvListener.endFunction.showPurchaseResult(endFunctionLoadContentRunnable.errorCode, endFunctionPostPpvListener.option);
    }
}
