package com.ads.player;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Tells single taps from double taps: a tap with no second one within 300 ms is a single tap; a
 * double tap is left to the view.
 */
public abstract class DoubleClickListener implements View.OnClickListener {
    private static final long DOUBLE_TAP_MILLIS = 300L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pending;

    @Override
    public void onClick(final View view) {
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
            return;
        }
        pending = new Runnable() {
            @Override
            public void run() {
                pending = null;
                onSingleClick(view);
            }
        };
        handler.postDelayed(pending, DOUBLE_TAP_MILLIS);
    }

    public abstract void onSingleClick(View view);
}
