/*
 * Handler that treats each message's what field as a header offset, clamps it between minus the
 * header height and zero, and slides header and pager to it.
 */
package com.talbeza.android.sh_onepiece.main;

import android.os.Handler;
import android.os.Message;

public class MainActivity$14 extends Handler
{
    public final MainActivity activity;
    
    public MainActivity$14(final MainActivity activity) {
        this.activity = activity;
    }
    
    public void handleMessage(final Message message) {
        int n = message.what;
        // With a header height of 120, what = -200 becomes -120 and what = 30 becomes 0.
        if (n <= -MainActivity.getHeaderHeight(this.activity)) {
            n = -MainActivity.getHeaderHeight(this.activity);
        }
        else if (n >= 0) {
            n = 0;
        }
        MainActivity.runSlideHeaderAndPager(this.activity, n);
    }
}
