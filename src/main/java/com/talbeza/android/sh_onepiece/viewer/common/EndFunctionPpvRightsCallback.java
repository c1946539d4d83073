/*
 * Final step of the unread pay-per-view check when no license was found. Once the rights list
 * arrives, it makes the looked-up item current and starts the purchase with the EndFunction's
 * streaming flag.
 */
package com.talbeza.android.sh_onepiece.viewer.common;

import com.talbeza.android.sh_onepiece.common.MGConnectionManager;
import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_onepiece.common.PpvManager;
import com.talbeza.android.sh_onepiece.common.PpvRights;

public class EndFunctionPpvRightsCallback implements PpvManager.GetPpvRightsListener {
    public final EndFunctionUnreadPpvCheckRunnable checkRunnable;
    public final MGOnlineContentsListItem contentsItem;

    public EndFunctionPpvRightsCallback(EndFunctionUnreadPpvCheckRunnable endFunctionUnreadPpvCheckRunnable, MGOnlineContentsListItem mGOnlineContentsListItem) {
        this.checkRunnable = endFunctionUnreadPpvCheckRunnable;
        this.contentsItem = mGOnlineContentsListItem;
    }

    @Override
    public void onGetPpvRights(MGConnectionManager.MGResponse mGResponse, PpvRights[] ppvRightsArr) {
        // Any non-null array, even an empty one, starts the purchase. A null array ends the flow
        // with no dialog. The response object itself is ignored.
        if (ppvRightsArr != null) {
            EndFunction endFunction = this.checkRunnable.dialogListener.warningRunnable.endFunction;
            endFunction.contentItem = this.contentsItem;
            endFunction.startPurchase(this.contentsItem, endFunction.streaming);
        }
    }
}
