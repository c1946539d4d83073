/*
 * Handles the server reply to posting pay-per-view rights and routes each outcome. Code 0 or -26
 * refreshes coin info, -27 reloads the content list, and -38 resolves rights held for some
 * content. Any other code shows the result dialog.
 */
package com.talbeza.android.sh_onepiece.viewer.common;

import com.talbeza.android.ibunko.Config;
import com.talbeza.android.sh_onepiece.common.MGConnectionManager;
import com.talbeza.android.sh_onepiece.common.PpvManager;
import com.talbeza.android.sh_onepiece.common.PpvRights;

public class EndFunctionPostPpvListener implements PpvManager.PostPpvRightsListener {
    public final EndFunction endFunction;
    public final boolean option;

    public EndFunctionPostPpvListener(EndFunction endFunction, boolean z) {
        this.endFunction = endFunction;
        this.option = z;
    }

    @Override
    public void onPostPpvRights(MGConnectionManager.MGResponse mGResponse, PpvRights ppvRights) {
        if (mGResponse != null) {
            // The cached coin count is read before any follow-up request, so the coin callback can
            // tell whether coins were spent.
            int coinCount = this.endFunction.coinManager.getCachedCoinInfo().getCoinCount();
            int resultCode = MGConnectionManager.getErrorCode(mGResponse.resultCode);
            // Trace: 0 skips the inner checks and reaches the coin refresh, and -26 falls through
            // to the same place. -27 returns after posting the reload, and a code such as -5 shows
            // the error.
            if (resultCode != -38) {
                if (resultCode != 0) {
                    if (resultCode == -27) {
                        EndFunction endFunction = this.endFunction;
                        endFunction.handler.post(new EndFunctionLoadContentRunnable(this, resultCode));
                        return;
                    }
                    if (resultCode != -26) {
                        this.endFunction.showPurchaseResult(resultCode, this.option);
                        return;
                    }
                }
                EndFunction endFunction = this.endFunction;
                endFunction.handler.post(new EndFunctionShowCoinRunnable(this, coinCount, ppvRights));
            } else if (ppvRights != null) {
                if (ppvRights.getContentId().equals((String) Config.getInstance().getValue("CurrentContentId", (Object) null))) {
                    EndFunction endFunction2 = this.endFunction;
                    PpvManager ppvManager = endFunction2.ppvManager;
                    int id = ppvRights.getId();
                    boolean z = this.option;
                    ppvManager.deletePpvRights(id, new EndFunctionDeletePpvListener(endFunction2, z));
                } else {
                    this.endFunction.showPpvContentDialog(ppvRights.getContentId(), ppvRights.getContentName());
                }
            }
        }
    }
}
