package com.talbeza.android.sh_onepiece;

import android.app.Application;

import com.talbeza.android.sh_onepiece.common.CoinManager;
import com.talbeza.android.sh_onepiece.common.MGAccountManager;
import com.talbeza.android.sh_onepiece.common.MGConnectionManager;
import com.talbeza.android.sh_onepiece.common.MGContentsManager;
import com.talbeza.android.sh_onepiece.common.MGDatabaseManager;
import com.talbeza.android.sh_onepiece.common.MGDownloadManager;
import com.talbeza.android.sh_onepiece.common.MGDownloadServiceManager;
import com.talbeza.android.sh_onepiece.common.MGFileManager;
import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_onepiece.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_onepiece.common.MGTaskManager;
import com.talbeza.android.sh_onepiece.common.NetworkConnection;
import com.talbeza.android.sh_onepiece.common.PpvManager;
import com.talbeza.android.sh_onepiece.common.SLIM_CONFIG;
import com.talbeza.android.sh_onepiece.common.util.ActivitySettingUtils;
import com.talbeza.android.sh_onepiece.preference.PublisPreferenceManager;
import com.talbeza.android.sh_onepiece.sync.SyncManager;
import com.talbeza.android.sh_onepiece.util.CoverRenderer;
import com.talbeza.android.sh_onepiece.util.DidUtils;

/**
 * The application. It creates every manager once, hands them out through its getters, and keeps
 * the launch URL, the device id and whether the app has been initialized.
 */
public class PBApplication extends Application implements IPBApplication {

    /** The running application, read by the static getters. */
    private static PBApplication instance;

    private MGDatabaseManager databaseManager;
    private MGFileManager fileManager;
    private MGAccountManager accountManager;
    private NetworkConnection networkConnection;
    private MGTaskManager taskManager;
    private MGDownloadServiceManager downloadServiceManager;
    private MGDownloadManager downloadManager;
    private SyncManager syncManager;
    private MGContentsManager contentsManager;
    private CoinManager coinManager;
    private PpvManager ppvManager;
    private MGPurchaseContentsManager purchaseContentsManager;
    private CoverRenderer coverRenderer;

    /** The URL the app was last launched with, until MainActivity takes it. */
    private String launchUrl;
    private boolean ready;
    private boolean outOfMemoryOccurred;

    /**
     * Creates the managers in the order they need each other: storage first (database, files),
     * then the connection layer, the account, the network monitor and the task runner. A manager
     * that needs another reaches it through this application's getters.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        new PublisPreferenceManager(this);
        databaseManager = new MGDatabaseManager(this);
        fileManager = new MGFileManager(this);
        MGConnectionManager.initialize(this);
        accountManager = new MGAccountManager(this);
        networkConnection = new NetworkConnection(this);
        taskManager = new MGTaskManager(this);
        downloadServiceManager = new MGDownloadServiceManager(this);
        downloadManager = new MGDownloadManager(this);
        syncManager = new SyncManager(this);
        contentsManager = new MGContentsManager(this);
        databaseManager.setContentsManager(contentsManager);
        coinManager = new CoinManager(this);
        ppvManager = new PpvManager(this);
        purchaseContentsManager = new MGPurchaseContentsManager(this);
        coverRenderer = new CoverRenderer(this, fileManager, taskManager, purchaseContentsManager, databaseManager);
    }

    /** The system ran out of memory; MainActivity then only offers to finish. */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        outOfMemoryOccurred = true;
    }

    public MGDatabaseManager getDatabaseManager() {
        return databaseManager;
    }

    public MGFileManager getFileManager() {
        return fileManager;
    }

    public MGAccountManager getAccountManager() {
        return accountManager;
    }

    public NetworkConnection getNetworkConnection() {
        return networkConnection;
    }

    public MGTaskManager getTaskManager() {
        return taskManager;
    }

    public MGDownloadServiceManager getDownloadServiceManager() {
        return downloadServiceManager;
    }

    public MGDownloadManager getDownloadManager() {
        return downloadManager;
    }

    public SyncManager getSyncManager() {
        return syncManager;
    }

    public MGContentsManager getContentsManager() {
        return contentsManager;
    }

    public CoinManager getCoinManager() {
        return coinManager;
    }

    public PpvManager getPpvManager() {
        return ppvManager;
    }

    public MGPurchaseContentsManager getPurchaseContentsManager() {
        return purchaseContentsManager;
    }

    /** The one cover renderer every contents item draws its cover with. */
    public static CoverRenderer getCoverRenderer() {
        return instance.coverRenderer;
    }

    /** True once the system has reported low memory to the app. */
    public boolean isOutOfMemoryOccurred() {
        return outOfMemoryOccurred;
    }

    /** Keeps the URL the app was launched with, for MainActivity to open. */
    public void setLaunchUrl(String url) {
        launchUrl = url;
    }

    /**
     * Hands over the launch URL once: later calls return null until setLaunchUrl is called
     * again, so MainActivity does not open the same URL twice.
     */
    public String getLaunchUri() {
        String url = launchUrl;
        launchUrl = null;
        return url;
    }

    /**
     * The device id of the kind SLIM_CONFIG.didType names. (Not getDeviceId: Context has an
     * int getDeviceId() since API 34.)
     */
    public String getCurrentDeviceId() {
        return DidUtils.getDeviceId(this, SLIM_CONFIG.didType);
    }

    /**
     * The device id of the kind the app used before (SLIM_CONFIG.fallbackDidType), or the current
     * one where no other kind was used.
     */
    public String getOldDeviceId() {
        if (SLIM_CONFIG.fallbackDidType == null) {
            return getCurrentDeviceId();
        }
        return DidUtils.getDeviceId(this, SLIM_CONFIG.fallbackDidType);
    }

    /**
     * The id the store's per-user services know this install by (daily episode setting, push
     * registration, news): the store account's id.
     */
    public String getWorkId() {
        return accountManager.getAccountId();
    }

    /**
     * True when the monochrome edition is the one being read, as the series screen and the viewer
     * store it in the "MONO_COLOR" preference.
     */
    public static boolean isMonoColorMode() {
        return Boolean.TRUE.toString().equals(instance.getDatabaseManager().getPreference("MONO_COLOR"));
    }

    /**
     * Makes and keeps the device id (the launcher then needs no permission check again) and marks
     * the app ready.
     */
    @Override
    public void initialize() {
        DidUtils.getKeptId(this);
        ready = true;
    }

    /** True between initialize and release. */
    @Override
    public boolean isReady() {
        return ready;
    }

    /** Takes a new launch URL, as setLaunchUrl does. */
    @Override
    public void update(String url) {
        setLaunchUrl(url);
    }

    /** The application's label. */
    @Override
    public String getName() {
        return getApplicationInfo().loadLabel(getPackageManager()).toString();
    }

    /**
     * Shuts the app down: finishes every open screen that applied its settings, drops the launch
     * URL and marks the app not ready.
     */
    @Override
    public void release() {
        ActivitySettingUtils.finishAll();
        launchUrl = null;
        ready = false;
    }

    /** Forgets the content open in the viewer, once the viewer is closed. */
    public void clearViewerState() {
        MGContentsManager.setCurrentContentId(null);
    }

    /**
     * The app key: the assist key content files are decrypted with first (see MGNativeManager).
     */
    public String getPrimaryKey() {
        return getPackageName();
    }

    /**
     * The assist key tried last when decrypting content files, or null when the app has none.
     */
    public String getFallbackKey() {
        return null;
    }

    /**
     * The series screen was created. Nothing in the app keeps or waits for this notice, so it
     * changes nothing.
     */
    public void notifySeriesScreenCreated() {
    }

    /**
     * The chapter (episode number in its series, the content's serial_volume) of the content
     * opened last, or 0 when none is known.
     */
    public static int getCurrentChapter() {
        String contentId = instance.getDatabaseManager().getLastOpenedContentId();
        MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(contentId);
        return item != null ? item.getExtraCount() : 0;
    }
}
