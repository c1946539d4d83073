/*
 * Runnable that stops sync and downloads, then posts a call to the observer's update with null
 * arguments. For MainActivity$ObsoleteCheckObserver, that call schedules a refresh.
 */
package com.talbeza.android.sh_onepiece.main;

import java.util.Observer;

public class MainActivity$ObsoleteCheckUpdateRunnable implements Runnable {
    public final MainActivity activity;
    public final Observer observer;

    public MainActivity$ObsoleteCheckUpdateRunnable(final MainActivity activity, final Observer observer) {
        this.activity = activity;
        this.observer = observer;
    }

    public void run() {
        MainActivity.stopSyncAndDownloads(this.activity);
        // Posting, not calling directly, makes update run later from the activity handler's queue.
        MainActivity.getHandler(this.activity).post(new Runnable() {
            @Override
            public void run() {
                MainActivity$ObsoleteCheckUpdateRunnable.this.observer.update(null, null);
            }
        });
    }
}
