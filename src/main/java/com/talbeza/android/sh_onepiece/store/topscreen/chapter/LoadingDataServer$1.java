/*
 * Timer that does nothing on each tick and, once its whole duration has run out, empties both page
 * caches of the LoadingDataServer given to it.
 */
package com.talbeza.android.sh_onepiece.store.topscreen.chapter;

import android.os.CountDownTimer;

public class LoadingDataServer$1 extends CountDownTimer {

    public final LoadingDataServer server;

    public LoadingDataServer$1(final LoadingDataServer server, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.server = server;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }
    @Override
    public void onFinish() {
        //one hour expired
        server.primaryCache.clear();
        server.secondaryCache.clear();
    }
}
