/*
 * Opens a series episode from an Activity using the application's shared managers. The constructor
 * fetches each manager from PBApplication once. openSeries builds a fresh SeriesCommon from them
 * plus the ua string and opens the episode for workId. setReverseOrder affects only openSeries
 * calls made after it, since the flag is read when the series is built.
 */
package com.talbeza.android.sh_onepiece.store.topscreen.chapter;

import android.app.Activity;
import android.text.TextUtils;

import com.talbeza.android.sh_onepiece.PBApplication;
import com.talbeza.android.sh_onepiece.common.CoinManager;
import com.talbeza.android.sh_onepiece.common.MGDatabaseManager;
import com.talbeza.android.sh_onepiece.common.MGDownloadManager;
import com.talbeza.android.sh_onepiece.common.MGDownloadServiceManager;
import com.talbeza.android.sh_onepiece.common.MGFileManager;
import com.talbeza.android.sh_onepiece.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_onepiece.store.SeriesCommon;
import com.talbeza.android.sh_onepiece.sync.SyncManager;

public class ReadingChapter {
    public Activity activity;
    public MGDatabaseManager databaseManager;
    public MGPurchaseContentsManager purchaseManager;
    public CoinManager coinManager;
    public SyncManager syncManager;
    public MGDownloadManager downloadManager;
    public MGDownloadServiceManager downloadServiceManager;
    public MGFileManager fileManager;
    public boolean reverseOrder = false;
    public SeriesCommon series;

    public ReadingChapter(Activity activity) {
        this.activity = activity;
        // Throws ClassCastException if the application context is not a PBApplication.
        PBApplication application = (PBApplication) activity.getApplicationContext();
        this.databaseManager = application.getDatabaseManager();
        this.purchaseManager = application.getPurchaseContentsManager();
        this.coinManager = application.getCoinManager();
        this.syncManager = application.getSyncManager();
        this.downloadManager = application.getDownloadManager();
        this.downloadServiceManager = application.getDownloadServiceManager();
        this.fileManager = application.getFileManager();
    }

    public void openSeries(String workId, boolean isBatch, String ua) {
        // A null or empty workId returns before anything is built, which keeps any earlier series.
        if (TextUtils.isEmpty(workId)) return;
        series = new SeriesCommon(
                activity,
                databaseManager,
                purchaseManager,
                syncManager,
                downloadServiceManager,
                downloadManager,
                fileManager,
                coinManager,
                ua);
        // The current reverseOrder value becomes the series' continued-read setting.
        series.setContinuedRead(reverseOrder);
        series.openEpisode(workId, null);
    }

    public void setReverseOrder(boolean reverseOrder) {
        this.reverseOrder = reverseOrder;
    }

    /**
     * True only when both values match and first is non-zero: (3, 3) gives true and (0, 0) gives
     * false.
     */
    public static boolean isMatchingChapter(int first, int second) {
        if (first == 0) return false;
        return second == first;
    }
}
