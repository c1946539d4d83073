package com.talbeza.android.sh_onepiece.common;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import com.talbeza.android.sh_onepiece.PBApplication;
import com.talbeza.android.sh_onepiece.common.connect.LightContentsListConnect;
import com.talbeza.android.sh_onepiece.common.connect.UserContentsListConnect;
import com.talbeza.android.sh_onepiece.common.util.UserContentsJsonTools;
import com.talbeza.android.sh_onepiece.debug_window.DebugWindow;
import com.talbeza.android.sh_onepiece.inapp_billing.BillingConsts;
import com.talbeza.android.sh_onepiece.inapp_billing.BillingManager;
import com.talbeza.android.sh_onepiece.inapp_billing.BillingPurchaseResult;
import com.talbeza.android.sh_onepiece.store.view.CoinConsumptionDialog;
import com.talbeza.android.sh_onepiece.sync.SyncManager;
import com.talbeza.android.sh_onepiece.sync.contents.SyncTargetContents.SyncListener;
import com.talbeza.android.sh_onepiece.viewer.common.EndFunctionUtils;

import org.json.JSONException;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * The store side of the contents: keeps the online contents list in step with the store (the
 * contents list sync, {@link UpdateContentsListExecutor}), runs purchases (coin checkouts and
 * Play billing), fetches single contents, and deletes downloaded contents.
 * <p>
 * It is an Observable; observers get an {@link ObserverNotificationInfo} for contents list
 * progress (CONTENTS_LIST_RECEIVED_OBSERVER), status changes of a content, the end of a
 * bookshelf update and the end of the move of the contents list to its own database.
 * The pieces MGPurchaseContentsManager$20 to $23 and $UpdateContentsListExecutor$N hold parts of
 * its work and reach its state through the static accessors below.
 */
public class MGPurchaseContentsManager extends Observable {

    // ----- nested types ----- //

    /** Result of a contents list sync. */
    public interface ContentsManagerContentsSyncResultListener {
        enum Result {
            RESULT_OK,
            RESULT_OK_NOUPDATE,
            RESULT_NG,
            RESULT_NG_WITH_NETWORK
        }

        /** @param response the store's answer when the sync failed on it, else null */
        void onSyncResult(Result result, MGConnectionManager.MGResponse response);
    }

    /** The contents sync as the sync manager drives it (MGPurchaseContentsManager$20). */
    public interface ContentsManagerToolsForSync {
        boolean isSyncable();

        boolean canStartSync();

        boolean startSync(ContentsManagerContentsSyncResultListener listener);

        boolean requestSync(ContentsManagerContentsSyncResultListener listener);
    }

    /** Where a purchase was started from (sent to analytics by its name). */
    public enum PurchaseProcess {
        NONE,
        NORMAL,
        PURCHASE_CONTINUATIONS_FROM_VIEWER,
        FROM_LOOKINSIDE_VIEWER;

        /**
         * True when the coin balance is read again and the coin consumption dialog is shown
         * before the checkout: purchases from the store screens. The viewer asks in its own dialog.
         */
        public boolean isRecheckoutTarget() {
            return this == NORMAL;
        }
    }

    /**
     * Outcome of one Play billing reply. MGPurchaseContentsManager$22 switches on the ordinal, so
     * the order is fixed.
     */
    public enum BILLING_RESULT {
        /** Paid (and verified by the store): the content is downloaded. */
        RESULT_OK,
        /** A restored purchase: the content becomes purchased, not downloaded. */
        RESULT_OK_RESTORE_TRANSACTION,
        /** The user cancelled. */
        RESULT_CANCEL,
        /** The purchase failed. */
        RESULT_NG,
        /** A restore is needed first. */
        RESULT_DO_RESTORE_TRANSACTION,
        /** The restore failed. */
        RESULT_NG_RESTORE_TRANSACTION,
        /** The purchase was refunded. */
        RESULT_REFUNDED,
        /** Nothing to do. */
        RESULT_IGNORE,
        /** The account already owns the product. */
        RESULT_ALREADY_PURCHASED
    }

    /** Decides after the order check or the billing reply whether the buyer handles the rest. */
    public interface OnCheckOrderNotifyListener {
        enum CheckOrderType {
            PUBLIS_CHECK_ORDER,
            BILLING
        }

        /**
         * @return true when the listener handled the result (no download starts)
         */
        boolean onCheckOrder(int requestId, CheckOrderType type, List<MGTaskManager.ConnectionNotifyListener.SubContent> contents);
    }

    /** Answer of a coin checkout. */
    public interface ConnectCoinCheckoutsListener {
        /** @param contentList the contents bought (null when the checkout did not run) */
        void onCheckoutCompleted(MGConnectionManager.MGResponse response, List<MGLightContentsListItem> contentList);
    }

    /** End of deleteDownloadContents. */
    public interface DeleteDownloadContentsListener {
        void onDeleteDownloadContents();
    }

    /** Reloads the volume list shown for a bulk purchase. */
    public interface VolumeRefresher {
        void refresh();
    }

    /** One purchase in progress, by content id. */
    public static class BuyContentsInfo {
        public final String productId;
        /** The buyer; told the outcome. */
        public final MGTaskManager.ConnectionNotifyListener notifyListener;
        public final OnCheckOrderNotifyListener checkOrderListener;
        /** DownloadPlan.streaming of the download after the purchase. */
        public final boolean downloadPlanType;
        /** DownloadPlan.resume of the download after the purchase. */
        public final boolean resumeDownload;
        public final PurchaseProcess purchaseProcess;
        /** True once the order check has been answered (or when none is wanted). */
        public boolean isOrderChecked;

        public BuyContentsInfo(String productId, MGTaskManager.ConnectionNotifyListener notifyListener,
                OnCheckOrderNotifyListener checkOrderListener, boolean downloadPlanType, boolean resumeDownload,
                PurchaseProcess purchaseProcess) {
            this.productId = productId;
            this.notifyListener = notifyListener;
            this.checkOrderListener = checkOrderListener;
            this.downloadPlanType = downloadPlanType;
            this.resumeDownload = resumeDownload;
            this.purchaseProcess = purchaseProcess;
            this.isOrderChecked = checkOrderListener == null;
        }
    }

    /** Whether the sync manager asked for a sync that waits for the next resume. */
    public static class SyncStatus {
        private volatile boolean syncRequested;

        public boolean isSyncRequested() {
            return syncRequested;
        }

        public void setSyncRequested(boolean syncRequested) {
            this.syncRequested = syncRequested;
        }
    }

    /**
     * Forwards the billing replies to MGPurchaseContentsManager$22, except while a coin checkout
     * runs (not available): replies of that time are held and forwarded when it ends.
     */
    public static class PurchaseObserver implements Observer {
        private final Observer target;
        private final List<Object[]> held = new ArrayList<Object[]>();
        private boolean available = true;

        public PurchaseObserver(Observer target) {
            this.target = target;
        }

        @Override
        public void update(Observable observable, Object data) {
            synchronized (this) {
                if (!available) {
                    held.add(new Object[]{observable, data});
                    return;
                }
            }
            target.update(observable, data);
        }

        public void setAvailable(boolean available) {
            List<Object[]> replies;
            synchronized (this) {
                this.available = available;
                if (!available || held.isEmpty()) {
                    return;
                }
                replies = new ArrayList<Object[]>(held);
                held.clear();
            }
            for (Object[] reply : replies) {
                target.update((Observable) reply[0], reply[1]);
            }
        }
    }

    /** A light contents list read from a body (see {@link #createLightContentsListTask}). */
    public static class LightContentsListTask {
        private final List<MGLightContentsListItem> result;

        LightContentsListTask(List<MGLightContentsListItem> result) {
            this.result = result;
        }

        /** The items; empty when the body was no contents list or the task was cancelled. */
        public List<MGLightContentsListItem> getResult() {
            return result;
        }
    }

    /**
     * One run of the contents list sync: the user's depended contents list ($8), then the
     * contents list page by page ($2), the removal of the contents the store no longer lists
     * ($16), and the user contents and following contents syncs ($3). Each step ends in
     * notifySyncResult.
     */
    public static class UpdateContentsListExecutor {

        /** Handler of the run's steps (main thread). */
        public static class ExecutorHandler extends Handler {
            private final UpdateContentsListExecutor executor;

            ExecutorHandler(UpdateContentsListExecutor executor) {
                super(Looper.getMainLooper());
                this.executor = executor;
            }

            /**
             * Goes on after the depended contents list: with true the contents list pages are
             * fetched, with false the run ends without a change.
             */
            public void proceed(boolean fetchList) {
                if (!fetchList) {
                    notifySyncResult(executor, ContentsManagerContentsSyncResultListener.Result.RESULT_OK_NOUPDATE, null);
                    return;
                }
                DebugWindow.setDependedListLoading(false);
                executor.fetchPage(1);
            }

            @Override
            public void handleMessage(Message msg) {
            }
        }

        public final MGPurchaseContentsManager manager;
        public final boolean forceUpdate;
        private final ExecutorHandler handler;
        private final Object dependedItemsLock = new Object();
        private final Map<String, UserContentsJsonTools.UserContentsDependedListParser.UserContentsDependedItem> dependedItems =
                new LinkedHashMap<String, UserContentsJsonTools.UserContentsDependedListParser.UserContentsDependedItem>();
        private final Object retainedItemsLock = new Object();
        private final Map<String, MGOnlineContentsListItem> retainedItems = new HashMap<String, MGOnlineContentsListItem>();
        /** Ids the store listed in this run. */
        private final Set<String> receivedIds = Collections.synchronizedSet(new HashSet<String>());
        private volatile int requestPage = 1;
        private volatile int nextRequestPage = 0;
        private volatile AsyncTask<?, ?, ?> currentTask;
        private volatile MGConnectionManager.MGResponse lastResponse;
        private volatile Thread syncThread;
        private volatile boolean cancelled;
        private volatile boolean stopped;
        private volatile boolean finished;
        /** Items were added or removed in this run. */
        private volatile boolean changed;

        public UpdateContentsListExecutor(MGPurchaseContentsManager manager, boolean forceUpdate) {
            this.manager = manager;
            this.forceUpdate = forceUpdate;
            this.handler = new ExecutorHandler(this);
        }

        /** Starts the run with the depended contents list. */
        public void start() {
            DebugWindow.setDependedListLoading(true);
            manager.notifyContentsList(true, false, false, false);
            currentTask = new MGPurchaseContentsManager$UpdateContentsListExecutor$8(this).execute();
        }

        public boolean isCancelled() {
            return cancelled;
        }

        /** Ends the run at its next step; the listener hears RESULT_OK_NOUPDATE. */
        public void cancel() {
            cancelled = true;
            AsyncTask<?, ?, ?> task = currentTask;
            if (task != null) {
                task.cancel(false);
            }
        }

        /** Ends the run without any notice. */
        public void stop() {
            stopped = true;
            cancel();
        }

        private void fetchPage(int page) {
            requestPage = page;
            DebugWindow.setContentsListLoading(true);
            currentTask = new MGPurchaseContentsManager$UpdateContentsListExecutor$2(this, MGConnectionManager.CONTENTS_LIST_URL,
                    forceUpdate, new Runnable() {
                        @Override
                        public void run() {
                            finishList();
                        }
                    }).execute();
        }

        /** After the last page: drops the contents no longer listed, then runs the user syncs. */
        private void finishList() {
            manager.worker.execute(new Runnable() {
                @Override
                public void run() {
                    List<MGOnlineContentsListItem> missing = new ArrayList<MGOnlineContentsListItem>();
                    for (MGOnlineContentsListItem item : manager.snapshotItems()) {
                        if (!receivedIds.contains(item.contentsId)) {
                            missing.add(item);
                        }
                    }
                    if (!missing.isEmpty()
                            && new MGPurchaseContentsManager$UpdateContentsListExecutor$16(UpdateContentsListExecutor.this).operate(missing) > 0) {
                        changed = true;
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            DebugWindow.setContentsListLoading(false);
                            if (stopped) {
                                return;
                            }
                            DebugWindow.setSyncRunning(true);
                            Thread thread = new Thread(new MGPurchaseContentsManager$UpdateContentsListExecutor$3(UpdateContentsListExecutor.this));
                            setSyncThread(UpdateContentsListExecutor.this, thread);
                            thread.start();
                        }
                    });
                }
            });
        }

        // ----- accessors of the $N pieces ----- //

        public static MGDatabaseManager getDatabaseManager(UpdateContentsListExecutor executor) {
            return executor.manager.databaseManager();
        }

        public static Object getDependedItemsLock(UpdateContentsListExecutor executor) {
            return executor.dependedItemsLock;
        }

        public static Map<String, UserContentsJsonTools.UserContentsDependedListParser.UserContentsDependedItem> getDependedItems(
                UpdateContentsListExecutor executor) {
            return executor.dependedItems;
        }

        public static Object getRetainedItemsLock(UpdateContentsListExecutor executor) {
            return executor.retainedItemsLock;
        }

        /** Contents fetched on their own during the run; they stay even when the list lacks them. */
        public static Map<String, MGOnlineContentsListItem> getRetainedItems(UpdateContentsListExecutor executor) {
            return executor.retainedItems;
        }

        public static Context getContext(UpdateContentsListExecutor executor) {
            return executor.manager.context;
        }

        /** The page being fetched, from 1. */
        public static int getRequestPage(UpdateContentsListExecutor executor) {
            return executor.requestPage;
        }

        public static int getNextRequestPage(UpdateContentsListExecutor executor) {
            return executor.nextRequestPage;
        }

        /** @param page the page after the one fetched; 0 when it was the last */
        public static void setNextRequestPage(UpdateContentsListExecutor executor, int page) {
            executor.nextRequestPage = page;
        }

        public static void updateRequestPage(UpdateContentsListExecutor executor) {
            executor.requestPage = executor.nextRequestPage;
        }

        public static boolean hasMorePages(UpdateContentsListExecutor executor) {
            return executor.requestPage > 0;
        }

        public static void updatePagingState(UpdateContentsListExecutor executor, boolean needMore,
                MGConnectionManager.MGResponse response, int requestPage) {
            executor.lastResponse = response;
        }

        public static void setCurrentTask(UpdateContentsListExecutor executor, AsyncTask<?, ?, ?> task) {
            executor.currentTask = task;
        }

        public static MGConnectionManager.MGResponse getLastResponse(UpdateContentsListExecutor executor) {
            return executor.lastResponse;
        }

        public static boolean isStopped(UpdateContentsListExecutor executor) {
            return executor.stopped;
        }

        public static ExecutorHandler getHandler(UpdateContentsListExecutor executor) {
            return executor.handler;
        }

        public static void setSyncThread(UpdateContentsListExecutor executor, Thread thread) {
            executor.syncThread = thread;
        }

        public static MGPurchaseContentsManager getContentsManager(UpdateContentsListExecutor executor) {
            return executor.manager;
        }

        /**
         * Keeps the response of a failed step (-7 for a cancel) for the next notice; forceUpdate
         * is null when the step had none.
         */
        public static void handleError(UpdateContentsListExecutor executor, int errorCode,
                MGConnectionManager.MGResponse response, Boolean forceUpdate) {
            Log.w("PUBLIS", "MGPurchaseContentsManager:UpdateContentsListExecutor error " + errorCode + " forceUpdate=" + forceUpdate);
            if (response != null) {
                executor.lastResponse = response;
            }
        }

        /**
         * Ends the run (once): the manager stops syncing, observers hear the list completed and
         * the sync result listener hears the result.
         */
        public static void notifySyncResult(UpdateContentsListExecutor executor,
                ContentsManagerContentsSyncResultListener.Result result, MGConnectionManager.MGResponse response) {
            if (executor.finished) {
                return;
            }
            executor.finished = true;
            executor.manager.endSync(executor, result, response, executor.changed);
        }

        /**
         * Reads one page of the contents list (on a worker thread): its items replace those of
         * the registry (keeping their status) and are stored. Then the next page is fetched, or
         * onFinished runs after the last.
         *
         * @param body "empty_v1_json" when the page did not change
         */
        public static void parseContentsList(final UpdateContentsListExecutor executor, final String body,
                final MGConnectionManager.MGResponse response, final boolean forceUpdate, final boolean needMore,
                final int oldRequestPage, final int requestPage, MGContentsManager.ContentsItemType itemType,
                final Runnable onFinished) {
            executor.manager.worker.execute(new Runnable() {
                @Override
                public void run() {
                    boolean ok = true;
                    if (!"empty_v1_json".equals(body)) {
                        try {
                            OnlineContentsJsonParser.Page page = OnlineContentsJsonParser.parse(response.body,
                                    executor.manager.databaseManager(), executor.manager.itemLock);
                            for (MGOnlineContentsListItem item : page.items) {
                                if (executor.manager.register(item, true)) {
                                    executor.changed = true;
                                }
                                executor.receivedIds.add(item.contentsId);
                            }
                        } catch (JSONException e) {
                            Log.e("PUBLIS", "MGPurchaseContentsManager:parseContentsList bad page " + oldRequestPage, e);
                            ok = false;
                        }
                    }
                    final boolean parsed = ok;
                    executor.manager.notifyContentsList(false, true, false, false);
                    executor.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isStopped(executor)) {
                                return;
                            }
                            if (!parsed) {
                                DebugWindow.setContentsListLoading(false);
                                notifySyncResult(executor, ContentsManagerContentsSyncResultListener.Result.RESULT_NG, response);
                                return;
                            }
                            if (executor.isCancelled()) {
                                DebugWindow.setContentsListLoading(false);
                                notifySyncResult(executor, ContentsManagerContentsSyncResultListener.Result.RESULT_OK_NOUPDATE, null);
                                return;
                            }
                            if (needMore) {
                                executor.currentTask = new MGPurchaseContentsManager$UpdateContentsListExecutor$2(executor,
                                        MGConnectionManager.CONTENTS_LIST_URL, forceUpdate, onFinished).execute();
                            } else {
                                onFinished.run();
                            }
                        }
                    });
                }
            });
        }

        /** Syncs the contents the account holds (on the calling thread). */
        public static void startUserContentsSync(UpdateContentsListExecutor executor, SyncListener listener) {
            MGConnectionManager.MGResponse response = executor.manager.syncUserContents();
            int code = MGConnectionManager.getErrorCode(response.resultCode);
            listener.onSyncFinished(listener, code == 0 ? SyncListener.Result.RESULT_OK : SyncListener.Result.RESULT_NG_WITH_NETWORK,
                    response);
        }

        /**
         * Fetches the contents the account holds that the contents list lacks (on the calling
         * thread), so each held content has its item.
         */
        public static void startFollowingContentsSync(UpdateContentsListExecutor executor, SyncListener listener) {
            MGConnectionManager.MGResponse failed = null;
            boolean fetched = false;
            for (String contentId : executor.manager.heldContentIds) {
                if (executor.isCancelled()) {
                    break;
                }
                if (MGContentsManager.onlineContentsCache.get(contentId) != null) {
                    continue;
                }
                MGConnectionManager.MGResponse response = MGConnectionManager.getContent(SLIM_CONFIG.appId, contentId);
                int code = MGConnectionManager.getErrorCode(response.resultCode);
                if (code == -39) {
                    continue;
                }
                MGOnlineContentsListItem item = code == 0 ? executor.manager.readContent(response) : null;
                if (item == null) {
                    failed = response;
                    continue;
                }
                synchronized (executor.retainedItemsLock) {
                    executor.retainedItems.put(item.contentsId, item);
                }
                item.setCompletedLocked(true);
                executor.manager.register(item, true);
                fetched = true;
            }
            if (failed != null) {
                listener.onSyncFinished(listener, SyncListener.Result.RESULT_NG_WITH_NETWORK, failed);
            } else {
                listener.onSyncFinished(listener, fetched ? SyncListener.Result.RESULT_OK : SyncListener.Result.RESULT_OK_NOUPDATE, null);
            }
        }

        /** Runs the sync asked for while this one ran (see MGPurchaseContentsManager$22). */
        public static void startNextUpdate(UpdateContentsListExecutor executor) {
            MGPurchaseContentsManager manager = executor.manager;
            if (manager.syncPending) {
                manager.syncPending = false;
                manager.refreshContentsList(null);
            }
        }
    }

    // ----- state ----- //

    private static final String IF_NONE_MATCH_PREFIX = "contents-list-";
    private static final String KEY_RESTORED = "APPDATA_KEY_ALREADY_RUN_RESTORE_TRANSACTIONS";
    /** Retries of a coin checkout after re-authentication. */
    private static final int MAX_CHECKOUT_RETRY = 4;

    public final Context context;
    /** The account the contents sync runs for (MGAccountManager#getAccountId). */
    public volatile String userId;
    /** The sync as the sync manager drives it. */
    public final ContentsManagerToolsForSync toolsForSync;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExecutorService worker = Executors.newCachedThreadPool();
    private final ReentrantReadWriteLock itemLock = new ReentrantReadWriteLock();
    private final Object syncLock = new Object();
    private final SyncStatus syncStatus = new SyncStatus();
    private volatile boolean syncing;
    private volatile boolean syncPending;
    private volatile boolean waitingForNetwork;
    private volatile ContentsManagerContentsSyncResultListener syncResultListener;
    private volatile UpdateContentsListExecutor executor;
    /** Contents the account holds, as the last user contents sync read them. */
    private volatile List<String> heldContentIds = new ArrayList<String>();

    private final Map<String, BuyContentsInfo> buyContentsMap = Collections.synchronizedMap(new LinkedHashMap<String, BuyContentsInfo>());
    private volatile List<String> multiCheckoutContentIds;
    private volatile MGTaskManager.ConnectionNotifyListener multiCheckoutListener;
    private volatile VolumeRefresher volumeRefresher;
    private volatile CoinConsumptionDialog coinConsumptionDialog;
    private final Set<Activity> coinLackDialogActivities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());
    private volatile WeakReference<Activity> activity = new WeakReference<Activity>(null);
    private volatile EndFunctionUtils endFunctionUtils;

    private BillingManager billingManager;
    private final PurchaseObserver purchaseObserver;

    private final Object loadLock = new Object();
    private boolean loadStarted;
    private volatile boolean contentsListInitialized;
    private volatile boolean movingContentListData;
    private final List<MGContentsManager.ContentsListOperationRunner> waitingOperations =
            new ArrayList<MGContentsManager.ContentsListOperationRunner>();

    public MGPurchaseContentsManager(Context context) {
        this.context = context.getApplicationContext();
        this.toolsForSync = new MGPurchaseContentsManager$20(this);
        this.purchaseObserver = new PurchaseObserver(new MGPurchaseContentsManager$22(this));
    }

    private PBApplication application() {
        return (PBApplication) context;
    }

    private MGDatabaseManager databaseManager() {
        return application().getDatabaseManager();
    }

    // ----- static accessors of the $N pieces and their helpers ----- //

    public static SyncStatus getSyncStatus(MGPurchaseContentsManager manager) {
        return manager.syncStatus;
    }

    public static Object getSyncLock(MGPurchaseContentsManager manager) {
        return manager.syncLock;
    }

    public static Handler getHandler(MGPurchaseContentsManager manager) {
        return manager.handler;
    }

    public static Context getContext(MGPurchaseContentsManager manager) {
        return manager.context;
    }

    /** The database the manager keeps its settings in. */
    public static MGDatabaseManager getAppDataStore(MGPurchaseContentsManager manager) {
        return manager.databaseManager();
    }

    public static void setSyncResultListener(MGPurchaseContentsManager manager, ContentsManagerContentsSyncResultListener listener) {
        manager.syncResultListener = listener;
    }

    public static ContentsManagerContentsSyncResultListener getSyncResultListener(MGPurchaseContentsManager manager) {
        return manager.syncResultListener;
    }

    /** Purchases in progress by content id. */
    public static Map<String, BuyContentsInfo> getBuyContentsMap(MGPurchaseContentsManager manager) {
        return manager.buyContentsMap;
    }

    public static BuyContentsInfo getBuyContentsInfo(MGPurchaseContentsManager manager, String contentsId) {
        return contentsId == null ? null : manager.buyContentsMap.get(contentsId);
    }

    public static SyncManager getSyncManager(MGPurchaseContentsManager manager) {
        return manager.application().getSyncManager();
    }

    /** Marks a contents list sync to run once the running one ends. */
    public static void setSyncPending(MGPurchaseContentsManager manager, boolean pending) {
        manager.syncPending = pending;
    }

    public static MGDownloadManager getDownloadManager(MGPurchaseContentsManager manager) {
        return manager.application().getDownloadManager();
    }

    public static CoinManager getCoinManager(MGPurchaseContentsManager manager) {
        return manager.application().getCoinManager();
    }

    public static BillingManager getBillingManager(MGPurchaseContentsManager manager) {
        return manager.billingManager();
    }

    public static PurchaseObserver getPurchaseObserver(MGPurchaseContentsManager manager) {
        return manager.purchaseObserver;
    }

    public static CoinConsumptionDialog getCoinConsumptionDialog(MGPurchaseContentsManager manager) {
        return manager.coinConsumptionDialog;
    }

    public static void setCoinConsumptionDialog(MGPurchaseContentsManager manager, CoinConsumptionDialog dialog) {
        manager.coinConsumptionDialog = dialog;
    }

    /** The activity set by {@link #setActivity}, or null when it is gone. */
    public static Activity getActivity(MGPurchaseContentsManager manager) {
        return manager.activity.get();
    }

    /** Activities showing the coin lack dialog (weakly held). */
    public static Set<Activity> getCoinLackDialogActivities(MGPurchaseContentsManager manager) {
        return manager.coinLackDialogActivities;
    }

    /** Start of the If-None-Match value of the contents list requests. */
    public static String getIfNoneMatchPrefix(MGPurchaseContentsManager manager) {
        return IF_NONE_MATCH_PREFIX;
    }

    /** Contents of the bulk purchase in progress, or null for a single purchase. */
    public static List<String> getMultiCheckoutContentIds(MGPurchaseContentsManager manager) {
        return manager.multiCheckoutContentIds;
    }

    public static MGTaskManager.ConnectionNotifyListener getMultiCheckoutListener(MGPurchaseContentsManager manager) {
        return manager.multiCheckoutListener;
    }

    public static VolumeRefresher getVolumeRefresher(MGPurchaseContentsManager manager) {
        return manager.volumeRefresher;
    }

    /**
     * Tells the buyer the result of a purchase: listener.onConnectionNotify(0, code, id, light,
     * null). The item's status is read again first.
     */
    public static void notifyPurchaseResult(MGPurchaseContentsManager manager, int resultCode, MGOnlineContentsListItem item,
            MGLightContentsListItem lightItem, MGTaskManager.ConnectionNotifyListener listener) {
        if (item != null) {
            item.refreshStatus();
            manager.notifyStatusChanged(item);
        }
        if (listener != null) {
            listener.onConnectionNotify(0, resultCode, item == null ? null : item.contentsId, lightItem, null);
        }
    }

    /** Shows a billing error; the buyer hears the code when the user closes it. */
    public static void notifyBillingError(final MGPurchaseContentsManager manager, final String message, final int resultCode,
            final MGOnlineContentsListItem item, final MGTaskManager.ConnectionNotifyListener listener) {
        manager.handler.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity(manager);
                if (activity == null || activity.isFinishing()) {
                    notifyPurchaseResult(manager, resultCode, item, null, listener);
                    return;
                }
                MGDialogManager.showMessageDialog(activity, message, manager.context.getString(com.talbeza.android.sh_onepiece.R.string.MGV_DLG_LABEL_OK),
                        new MGDialogManager.SingleBtnAlertDlgListener() {
                            @Override
                            public void onConfirm() {
                                notifyPurchaseResult(manager, resultCode, item, null, listener);
                            }
                        });
            }
        });
    }

    /**
     * The outcome of a billing reply; a null state means the reply carried no purchase.
     */
    public static BILLING_RESULT toBillingResult(MGPurchaseContentsManager manager, BillingPurchaseResult result,
            BillingConsts.PurchaseState state) {
        boolean restore = result.requestCode == BillingConsts.REQUEST_RESTORE_TRANSACTIONS
                || result.requestCode == BillingConsts.REQUEST_RESTORE_TRANSACTIONS_BY_USER;
        if (state == null) {
            if (result.resultCode == BillingConsts.RESULT_USER_CANCELED) {
                return BILLING_RESULT.RESULT_CANCEL;
            }
            if (result.resultCode == BillingConsts.RESULT_ITEM_ALREADY_OWNED) {
                return BILLING_RESULT.RESULT_ALREADY_PURCHASED;
            }
            if (result.resultCode == BillingConsts.RESULT_OK) {
                return BILLING_RESULT.RESULT_IGNORE;
            }
            return restore ? BILLING_RESULT.RESULT_NG_RESTORE_TRANSACTION : BILLING_RESULT.RESULT_NG;
        }
        switch (state) {
            case PURCHASED:
                return restore ? BILLING_RESULT.RESULT_OK_RESTORE_TRANSACTION : BILLING_RESULT.RESULT_OK;
            case REFUNDED:
                return BILLING_RESULT.RESULT_REFUNDED;
            default:
                return restore ? BILLING_RESULT.RESULT_NG_RESTORE_TRANSACTION : BILLING_RESULT.RESULT_CANCEL;
        }
    }

    /** Downloads a purchased content again after the billing service reported it owned. */
    public static void startRedownload(MGPurchaseContentsManager manager, MGOnlineContentsListItem item,
            MGTaskManager.ConnectionNotifyListener listener) {
        getDownloadManager(manager).startDownload(item.contentsId, false, listener,
                new DownloadPlan(false, item.isAvailableAndSpecial(), false, false), false);
    }

    /**
     * Buys contents with coins at the store (on a worker thread). A -5 answer signs in again and
     * retries (at most four times). Coins change on the store only; on success the bought
     * contents become purchased here and the coin balance is read again when next asked.
     *
     * @param contentIds content ids, comma-separated
     * @param prices     coin prices in the same order, comma-separated
     */
    public static void checkoutCoinContents(final MGPurchaseContentsManager manager, final int retryCount,
            final String contentIds, final String prices, final ConnectCoinCheckoutsListener listener) {
        manager.purchaseObserver.setAvailable(false);
        manager.worker.execute(new Runnable() {
            @Override
            public void run() {
                MGConnectionManager.MGResponse response = MGConnectionManager.postCoinCheckout(SLIM_CONFIG.appId, contentIds, prices);
                int code = MGConnectionManager.getErrorCode(response.resultCode);
                if (code == -5 && retryCount < MAX_CHECKOUT_RETRY) {
                    new CoinCheckoutRetryHandler(manager, retryCount, contentIds, prices, listener).retry();
                    return;
                }
                List<MGLightContentsListItem> bought = new ArrayList<MGLightContentsListItem>();
                if (response.body != null && response.body.length != 0) {
                    try {
                        for (MGOnlineContentsListItem item : OnlineContentsJsonParser.parse(response.body,
                                manager.databaseManager(), manager.itemLock).items) {
                            MGOnlineContentsListItem known = MGContentsManager.getOnlineContentsItem(item.contentsId);
                            bought.add(new MGLightContentsListItem(known != null ? known : item));
                        }
                    } catch (JSONException e) {
                        Log.w("PUBLIS", "MGPurchaseContentsManager:checkoutCoinContents bad body", e);
                    }
                }
                if (code == 0 || code == 6) {
                    Date now = new Date();
                    for (MGLightContentsListItem item : bought) {
                        manager.setPurchasedDate(item.contentsId, now);
                    }
                    CoinManager coinManager = getCoinManager(manager);
                    if (coinManager != null) {
                        coinManager.clearCache();
                    }
                }
                if (listener != null) {
                    listener.onCheckoutCompleted(response, bought);
                }
            }
        });
    }

    /** Tells the observers a sync started ($20$1). */
    public static void notifySyncStarted(MGPurchaseContentsManager manager) {
        manager.notifyContentsList(true, false, false, false);
    }

    /**
     * Ends a sync the sync manager started through $20 (unless a list sync runs) and tells the
     * observers it completed.
     */
    public static void finishToolsSync(MGPurchaseContentsManager manager, boolean failed) {
        synchronized (manager.syncLock) {
            if (manager.executor == null) {
                manager.syncing = false;
            }
        }
        manager.notifyContentsList(false, false, true, failed, false);
    }

    // ----- sync ----- //

    /** True while a contents list sync runs. */
    public boolean isSyncing() {
        return syncing;
    }

    /** Marks the sync started (under the sync lock) and takes the account id it runs for. */
    public void markSyncStarted() {
        syncing = true;
        userId = application().getAccountManager().getAccountId();
    }

    /**
     * Syncs the contents list with the store; the listener (may be null) hears the end. When a
     * sync already runs, the listener hears the end of that one. Offline, the sync waits for the
     * network and the listener hears RESULT_NG_WITH_NETWORK.
     */
    public void refreshContentsList(final ContentsManagerContentsSyncResultListener listener) {
        if (MGConnectionManager.isOffline()) {
            waitingForNetwork = true;
            if (listener != null) {
                final MGConnectionManager.MGResponse response = new MGConnectionManager.MGResponse();
                response.resultCode = "L08";
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSyncResult(ContentsManagerContentsSyncResultListener.Result.RESULT_NG_WITH_NETWORK, response);
                    }
                });
            }
            return;
        }
        ensureContentsListLoaded();
        UpdateContentsListExecutor started;
        synchronized (syncLock) {
            if (listener != null) {
                syncResultListener = both(syncResultListener, listener);
            }
            if (executor != null) {
                return;
            }
            waitingForNetwork = false;
            markSyncStarted();
            executor = new UpdateContentsListExecutor(this, false);
            started = executor;
        }
        final UpdateContentsListExecutor toStart = started;
        handler.post(new Runnable() {
            @Override
            public void run() {
                toStart.start();
            }
        });
    }

    /** A listener telling first, then second (either may be null). */
    private static ContentsManagerContentsSyncResultListener both(final ContentsManagerContentsSyncResultListener first,
            final ContentsManagerContentsSyncResultListener second) {
        if (first == null) {
            return second;
        }
        return new ContentsManagerContentsSyncResultListener() {
            @Override
            public void onSyncResult(Result result, MGConnectionManager.MGResponse response) {
                first.onSyncResult(result, response);
                second.onSyncResult(result, response);
            }
        };
    }

    /** Called when an executor ends: clears the sync state and delivers the result. */
    private void endSync(UpdateContentsListExecutor ended, ContentsManagerContentsSyncResultListener.Result result,
            MGConnectionManager.MGResponse response, boolean changed) {
        synchronized (syncLock) {
            if (executor == ended) {
                executor = null;
            }
            syncing = false;
        }
        if (UpdateContentsListExecutor.isStopped(ended)) {
            return;
        }
        boolean failed = result == ContentsManagerContentsSyncResultListener.Result.RESULT_NG
                || result == ContentsManagerContentsSyncResultListener.Result.RESULT_NG_WITH_NETWORK;
        notifyContentsList(false, false, true, failed, changed);
        handler.post(new MGPurchaseContentsManager$21(this, result, response));
        EndFunctionUtils utils = endFunctionUtils;
        if (!failed && changed && utils != null && !utils.isPrepared()) {
            utils.startPrepareNextContent();
        }
    }

    /** Tells the bookshelf observers the bookshelf update ended. */
    public void notifyUpdateBookShelf(MGContentsManager.UpdateBookShelfNotificationType type,
            ContentsManagerContentsSyncResultListener.Result result) {
        ObserverNotificationInfo info = new ObserverNotificationInfo();
        info.type = ObserverNotificationInfo.ObserverType.BOOKSHELF_UPDATE_OBSERVER;
        info.bookshelfUpdateInfo = new ObserverNotificationInfo.BookshelfUpdateInfo();
        info.bookshelfUpdateInfo.updateType = ObserverNotificationInfo.BookshelfUpdateInfo.UpdateType.SYNC_FINISHED;
        post(info);
    }

    /**
     * Reads the user contents list and applies it (on the calling thread): see applyUserContents.
     *
     * @return the store's answer; its result code is "-1" when the body could not be read
     */
    public MGConnectionManager.MGResponse syncUserContents() {
        final MGConnectionManager.MGResponse response = new MGConnectionManager.MGResponse();
        new UserContentsListConnect(context, databaseManager(), userId).connect(new MGTaskManager.GetUserDependedDataConnectionListener() {
            @Override
            public void onResponse(int httpResponseCode, byte[] body, String resultCode) {
                response.statusCode = httpResponseCode;
                response.body = body;
                response.resultCode = resultCode;
            }
        });
        return applyUserContents(response);
    }

    /**
     * Applies a user contents list answer: the contents the account holds become purchased, and
     * USER_CONTENTS_LIST holds exactly their ids. An answer with a non-zero code is left alone;
     * one whose body cannot be read gets the result code "-1".
     */
    public MGConnectionManager.MGResponse applyUserContents(MGConnectionManager.MGResponse response) {
        if (MGConnectionManager.getErrorCode(response.resultCode) != 0) {
            return response;
        }
        final List<String> held = new ArrayList<String>();
        final Map<String, Date> purchasedDates = new HashMap<String, Date>();
        try {
            UserContentsJsonTools.UserContentsDependedListParser parser = new UserContentsJsonTools.UserContentsDependedListParser(response.body);
            while (parser.hasNext()) {
                UserContentsJsonTools.UserContentsDependedListParser.UserContentsDependedItem item = parser.next();
                if (item == null || item.contentsId == null || item.purchaseInfo == null) {
                    continue;
                }
                held.add(item.contentsId);
                Date date = null;
                if (item.purchaseInfo.purchase_date != null) {
                    try {
                        date = com.talbeza.android.util.DateUtils.dateFormat.parse(item.purchaseInfo.purchase_date);
                    } catch (java.text.ParseException e) {
                        date = null;
                    }
                }
                purchasedDates.put(item.contentsId, date != null ? date : new Date());
            }
            parser.close();
        } catch (IOException | RuntimeException e) {
            Log.w("PUBLIS", "MGPurchaseContentsManager:applyUserContents bad body", e);
            response.resultCode = "-1";
            return response;
        }
        final MGDatabaseManager databaseManager = databaseManager();
        databaseManager.runWriteTransaction(new MGDatabaseManager.WriteTransactinableRunner() {
            @Override
            public int execute(SQLiteDatabase db) {
                databaseManager.applyContentIds(db, held);
                db.setTransactionSuccessful();
                return held.size();
            }
        });
        heldContentIds = held;
        for (String contentId : held) {
            MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(contentId);
            if (item != null && !item.isCompletedLocked()) {
                setPurchasedDate(contentId, purchasedDates.get(contentId));
            }
        }
        return response;
    }

    // ----- contents list ----- //

    /** Loads the stored contents list into the registry once (on a worker thread). */
    private void ensureContentsListLoaded() {
        synchronized (loadLock) {
            if (loadStarted) {
                return;
            }
            loadStarted = true;
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                MGDatabaseManager databaseManager = databaseManager();
                if (needsMoveContentListData()) {
                    movingContentListData = true;
                    databaseManager.migrateLegacyTables();
                    movingContentListData = false;
                    ObserverNotificationInfo info = new ObserverNotificationInfo();
                    info.type = ObserverNotificationInfo.ObserverType.MOVE_CONTENT_LIST_DATA_TO_NEW_DB_OBSERVER;
                    post(info);
                }
                Map<String, MGOnlineContentsListItem> stored = new LinkedHashMap<String, MGOnlineContentsListItem>();
                int from = 0;
                int read;
                do {
                    read = databaseManager.loadContentsListPage(stored, itemLock.readLock(), itemLock.writeLock(), from, 500);
                    from += read;
                } while (read == 500);
                for (MGOnlineContentsListItem item : stored.values()) {
                    if (MGContentsManager.onlineContentsCache.get(item.contentsId) == null) {
                        MGContentsManager.addContents(item);
                    }
                }
                List<MGContentsManager.ContentsListOperationRunner> operations;
                synchronized (loadLock) {
                    contentsListInitialized = true;
                    operations = new ArrayList<MGContentsManager.ContentsListOperationRunner>(waitingOperations);
                    waitingOperations.clear();
                }
                for (MGContentsManager.ContentsListOperationRunner runner : operations) {
                    runner.operate(snapshotItems());
                }
                notifyContentsList(false, false, true, false, false);
            }
        });
    }

    /** True once the stored contents list is in the registry. */
    public boolean isContentsListInitialized() {
        return contentsListInitialized;
    }

    /** True while the contents list moves from the main database to its own. */
    public boolean isMovingContentListData() {
        return movingContentListData;
    }

    /** True when the main database still holds the contents list of an old version. */
    public boolean needsMoveContentListData() {
        MGDatabaseManager databaseManager = databaseManager();
        databaseManager.acquireDatabase();
        try {
            return databaseManager.hasTable(databaseManager.getReadableDb(), "CONTENTS_LIST");
        } finally {
            databaseManager.releaseDatabase();
        }
    }

    /**
     * Runs the operation on the whole contents list. Before the stored list is loaded the
     * operation waits for it and observers then hear the list completed.
     *
     * @return the operation's result; 0 when it waits
     */
    public int runContentsListOperation(MGContentsManager.ContentsListOperationRunner runner) {
        synchronized (loadLock) {
            if (!contentsListInitialized) {
                waitingOperations.add(runner);
                ensureContentsListLoadedLater();
                return 0;
            }
        }
        return runner.operate(snapshotItems());
    }

    private void ensureContentsListLoadedLater() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ensureContentsListLoaded();
            }
        });
    }

    private List<MGOnlineContentsListItem> snapshotItems() {
        MGContentsManager.checkLock.lock();
        try {
            return new ArrayList<MGOnlineContentsListItem>(MGContentsManager.onlineContentsCache.values());
        } finally {
            MGContentsManager.checkLock.unlock();
        }
    }

    /**
     * Puts a fetched item in the registry in place of the one held (keeping its status and
     * purchase) and optionally stores it.
     *
     * @return true when the registry had no item of that id or an older version of it
     */
    private boolean register(MGOnlineContentsListItem item, boolean store) {
        MGOnlineContentsListItem old = MGContentsManager.onlineContentsCache.get(item.contentsId);
        boolean changed = old == null || MGContentsManager.hasUpdate(old.getCoverVersion(), item.getCoverVersion());
        if (old != null) {
            if (old.isCompletedLocked() && !item.isCompletedLocked()) {
                item.setCompletedLocked(true);
                item.setLastUpdateDate(old.getLastUpdateDateLocked());
            }
            item.inheritFrom(old);
            item.setBillingCompleted(old.isBillingCompleted());
        }
        item.refreshStatus();
        MGContentsManager.addContents(item);
        if (store) {
            databaseManager().storeOnlineContentsListItem(item);
        }
        return changed;
    }

    /** The first content of a store answer ({"contents":[...]}), or null. */
    private MGOnlineContentsListItem readContent(MGConnectionManager.MGResponse response) {
        try {
            List<MGOnlineContentsListItem> items = OnlineContentsJsonParser.parse(response.body, databaseManager(), itemLock).items;
            return items.isEmpty() ? null : items.get(0);
        } catch (JSONException e) {
            Log.w("PUBLIS", "MGPurchaseContentsManager:readContent bad body", e);
            return null;
        }
    }

    /**
     * A content of the registry, or fetched from the store (on the calling thread, so never on
     * the main thread) and registered when the registry lacks it.
     *
     * @return the item, or null when the store has none or could not be reached
     */
    public MGOnlineContentsListItem findContentsItem(String contentsId) {
        MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(contentsId);
        if (item != null || contentsId == null) {
            return item;
        }
        MGConnectionManager.MGResponse response = MGConnectionManager.getContent(SLIM_CONFIG.appId, contentsId);
        if (MGConnectionManager.getErrorCode(response.resultCode) != 0) {
            return null;
        }
        item = readContent(response);
        if (item != null) {
            retain(item);
            register(item, false);
        }
        return item;
    }

    /** Keeps an item fetched on its own in a running sync. */
    private void retain(MGOnlineContentsListItem item) {
        UpdateContentsListExecutor running = executor;
        if (running != null) {
            synchronized (UpdateContentsListExecutor.getRetainedItemsLock(running)) {
                UpdateContentsListExecutor.getRetainedItems(running).put(item.contentsId, item);
            }
        }
    }

    /**
     * Fetches a content from the store and registers it (on a worker thread); the listener hears
     * onGetContentsList(code, resultCode) on the main thread (code 0 when registered, -39 when the
     * store has no such content).
     */
    public void requestContentsList(final String contentsId, final MGTaskManager.GetContentsListConnectionListener listener) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                MGConnectionManager.MGResponse response = MGConnectionManager.getContent(SLIM_CONFIG.appId, contentsId);
                int code = MGConnectionManager.getErrorCode(response.resultCode);
                if (code == 0) {
                    MGOnlineContentsListItem item = readContent(response);
                    if (item == null) {
                        code = -39;
                    } else {
                        retain(item);
                        register(item, MGContentsManager.onlineContentsCache.get(contentsId) != null);
                        notifyStatusChanged(item);
                    }
                }
                final int result = code;
                final String resultCode = response.resultCode;
                if (listener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onGetContentsList(result, resultCode);
                        }
                    });
                }
            }
        });
    }

    /** The items of these ids, in the same order: the registry's, or fetched from the store (on the calling thread); ids the store lacks are left out. */
    public ArrayList<MGOnlineContentsListItem> getOnlineContentsItems(List<String> contentIds) {
        ArrayList<MGOnlineContentsListItem> items = new ArrayList<MGOnlineContentsListItem>();
        for (String contentId : contentIds) {
            MGOnlineContentsListItem item = findContentsItem(contentId);
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Reads a light contents list answer ({"contents":[...]}) into items on the calling thread.
     * A cancelled task (cancellable may be null) or a bad body gives an empty list.
     */
    public LightContentsListTask createLightContentsListTask(byte[] body, MGTaskManager.Cancellable cancellable) {
        List<MGLightContentsListItem> items = new ArrayList<MGLightContentsListItem>();
        if (body != null && (cancellable == null || !cancellable.isCancelled())) {
            try {
                for (MGOnlineContentsListItem item : OnlineContentsJsonParser.parse(body, databaseManager(), itemLock).items) {
                    MGOnlineContentsListItem known = MGContentsManager.getOnlineContentsItem(item.contentsId);
                    if (known != null) {
                        item.inheritStatusFrom(known);
                    }
                    // Episode number (serial_volume) and work title (the store's subtitle) of the light item.
                    items.add(new MGLightContentsListItem(item, 0, item.getExtraCount(), item.getSubtitle()));
                }
            } catch (JSONException e) {
                Log.w("PUBLIS", "MGPurchaseContentsManager:createLightContentsListTask bad body", e);
            }
        }
        return new LightContentsListTask(items);
    }

    /**
     * One page of the light contents list with these filters (on the calling thread).
     *
     * @param tags    tag filter, a JSON array of [tag group, tag] pairs
     * @param authors author filter, a JSON array, or null
     * @return the page; empty when the request failed
     */
    public MGContentsManager.LightContentsList getLightContentsList(String tags, String authors, String order, int page, int perPage) {
        final byte[][] body = new byte[1][];
        final int[] code = {-1};
        final CountDownLatch latch = new CountDownLatch(1);
        LightContentsListConnect connect = new LightContentsListConnect(application().getAccountManager());
        connect.setListener(new MGTaskManager.ContentsAcquiringListener() {
            @Override
            public void onAcquired(int errorCode, byte[] data) {
                code[0] = errorCode;
                body[0] = data;
                latch.countDown();
            }
        });
        connect.requestLightContentsList(SLIM_CONFIG.appId, null, MGConnectionManager.SERIAL_CONTENTS_URL, tags, authors, null, order,
                page, perPage, null, null, null);
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return new MGContentsManager.LightContentsList(null, 0);
        }
        if (code[0] != 0 || body[0] == null) {
            return new MGContentsManager.LightContentsList(null, 0);
        }
        int totalPages = 0;
        int totalCount = -1;
        try {
            org.json.JSONObject root = new org.json.JSONObject(new String(body[0], "UTF-8"));
            totalPages = root.optInt("total_pages", 0);
            totalCount = root.optInt("total_entries", -1);
        } catch (JSONException | java.io.UnsupportedEncodingException e) {
            totalPages = 0;
        }
        List<MGLightContentsListItem> items = createLightContentsListTask(body[0], null).getResult();
        return new MGContentsManager.LightContentsList(items, totalPages, totalCount >= 0 ? totalCount : items.size());
    }

    /** Sets the date of a content's last change and stores it. */
    public void updateLastUpdateDate(String contentsId, Date date) {
        MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(contentsId);
        if (item == null) {
            return;
        }
        item.setLastUpdateDate(date);
        if (MGContentsManager.onlineContentsCache.get(contentsId) != null) {
            databaseManager().storeOnlineContentsListItem(item);
        }
    }

    /** Marks a content purchased on that date (purchased, not downloaded until it is). */
    public void setPurchasedDate(String contentsId, Date date) {
        MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(contentsId);
        if (item == null) {
            return;
        }
        item.setCompletedLocked(true);
        updateLastUpdateDate(contentsId, date != null ? date : new Date());
        item.refreshStatus();
        notifyStatusChanged(item);
    }

    /** Records the content of a work opened under a rental (preference "rental_content_id_" + work id). */
    public void setRentalContentId(String workId, String contentId) {
        databaseManager().putPreference("rental_content_id_" + workId, contentId);
    }

    /** Marks a rented content purchased from the start of its rental. */
    public void rentContent(MGOnlineContentsListItem item, Date rentalStartDate) {
        if (!item.isCompletedLocked()) {
            setPurchasedDate(item.contentsId, rentalStartDate);
        }
    }

    /**
     * The license of a downloaded content: its stored contents info and the content key of its
     * directory. A rental that has ended has none. (The sort mode matters only where several
     * licenses exist; a content has one.)
     *
     * @return the license, or null when the content cannot be opened
     */
    public MGContentsManager.MGLicense getLicense(String contentsId, MGContentsManager.LoadLicenseSortMode sortMode) {
        MGDatabaseManager databaseManager = databaseManager();
        ContentsInfo info = databaseManager.getContentsInfo(contentsId);
        if (info == null) {
            return null;
        }
        PpvRentalRight rental = databaseManager.getRentalRight(contentsId);
        if (rental != null && rental.getRentalStopDate() != null && rental.getRentalStopDate().before(new Date())) {
            return null;
        }
        byte[] key = MGNativeManager.loadContentKey(MGFileManager.toFullPath(contentsId, false));
        if (key == null) {
            return null;
        }
        return new MGContentsManager.MGLicense(contentsId, info.format, Base64.encodeToString(key, Base64.NO_WRAP));
    }

    /** A downloaded content as DOWNLOAD_LIST holds it, or null. */
    public MGDownloadedContentsListItem getDownloadedContentsListItem(String contentsId) {
        Map<String, MGDownloadedContentsListItem> downloaded = new HashMap<String, MGDownloadedContentsListItem>();
        databaseManager().loadDownloadList(downloaded);
        return downloaded.get(contentsId);
    }

    /**
     * Deletes a downloaded content (on a worker thread); the listener (may be null) hears the end
     * on the main thread.
     */
    public void deleteDownloadContents(final String contentsId, final DeleteDownloadContentsListener listener) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                getDownloadManager(MGPurchaseContentsManager.this).deleteDownloadedFiles(contentsId);
                MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(contentsId);
                if (item != null) {
                    notifyStatusChanged(item);
                }
                if (listener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDeleteDownloadContents();
                        }
                    });
                }
            }
        });
    }

    /**
     * Reads every item's status again, after the download target changed: the registry keeps no
     * download state of the old target.
     */
    public void clearContentsState() {
        for (MGOnlineContentsListItem item : snapshotItems()) {
            item.resetStatus();
            item.refreshStatus();
        }
    }

    /** True while the contents list changes, so the bookshelf must not be rebuilt. */
    public boolean isShelfLocked() {
        return syncing || movingContentListData;
    }

    /** The subscription in force (not expired), or null. */
    public PurchasedSubscriptionInfo getActiveSubscription() {
        Date now = new Date();
        for (PurchasedSubscriptionInfo info : databaseManager().getPurchasedSubscriptionInfos()) {
            if (info.expireDate == null || info.expireDate.after(now)) {
                return info;
            }
        }
        return null;
    }

    // ----- purchases ----- //

    /**
     * Starts the purchase of a content (single purchase). Coin-payable contents are checked
     * out with coins (after the coin consumption dialog for store purchases), others are bought
     * through Play billing. The listener hears the outcome.
     *
     * @return false when a purchase of the content already runs
     */
    public boolean purchaseContents(MGOnlineContentsListItem item, MGTaskManager.ConnectionNotifyListener listener,
            OnCheckOrderNotifyListener checkOrderListener, boolean downloadPlanType, boolean resumeDownload,
            PurchaseProcess purchaseProcess) {
        clearPurchaseData();
        return startPurchase(item, listener, checkOrderListener, downloadPlanType, resumeDownload, purchaseProcess);
    }

    private boolean startPurchase(MGOnlineContentsListItem item, MGTaskManager.ConnectionNotifyListener listener,
            OnCheckOrderNotifyListener checkOrderListener, boolean downloadPlanType, boolean resumeDownload,
            PurchaseProcess purchaseProcess) {
        synchronized (buyContentsMap) {
            if (buyContentsMap.containsKey(item.contentsId)) {
                return false;
            }
            buyContentsMap.put(item.contentsId, new BuyContentsInfo(item.getProductId(), listener, checkOrderListener,
                    downloadPlanType, resumeDownload, purchaseProcess));
        }
        if (!item.isCoinPayable()) {
            item.setPending(true);
        }
        new PurchaseNotifyListener(this).onConnectionNotify(0, 5, item.contentsId, null, null);
        return true;
    }

    /** Drops the purchase in progress of a content. */
    public void removeBuyContentsInfo(String contentsId) {
        if (contentsId != null) {
            buyContentsMap.remove(contentsId);
        }
    }

    /** Forgets the bulk purchase (its volumes, listener and refresher). */
    public void clearPurchaseData() {
        multiCheckoutContentIds = null;
        multiCheckoutListener = null;
        volumeRefresher = null;
    }

    /** True until the first restore of the Play purchases has run. */
    public boolean shouldRestoreTransactions() {
        return !Boolean.valueOf(databaseManager().getPreference(KEY_RESTORED));
    }

    private synchronized BillingManager billingManager() {
        if (billingManager == null) {
            billingManager = new BillingManager(context);
            billingManager.addObserver(purchaseObserver);
        }
        return billingManager;
    }

    // ----- life cycle ----- //

    /** The activity purchase dialogs are shown on. */
    public void setActivity(Activity activity) {
        this.activity = new WeakReference<Activity>(activity);
    }

    /**
     * A screen started: the stored list is loaded, the first restore of the Play purchases runs,
     * and a sync the sync manager asked for starts.
     */
    public void onActivityStart() {
        ensureContentsListLoaded();
        userId = application().getAccountManager().getAccountId();
        if (shouldRestoreTransactions()) {
            billingManager().restoreTransactions(BillingConsts.REQUEST_RESTORE_TRANSACTIONS);
        }
        startRequestedSync();
    }

    public void onActivityPause() {
    }

    /** A screen resumed: a sync the sync manager asked for starts. */
    public void onActivityResume() {
        startRequestedSync();
    }

    private void startRequestedSync() {
        if (syncStatus.isSyncRequested()) {
            syncStatus.setSyncRequested(false);
            toolsForSync.startSync(syncResultListener != null ? syncResultListener : new ContentsManagerContentsSyncResultListener() {
                @Override
                public void onSyncResult(Result result, MGConnectionManager.MGResponse response) {
                }
            });
        }
    }

    /** The network came back: a sync that waited for it starts. */
    public void onNetworkConnected() {
        if (waitingForNetwork) {
            refreshContentsList(null);
        }
    }

    /** Holds the contents info of the content the screen shows (null when none). */
    public void setCurrentContents(ContentsInfo info) {
        application().getContentsManager().setContentsInfo(info);
    }

    /** The viewer's end function; after a sync that changed the list it prepares the next content again. */
    public void setEndFunctionUtils(EndFunctionUtils utils) {
        this.endFunctionUtils = utils;
    }

    /** Ends the running sync; its listener hears RESULT_OK_NOUPDATE. */
    public void cancelTasks() {
        UpdateContentsListExecutor running = executor;
        if (running != null) {
            running.cancel();
        }
    }

    /** Stops the running sync without notice and ends the billing connection. */
    public void release() {
        UpdateContentsListExecutor running;
        synchronized (syncLock) {
            running = executor;
            executor = null;
            syncing = false;
        }
        if (running != null) {
            running.stop();
        }
        synchronized (this) {
            if (billingManager != null) {
                billingManager.deleteObserver(purchaseObserver);
                billingManager.release();
                billingManager = null;
            }
        }
    }

    // ----- notices ----- //

    private void notifyStatusChanged(MGOnlineContentsListItem item) {
        ObserverNotificationInfo info = new ObserverNotificationInfo();
        info.type = ObserverNotificationInfo.ObserverType.CONTENTS_STATUS_CHANGED_OBSERVER;
        info.statusChangedInfo = new ObserverNotificationInfo.ContentsStatusInfo();
        info.statusChangedInfo.contentsId = item.contentsId;
        info.statusChangedInfo.status = item.getStatusLocked();
        post(info);
    }

    private void notifyContentsList(boolean started, boolean received, boolean completed, boolean failed) {
        notifyContentsList(started, received, completed, failed, false);
    }

    /**
     * @param updated the list changed; its status is then 7 (bookshelves rebuild)
     */
    private void notifyContentsList(boolean started, boolean received, boolean completed, boolean failed, boolean updated) {
        ObserverNotificationInfo info = new ObserverNotificationInfo();
        info.type = ObserverNotificationInfo.ObserverType.CONTENTS_LIST_RECEIVED_OBSERVER;
        info.contentsListInfo = new ObserverNotificationInfo.ContentsListReceivedInfo();
        info.contentsListInfo.started = started;
        info.contentsListInfo.received = received;
        info.contentsListInfo.completed = completed;
        info.contentsListInfo.isFailed = failed;
        info.contentsListInfo.updated = updated;
        info.contentsListInfo.status = updated ? 7 : 0;
        post(info);
    }

    /** Sends a notice to the observers on the main thread. */
    private void post(final ObserverNotificationInfo info) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                setChanged();
                notifyObservers(info);
            }
        });
    }

    /** Hears the link contents of a work. */
    public interface GetLinkContentListener {
        /** @param linkContentIds the ids of the work's link contents; null unless the store answered 0 */
        void onGetLinkContent(CoinManager.CoinManagerResponse response, List<String> linkContentIds);
    }

    /**
     * Reads from the store the link contents of a work: its contents read on the web through a
     * URL link (see MGOnlineContentsListItem#isWebPurchase). Runs on a worker thread; the listener
     * hears the answer on the main thread.
     */
    public void getLinkContents(final String workId, final GetLinkContentListener listener) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                final CoinManager.Answer answer = CoinManager.answer(MGConnectionManager.getLinkContents(SLIM_CONFIG.appId, workId));
                List<String> ids = null;
                if (answer.ok()) {
                    ids = new ArrayList<String>();
                    org.json.JSONArray array = answer.json.optJSONArray("content_ids");
                    for (int i = 0; array != null && i < array.length(); i++) {
                        ids.add(array.optString(i));
                    }
                }
                final List<String> linkContentIds = ids;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onGetLinkContent(answer.response, linkContentIds);
                    }
                });
            }
        });
    }
}
