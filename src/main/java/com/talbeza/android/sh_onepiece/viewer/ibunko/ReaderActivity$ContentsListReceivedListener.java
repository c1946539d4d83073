/*
 * Callback for a finished contents-list fetch. Unless the activity is finishing, it refreshes the
 * current item's status and then calls prepareEndFunctionUtils.
 */
package com.talbeza.android.sh_onepiece.viewer.ibunko;

import com.talbeza.android.sh_onepiece.common.MGContentsManager;
import com.talbeza.android.sh_onepiece.common.MGTaskManager;

public class ReaderActivity$ContentsListReceivedListener implements MGTaskManager.GetContentsListConnectionListener {

    public ReaderActivity$ContentsListReceivedListener( ReaderActivity a ) {
        activity = a;
    }


    public final ReaderActivity activity;


    @Override
    public void onGetContentsList(int result, String message) {
        if (activity.isFinishing()) {
            // 既にビューアが閉じられた場合は何もしない
            return;
        }
        // A null contentsItem only skips the refresh. prepareEndFunctionUtils is still called.
        if (activity.contentsItem != null) {
            activity.contentsItem.refreshStatus();
        }
        ReaderActivity.prepareEndFunctionUtils( activity );
    }

}
