/*
 * Listener for deleting PPV rights. onDeletePpvRights ignores the response, so the outcome of the
 * deletion never changes any viewer state.
 */
package com.talbeza.android.sh_onepiece.viewer.ibunko;

import com.talbeza.android.sh_onepiece.common.MGConnectionManager;
import com.talbeza.android.sh_onepiece.common.PpvManager;

public class ReaderActivity$58 implements PpvManager.DeletePpvRightsListener {

    public ReaderActivity$58( ReaderActivity a ) {
    }


    @Override
    public void onDeletePpvRights(MGConnectionManager.MGResponse response) {
        // 結果に関わらず何もしない
    }

}
