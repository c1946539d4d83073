/*
 * Handles the reply to deleting pay-per-view rights. It shows the mapped error if there is one, or
 * on success shows the pay-per-view confirmation again with the same option flag.
 */
package com.talbeza.android.sh_onepiece.viewer.common;

import com.talbeza.android.sh_onepiece.common.MGConnectionManager;
import com.talbeza.android.sh_onepiece.common.PpvManager;

public class EndFunctionDeletePpvListener implements PpvManager.DeletePpvRightsListener {
    public final EndFunction endFunction;
    public final boolean option;

    public EndFunctionDeletePpvListener(EndFunction endFunction, boolean z) {
        this.endFunction = endFunction;
        this.option = z;
    }

    @Override
    public void onDeletePpvRights(MGConnectionManager.MGResponse mGResponse) {
        // A null response does nothing, so no dialog follows.
        if (mGResponse != null) {
            int e = MGConnectionManager.getErrorCode(mGResponse.resultCode);
            if (e != 0) {
                this.endFunction.showPurchaseResult(e, this.option);
            } else {
                EndFunction.showPpvConfirm(this.endFunction, this.option);
            }
        }
    }
}
