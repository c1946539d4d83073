/*
 * Polls until the activity has a current item, then sends the close message. Each miss reposts the
 * task on the handler two seconds later.
 */
package com.talbeza.android.sh_onepiece.viewer.ibunko;

import android.os.Handler;
import android.util.Log;

public class ReaderActivity$68 implements Runnable {

    public ReaderActivity$68( ReaderActivity a, Handler h ) {
        activity = a;
        handler = h;
        mRetryCount = 0;
    }


    public final ReaderActivity activity;
    public final Handler handler;
    public int mRetryCount;


    @Override
    public void run() {
        if ( ReaderActivity.getCurrentItem( activity ) != null ) {
            activity.sendCloseMessage();
            return;
        }

        ++mRetryCount;
        // Every null check counts, including the first. The fourth null result, about six seconds
        // after the first run, finishes the activity instead of reposting.
        if ( mRetryCount > 3 ) {
            // ループ回数が閾値を超えたとき
            Log.w( "PUBLIS", "ReaderActivity:dismissLoadingDialogIfNecessary() mCurrentItem is null.");
            activity.finish(); // 異常状態なので強制的に終了
            return;
        }

        handler.postDelayed( this, 2 * 1000 );
    }

}
