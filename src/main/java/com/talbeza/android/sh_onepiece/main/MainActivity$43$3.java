/*
 * Receives the PPV rights result requested when the user chose to resume, and resumes the viewer
 * on the UI thread whatever the response or rights array hold.
 */
package com.talbeza.android.sh_onepiece.main;

import com.talbeza.android.sh_onepiece.common.MGConnectionManager;
import com.talbeza.android.sh_onepiece.common.PpvManager;
import com.talbeza.android.sh_onepiece.common.PpvRights;

public class MainActivity$43$3 implements PpvManager.GetPpvRightsListener {

    public final MainActivity$43 parent;

    public MainActivity$43$3(MainActivity$43 outer) {
        parent = outer;
    }

    public void onGetPpvRights(MGConnectionManager.MGResponse response, PpvRights ppvRights[]) {
        parent.activity.runOnUiThread(new MainActivity$43$3$1(this));
    }
}
