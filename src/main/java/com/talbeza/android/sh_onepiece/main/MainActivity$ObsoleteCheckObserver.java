/*
 * Observer that folds sync, contents list and download notifications into a single obsolete check.
 * Each notice that counts restarts a one-second timer on the activity's handler. When the timer
 * fires, sync and downloads are stopped. If sync is then idle, the observer is removed and the
 * obsolete check task starts with the stored list; otherwise the timer is set again. A contents
 * list notice counts only when the list changed, and a download notice only when a download
 * finished.
 */
package com.talbeza.android.sh_onepiece.main;

import com.talbeza.android.sh_onepiece.common.ObserverNotificationInfo;
import com.talbeza.android.sh_onepiece.sync.SyncNotifyData;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class MainActivity$ObsoleteCheckObserver implements Observer {
    public final MainActivity activity;
    /**
     * List passed unchanged to startObsoleteCheckTask when the check finally runs.
     */
    public final ArrayList list;

    /**
     * A single instance, so removeCallbacks in scheduleRefresh can find and cancel a pending run.
     */
    public final Runnable refreshTask;

    public static void scheduleUpdate(final MainActivity$ObsoleteCheckObserver observer) {
        observer.scheduleRefresh();
    }

    public MainActivity$ObsoleteCheckObserver(final MainActivity activity, final ArrayList list) {
        this.activity = activity;
        this.list = list;
        this.refreshTask = new Runnable() {
            @Override
            public void run() {
                MainActivity.stopSyncAndDownloads(activity);
                // While sync is busy, the check is retried every second until it is idle.
                if (activity.isSyncIdle()) {
                    MainActivity$ObsoleteCheckObserver.refreshContents(MainActivity$ObsoleteCheckObserver.this);
                    return;
                }
                MainActivity$ObsoleteCheckObserver.scheduleUpdate(MainActivity$ObsoleteCheckObserver.this);
            }
        };
    }
    
    public static void refreshContents(final MainActivity$ObsoleteCheckObserver observer) {
        MainActivity.removeObsoleteCheckObserver(observer.activity, observer);
        observer.activity.startObsoleteCheckTask(observer.list);
    }
    
    public final void scheduleRefresh() {
        // Cancelling before posting debounces the check. For example, notices at 0, 400 and 900 ms
        // leave one run at 1900 ms.
        MainActivity.getHandler(this.activity).removeCallbacks(this.refreshTask);
        MainActivity.getHandler(this.activity).postDelayed(this.refreshTask, 1000L);
    }
    
    public void update(final Observable observable, final Object o) {
        if (o instanceof SyncNotifyData) {
            this.scheduleRefresh();
            return;
        }
        if (o instanceof ObserverNotificationInfo) {
            final ObserverNotificationInfo.ObserverType type = ((ObserverNotificationInfo)o).type;
            final ObserverNotificationInfo.ObserverType contentsListReceived = ObserverNotificationInfo.ObserverType.CONTENTS_LIST_RECEIVED_OBSERVER;
            if (type == contentsListReceived) {
                // A contents list notice with no update is ignored.
                if (!((ObserverNotificationInfo)o).contentsListInfo.updated) {
                    return;
                }
                this.scheduleRefresh();
                return;
            }
            else if (o instanceof ObserverNotificationInfo && ((ObserverNotificationInfo)o).type == ObserverNotificationInfo.ObserverType.DOWNLOADING_OBSERVER) {
                // Any download notice other than DOWNLOADINGINFO_DOWNLOADED is ignored.
                if (((ObserverNotificationInfo)o).downloadingInfo.notifyType != ObserverNotificationInfo.DownloadingInfo.NotifyType.DOWNLOADINGINFO_DOWNLOADED) {
                    return;
                }
                this.scheduleRefresh();
                return;
            }
        }
        // Other notice types, any other object, and the null sent by
        // MainActivity$ObsoleteCheckUpdateRunnable all schedule a refresh.
        this.scheduleRefresh();
    }
}
