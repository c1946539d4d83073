package com.talbeza.android.sh_onepiece.sync;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.talbeza.android.sh_onepiece.PBApplication;
import com.talbeza.android.sh_onepiece.common.ContentsInfo;
import com.talbeza.android.sh_onepiece.common.DownloadPlan;
import com.talbeza.android.sh_onepiece.common.MGConnectionManager;
import com.talbeza.android.sh_onepiece.common.MGContentsManager;
import com.talbeza.android.sh_onepiece.common.MGDatabaseManager;
import com.talbeza.android.sh_onepiece.common.MGDownloadedContentsListItem;
import com.talbeza.android.sh_onepiece.common.MGLightContentsListItem;
import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_onepiece.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_onepiece.common.MGTaskManager;
import com.talbeza.android.sh_onepiece.common.ObserverNotificationInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs and schedules the syncs of {@link SyncConfig.SyncType}: one of a type at a time, each
 * reported to its observers by a start and an end {@link SyncNotifyData}, on the main thread.
 * <p>
 * {@link #startSync} starts at once (or reports RESULT_NG_ALREADY_STARTED); {@link #requestSync}
 * runs a sync as soon as it may: after the running one of its type, and not while the app's
 * screens are paused unless forced. The store syncs go through the purchase contents manager;
 * the shelf sync works on the database; the batch download goes through the download manager.
 */
public class SyncManager {

    /** State of one sync type. Guarded by the manager. */
    private static final class TypeState {
        final SyncObservable observers = new SyncObservable();
        boolean running;
        /** Counts the runs; a result of an earlier run (a stopped one) is dropped. */
        int generation;
        /** A sync was asked for while it could not run. */
        boolean requested;
        boolean forced;
        Runnable scheduled;
        /** Observer given to the running sync's startSync. */
        Observer runObserver;
        /** Contents the running batch download still waits for. */
        Set<String> batch;
        SyncNotifyData.Result batchResult;
        Observer batchObserver;
    }

    /** An Observable whose notify does its own setChanged. */
    private static final class SyncObservable extends Observable {
        void post(Object data) {
            setChanged();
            notifyObservers(data);
        }
    }

    public final Context context;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Map<SyncConfig.SyncType, TypeState> states = new EnumMap<SyncConfig.SyncType, TypeState>(SyncConfig.SyncType.class);
    /** Observers of every type. */
    private final SyncObservable allObservers = new SyncObservable();
    private boolean paused;

    public SyncManager(Context context) {
        this.context = context.getApplicationContext();
        for (SyncConfig.SyncType type : SyncConfig.SyncType.values()) {
            states.put(type, new TypeState());
        }
    }

    // ----- observers ----- //

    /** Observes the syncs of one type. */
    public synchronized void addSyncObserver(Observer observer, SyncConfig.SyncType type) {
        states.get(type).observers.addObserver(observer);
    }

    /** Observes the syncs of every type. */
    public synchronized void addSyncObserver(Observer observer) {
        allObservers.addObserver(observer);
    }

    public synchronized void removeSyncObserver(Observer observer, SyncConfig.SyncType type) {
        states.get(type).observers.deleteObserver(observer);
    }

    /** Stops observing every type. */
    public synchronized void removeSyncObserver(Observer observer) {
        allObservers.deleteObserver(observer);
        for (TypeState state : states.values()) {
            state.observers.deleteObserver(observer);
        }
    }

    // ----- state ----- //

    /** True while a sync of the type runs. */
    public synchronized boolean isSyncing(SyncConfig.SyncType type) {
        return states.get(type).running;
    }

    /**
     * True when a sync of the type can run: the content sync needs a signed-in user, the user's
     * contents list a registered account; the others can always run.
     */
    public boolean isSyncEnabled(SyncConfig.SyncType type) {
        PBApplication application = (PBApplication) context;
        switch (type) {
            case CONTENT:
                return application.getAccountManager().getLoginAccount() != null;
            case CONTENTSLIST_USER_DEPEND:
                return application.getAccountManager().getAccountId() != null;
            default:
                return true;
        }
    }

    // ----- starting and stopping ----- //

    /** Starts a sync of the type now. */
    public void startSync(SyncConfig.SyncType type) {
        startSync(type, null);
    }

    /**
     * Starts a sync of the type now. When one runs already, the observers (and the given one)
     * get a start notice with RESULT_NG_ALREADY_STARTED; when the type cannot run
     * ({@link #isSyncEnabled}), an end notice with RESULT_NG_NOT_SIGNED_IN.
     *
     * @param observer also gets this sync's notices, may be null
     */
    public void startSync(SyncConfig.SyncType type, Observer observer) {
        TypeState state = states.get(type);
        int generation;
        synchronized (this) {
            if (state.running) {
                announce(type, observer, SyncNotifyData.State.SYNC_START, SyncNotifyData.Result.RESULT_NG_ALREADY_STARTED);
                return;
            }
            if (state.scheduled != null) {
                mainHandler.removeCallbacks(state.scheduled);
                state.scheduled = null;
            }
            state.requested = false;
            state.forced = false;
            if (!isSyncEnabled(type)) {
                announce(type, observer, SyncNotifyData.State.SYNC_FINISH, SyncNotifyData.Result.RESULT_NG_NOT_SIGNED_IN);
                return;
            }
            state.running = true;
            state.runObserver = observer;
            generation = ++state.generation;
            announce(type, observer, SyncNotifyData.State.SYNC_START, SyncNotifyData.Result.RESULT_OK);
        }
        run(type, generation);
    }

    /**
     * Runs a sync of the type as soon as it may: now when none of the type runs and the app's
     * screens are not paused (or it is forced), else after the running one ends or when a screen
     * resumes.
     *
     * @param force run even while the screens are paused
     */
    public void requestSync(SyncConfig.SyncType type, boolean force) {
        TypeState state = states.get(type);
        synchronized (this) {
            if (state.running || (paused && !force)) {
                state.requested = true;
                state.forced |= force;
                return;
            }
        }
        startSync(type);
    }

    /** Asks for a sync of the type in that many seconds, in place of one asked for earlier. */
    public synchronized void scheduleSync(final SyncConfig.SyncType type, int seconds) {
        TypeState state = states.get(type);
        if (state.scheduled != null) {
            mainHandler.removeCallbacks(state.scheduled);
        }
        state.scheduled = new Runnable() {
            @Override
            public void run() {
                synchronized (SyncManager.this) {
                    states.get(type).scheduled = null;
                }
                requestSync(type, false);
            }
        };
        mainHandler.postDelayed(state.scheduled, seconds * 1000L);
    }

    /**
     * Stops the syncs of the type: the one asked for or scheduled is dropped, the running one
     * ends at once with RESULT_OK_NOUPDATE (a batch download stops its downloads).
     */
    public void stopSync(SyncConfig.SyncType type) {
        TypeState state = states.get(type);
        List<String> batch = null;
        synchronized (this) {
            state.requested = false;
            state.forced = false;
            if (state.scheduled != null) {
                mainHandler.removeCallbacks(state.scheduled);
                state.scheduled = null;
            }
            if (!state.running) {
                return;
            }
            if (state.batch != null) {
                batch = new ArrayList<String>(state.batch);
            }
        }
        finish(type, state.generation, SyncNotifyData.Result.RESULT_OK_NOUPDATE);
        if (batch != null) {
            for (String contentId : batch) {
                ((PBApplication) context).getDownloadManager().cancelDownload(contentId);
            }
        }
    }

    /** Stops the syncs of every type. */
    public void cancelAll() {
        for (SyncConfig.SyncType type : SyncConfig.SyncType.values()) {
            stopSync(type);
        }
    }

    /** A screen paused: syncs asked for from now on wait (unless forced). */
    public synchronized void onActivityPause() {
        paused = true;
    }

    /** A screen resumed: the syncs asked for meanwhile start. */
    public void onActivityResume() {
        List<SyncConfig.SyncType> waiting = new ArrayList<SyncConfig.SyncType>();
        synchronized (this) {
            paused = false;
            for (Map.Entry<SyncConfig.SyncType, TypeState> entry : states.entrySet()) {
                if (entry.getValue().requested && !entry.getValue().running) {
                    waiting.add(entry.getKey());
                }
            }
        }
        for (SyncConfig.SyncType type : waiting) {
            startSync(type);
        }
    }

    // ----- running ----- //

    private void run(final SyncConfig.SyncType type, final int generation) {
        switch (type) {
            case CONTENT:
            case CONTENTSLIST_USER_DEPEND:
                syncUserContents(type, generation);
                break;
            case CONTENTSLIST_CONTENTS_LIST_ITEM:
                purchaseContentsManager().refreshContentsList(new MGPurchaseContentsManager.ContentsManagerContentsSyncResultListener() {
                    @Override
                    public void onSyncResult(MGPurchaseContentsManager.ContentsManagerContentsSyncResultListener.Result result,
                            MGConnectionManager.MGResponse response) {
                        finish(type, generation, toResult(result));
                    }
                });
                break;
            case MAIN_SHELF:
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        finish(type, generation, syncMainShelf());
                    }
                });
                break;
            case DOWNLOAD_CONTENT_ALL:
                downloadAll(generation);
                break;
            default:
                break;
        }
    }

    /** The account's contents from the store; the content sync then brings the main shelf in line. */
    private void syncUserContents(final SyncConfig.SyncType type, final int generation) {
        purchaseContentsManager().toolsForSync.startSync(
                new MGPurchaseContentsManager.ContentsManagerContentsSyncResultListener() {
                    @Override
                    public void onSyncResult(MGPurchaseContentsManager.ContentsManagerContentsSyncResultListener.Result result,
                            MGConnectionManager.MGResponse response) {
                        final SyncNotifyData.Result converted = toResult(result);
                        if (type != SyncConfig.SyncType.CONTENT || (converted != SyncNotifyData.Result.RESULT_OK
                                && converted != SyncNotifyData.Result.RESULT_OK_NOUPDATE)) {
                            finish(type, generation, converted);
                            return;
                        }
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                SyncNotifyData.Result shelf = syncMainShelf();
                                finish(type, generation, shelf != SyncNotifyData.Result.RESULT_OK_NOUPDATE ? shelf : converted);
                            }
                        });
                    }
                });
    }

    /**
     * Makes the main shelf (SHELF_CONTENT_INFO) hold one entry per content in DOWNLOAD_LIST:
     * entries of contents no longer stored go, stored contents without an entry get one dated
     * from their download.
     *
     * @return RESULT_OK when the shelf changed, RESULT_OK_NOUPDATE when not, RESULT_NG when it
     *         could not be written
     */
    private SyncNotifyData.Result syncMainShelf() {
        MGDatabaseManager databaseManager = ((PBApplication) context).getDatabaseManager();
        Map<String, MGDownloadedContentsListItem> downloaded = new HashMap<String, MGDownloadedContentsListItem>();
        databaseManager.loadDownloadList(downloaded);
        Map<String, MGDatabaseManager.ShelfContentsInfo> stored = new HashMap<String, MGDatabaseManager.ShelfContentsInfo>();
        for (MGDatabaseManager.ShelfContentsInfo info : databaseManager.getShelfContents()) {
            stored.put(info.contentsId, info);
        }
        List<MGDatabaseManager.ShelfContentsInfo> shelf = new ArrayList<MGDatabaseManager.ShelfContentsInfo>();
        boolean changed = false;
        for (String contentId : downloaded.keySet()) {
            if (contentId == null) {
                continue;
            }
            MGDatabaseManager.ShelfContentsInfo info = stored.get(contentId);
            if (info == null) {
                ContentsInfo contentsInfo = databaseManager.getContentsInfo(contentId);
                Date date = (contentsInfo != null && contentsInfo.downloadedDate != null) ? contentsInfo.downloadedDate : new Date();
                info = new MGDatabaseManager.ShelfContentsInfo(contentId, date, false, true, date);
                changed = true;
            }
            shelf.add(info);
        }
        if (shelf.size() != stored.size()) {
            changed = true;
        }
        if (!changed) {
            return SyncNotifyData.Result.RESULT_OK_NOUPDATE;
        }
        return databaseManager.saveShelfContentInfos(shelf) ? SyncNotifyData.Result.RESULT_OK : SyncNotifyData.Result.RESULT_NG;
    }

    /**
     * Downloads every purchased content that is not on storage; ends when each of them has
     * ended: RESULT_OK when all came, RESULT_NG_WITH_NETWORK when the connection stopped one,
     * RESULT_NG when one failed, RESULT_OK_NOUPDATE when there was none.
     */
    private void downloadAll(final int generation) {
        final SyncConfig.SyncType type = SyncConfig.SyncType.DOWNLOAD_CONTENT_ALL;
        List<MGOnlineContentsListItem> items = new ArrayList<MGOnlineContentsListItem>();
        MGContentsManager.checkLock.lock();
        try {
            for (MGOnlineContentsListItem item : MGContentsManager.onlineContentsCache.values()) {
                // 0x200: purchased, not downloaded.
                if (item.matchesStatusFilterLocked(0x200)) {
                    items.add(item);
                }
            }
        } finally {
            MGContentsManager.checkLock.unlock();
        }
        if (items.isEmpty()) {
            finish(type, generation, SyncNotifyData.Result.RESULT_OK_NOUPDATE);
            return;
        }
        final PBApplication application = (PBApplication) context;
        final TypeState state = states.get(type);
        Observer observer = new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                ObserverNotificationInfo.DownloadingInfo info = ((ObserverNotificationInfo) data).downloadingInfo;
                if (info.notifyType == ObserverNotificationInfo.DownloadingInfo.NotifyType.DOWNLOADINGINFO_DOWNLOADED) {
                    batchEnded(generation, info.contentId, info.errorCode);
                }
            }
        };
        synchronized (this) {
            state.batch = new HashSet<String>();
            for (MGOnlineContentsListItem item : items) {
                state.batch.add(item.contentsId);
            }
            state.batchResult = SyncNotifyData.Result.RESULT_OK;
            state.batchObserver = observer;
        }
        application.getDownloadServiceManager().addObserver(observer);
        for (MGOnlineContentsListItem item : items) {
            application.getDownloadManager().startDownload(item.contentsId, false, new MGTaskManager.ConnectionNotifyListener() {
                @Override
                public boolean onConnectionNotify(int requestType, int errorCode, String contentsId, MGLightContentsListItem lightItem,
                        List<SubContent> subContents) {
                    if (errorCode != 0) {
                        batchEnded(generation, contentsId, errorCode);
                    }
                    return false;
                }
            }, new DownloadPlan(false, item.isAvailableAndSpecial(), false, false), false);
        }
    }

    /** One content of the batch download ended with that code. */
    private void batchEnded(int generation, String contentId, int errorCode) {
        SyncConfig.SyncType type = SyncConfig.SyncType.DOWNLOAD_CONTENT_ALL;
        TypeState state = states.get(type);
        SyncNotifyData.Result result;
        synchronized (this) {
            if (state.generation != generation || state.batch == null || !state.batch.remove(contentId)) {
                return;
            }
            if (errorCode == -11) {
                state.batchResult = SyncNotifyData.Result.RESULT_NG_WITH_NETWORK;
            } else if (errorCode != 0 && state.batchResult == SyncNotifyData.Result.RESULT_OK) {
                state.batchResult = SyncNotifyData.Result.RESULT_NG;
            }
            if (!state.batch.isEmpty()) {
                return;
            }
            result = state.batchResult;
        }
        finish(type, generation, result);
    }

    /** Ends the run of that generation with the result, and starts the sync asked for meanwhile. */
    private void finish(SyncConfig.SyncType type, int generation, SyncNotifyData.Result result) {
        TypeState state = states.get(type);
        Observer batchObserver;
        boolean again;
        synchronized (this) {
            if (!state.running || state.generation != generation) {
                return;
            }
            state.running = false;
            state.generation++;
            batchObserver = state.batchObserver;
            state.batch = null;
            state.batchObserver = null;
            announce(type, state.runObserver, SyncNotifyData.State.SYNC_FINISH, result);
            state.runObserver = null;
            again = state.requested && (!paused || state.forced);
        }
        if (batchObserver != null) {
            ((PBApplication) context).getDownloadServiceManager().deleteObserver(batchObserver);
        }
        if (again) {
            startSync(type);
        }
    }

    /** Posts a notice to the type's observers, to the observers of every type and to the given one. */
    private void announce(final SyncConfig.SyncType type, final Observer observer, SyncNotifyData.State syncState,
            SyncNotifyData.Result result) {
        final SyncNotifyData data = new SyncNotifyData(type, syncState, result);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                states.get(type).observers.post(data);
                allObservers.post(data);
                if (observer != null) {
                    observer.update(null, data);
                }
            }
        });
    }

    private static SyncNotifyData.Result toResult(MGPurchaseContentsManager.ContentsManagerContentsSyncResultListener.Result result) {
        switch (result) {
            case RESULT_OK:
                return SyncNotifyData.Result.RESULT_OK;
            case RESULT_OK_NOUPDATE:
                return SyncNotifyData.Result.RESULT_OK_NOUPDATE;
            case RESULT_NG_WITH_NETWORK:
                return SyncNotifyData.Result.RESULT_NG_WITH_NETWORK;
            default:
                return SyncNotifyData.Result.RESULT_NG;
        }
    }

    private MGPurchaseContentsManager purchaseContentsManager() {
        return ((PBApplication) context).getPurchaseContentsManager();
    }
}
