/*
 * Posted after a purchase error to request the content list again for the current item's contents
 * id. The listener it creates later stores the refreshed item and shows the result for the carried
 * error code.
 */
package com.talbeza.android.sh_onepiece.viewer.common;

import com.talbeza.android.sh_onepiece.common.MGContentsManager;

public class EndFunctionLoadContentRunnable implements Runnable {
    public final EndFunctionPostPpvListener postPpvListener;
    /**
     * Error code from the purchase reply; it is passed unchanged to the result dialog.
     */
    public final int errorCode;

    public EndFunctionLoadContentRunnable(EndFunctionPostPpvListener endFunctionPostPpvListener, int i) {
        this.postPpvListener = endFunctionPostPpvListener;
        this.errorCode = i;
    }

    @Override
    public void run() {
        String str = this.postPpvListener.endFunction.contentsItem.contentsId;
        EndFunctionContentsListListener endFunctionContentsListListener = new EndFunctionContentsListListener(this, str);
        if (MGContentsManager.getOnlineContentsItem(str) == null) {
            this.postPpvListener.endFunction.purchaseManager.requestContentsList(str, endFunctionContentsListListener);
        } else {
            this.postPpvListener.endFunction.purchaseManager.requestContentsList(str, endFunctionContentsListListener);
        }
    }
}
