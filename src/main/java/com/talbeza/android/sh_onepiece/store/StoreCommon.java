/*
 * Gives product screens the button actions and the manager notices they share. The constructor
 * registers two observers on the purchase and download managers, and release removes them and
 * clears both listener fields, so each instance is released when its screen goes away. Purchase
 * notices forward content status changes, contents-list fetch progress and subscription updates.
 * Download notices refresh status on every event and, on completion, tell the list screen and may
 * open a look-inside. pendingLookInsideId links the two sides: the look-inside button writes it,
 * and the download observer reads and clears it.
 */
package com.talbeza.android.sh_onepiece.store;

import android.content.Context;

import com.talbeza.android.sh_onepiece.common.DownloadPlan;
import com.talbeza.android.sh_onepiece.common.MGDatabaseManager;
import com.talbeza.android.sh_onepiece.common.MGDownloadManager;
import com.talbeza.android.sh_onepiece.common.MGDownloadServiceManager;
import com.talbeza.android.sh_onepiece.common.MGFileManager;
import com.talbeza.android.sh_onepiece.common.MGLightContentsListItem;
import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_onepiece.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_onepiece.common.ObserverNotificationInfo;
import com.talbeza.android.sh_onepiece.sync.SyncManager;

import java.util.Observable;
import java.util.Observer;

/**
 * What the product screens share: the price and look-inside button actions (buy, download,
 * cancel, resume, read) and the forwarding of purchase, download and list-update notices to the
 * screen's listener.
 */
public class StoreCommon {

    /** A price button was tapped. */
    public interface OnPriceButtonClickedListener {
        void onPriceButtonClicked(MGOnlineContentsListItem item, StoreUtils.ScreenType screenType);
    }

    /** A look-inside button was tapped. */
    public interface OnLookInsideButtonClickedListener {
        void onLookInsideButtonClicked(MGOnlineContentsListItem item, StoreUtils.ScreenType screenType);
    }

    /** Notices for a screen showing one content. */
    public interface NotifyUpdateListListener {
        void onContentsRemoved(String contentsId);

        void onLightContentsUpdated(MGLightContentsListItem item);

        void onContentsStatusChanged(String contentsId);

        /** @param status status of the ended update (7 when the list changed) */
        void onUpdateFinished(int status);

        void onContentsListUpdated();

        /**
         * Called on subscription info updates.
         */
        void onStatusChanged();

        void onContentsListReset();

        /**
         * Called when a contents list fetch starts, before onUpdateFinished for the same fetch.
         */
        void onUpdateStarted();
    }

    /** Notices for a screen showing a list of contents. */
    public interface NotifyUpdateListener {
        /** True once the screen is gone; it then hears nothing more. */
        boolean isDestroyed();

        /** A content of the list changed its state. */
        void onUpdateList(String contentsId);

        /** A content's download ended. */
        void onUpdateContents(String contentsId);

        /**
         * Called when a list fetch starts, unless the screen is already destroyed.
         */
        void onUpdateBegin();

        /** The contents list changed. */
        void onUpdateAll();

        void onUpdateItem(MGLightContentsListItem item);

        /**
         * Called when a fetch completes or fails, before onUpdateAll.
         */
        void onUpdateEnd();
    }

    public final Context context;
    public final MGDownloadManager downloadManager;
    public final MGFileManager fileManager;
    public final MGDatabaseManager databaseManager;
    public final MGPurchaseContentsManager purchaseContentsManager;
    public final MGDownloadServiceManager downloadServiceManager;
    public final SyncManager syncManager;

    /**
     * Each listener is null until set and again after release, and every forwarding call checks
     * for null first.
     */
    public NotifyUpdateListListener notifyUpdateListListener = null;
    public NotifyUpdateListener notifyUpdateListener = null;
    /** Content whose look-inside opens once its download ends; null for none. */
    public String pendingLookInsideId = null;

    /**
     * Buys, downloads, cancels, resumes or opens the content, as its price button says.
     */
    public final OnPriceButtonClickedListener priceButtonListener = new OnPriceButtonClickedListener() {
        @Override
        public void onPriceButtonClicked(MGOnlineContentsListItem item, StoreUtils.ScreenType screenType) {
            // getDoActionType decides what the tap means from the item's state; actions not listed
            // here do nothing.
            switch (item.getDoActionType()) {
                case START_VIEWER:
                case START_VIEWER_STREAMING:
                    // Passes false here, while the look-inside paths pass true for a content not
                    // yet bought and downloaded.
                    StoreUtils.openContent(context, item, databaseManager, false, fileManager, purchaseContentsManager, syncManager);
                    break;
                case CANCEL_DOWNLOAD:
                    downloadManager.cancelDownload(item.contentsId);
                    break;
                case RESUME_DOWNLOAD:
                    StoreUtils.resumeDownload(item, purchaseContentsManager);
                    break;
                case PURCHASE:
                // Buying and starting a download share one call. The plan's second flag follows
                // whether the item is available and special, and the purchase process is NORMAL.
                case START_DOWNLOAD:
                    StoreUtils.startDownload(context, item, purchaseContentsManager, databaseManager, syncManager, null,
                            new DownloadPlan(false, item.isAvailableAndSpecial(), false, false), false, true,
                            fileManager, null, false, false, null, MGPurchaseContentsManager.PurchaseProcess.NORMAL);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Opens the content's look-inside, downloading it first when it is not there yet.
     */
    public final OnLookInsideButtonClickedListener lookInsideButtonListener = new OnLookInsideButtonClickedListener() {
        @Override
        public void onLookInsideButtonClicked(MGOnlineContentsListItem item, StoreUtils.ScreenType screenType) {
            // A stored look-inside, or a content already bought and downloaded, opens at once. The
            // flag is true only when the content is not bought and downloaded, so a bought,
            // downloaded content opens with false even if its look-inside is also stored.
            if (item.isLookinsideDownloadedLocked() || item.isPurchasedAndDownloadedLocked()) {
                StoreUtils.openContent(context, item, databaseManager, !item.isPurchasedAndDownloadedLocked(),
                        fileManager, purchaseContentsManager, syncManager);
                return;
            }
            // When prepareLookInside returns false, the id is kept so that downloadObserver opens
            // the look-inside once that content's download ends. A later tap on another content
            // replaces it, so only one look-inside waits at a time.
            if (!StoreUtils.prepareLookInside(context, item, purchaseContentsManager, databaseManager, syncManager, null,
                    false, item.isComicOrMagazineLocked(), true, fileManager, false)) {
                pendingLookInsideId = item.contentsId;
            }
        }
    };

    /**
     * Forwards purchase manager notices; data that is not an ObserverNotificationInfo, and other
     * notice types, are dropped.
     */
    public final Observer purchaseObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            if (!(data instanceof ObserverNotificationInfo)) {
                return;
            }
            ObserverNotificationInfo info = (ObserverNotificationInfo) data;
            switch (info.type) {
                case CONTENTS_STATUS_CHANGED_OBSERVER:
                    notifyStatusChanged(info.statusChangedInfo.contentsId);
                    break;
                case CONTENTS_LIST_RECEIVED_OBSERVER:
                    notifyContentsList(info.contentsListInfo);
                    break;
                // Subscription updates go only to the single-content listener.
                case UPDATE_SUBSCRIPTION_INFO_OBSERVER:
                    if (notifyUpdateListListener != null) {
                        notifyUpdateListListener.onStatusChanged();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Listens to the download service and ignores anything but downloading notices that carry
     * downloading info.
     */
    public final Observer downloadObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            if (!(data instanceof ObserverNotificationInfo)) {
                return;
            }
            ObserverNotificationInfo info = (ObserverNotificationInfo) data;
            if (info.type != ObserverNotificationInfo.ObserverType.DOWNLOADING_OBSERVER || info.downloadingInfo == null) {
                return;
            }
            ObserverNotificationInfo.DownloadingInfo downloadingInfo = info.downloadingInfo;
            // Every downloading notice, progress included, refreshes the content's status on both
            // listeners before the completion checks below.
            notifyStatusChanged(downloadingInfo.contentId);
            // Only the downloaded notice goes further: the list screen hears the content is done,
            // and a waiting look-inside may open.
            if (downloadingInfo.notifyType != ObserverNotificationInfo.DownloadingInfo.NotifyType.DOWNLOADINGINFO_DOWNLOADED) {
                return;
            }
            if (notifyUpdateListener != null && !notifyUpdateListener.isDestroyed()) {
                notifyUpdateListener.onUpdateContents(downloadingInfo.contentId);
            }
            // The pending id is cleared before anything opens, even when the download failed or
            // the item is not found, so the viewer never opens later for it. It opens only with an
            // errorCode of 0 and a found item.
            if (downloadingInfo.contentId != null && downloadingInfo.contentId.equals(pendingLookInsideId)) {
                pendingLookInsideId = null;
                MGOnlineContentsListItem item = StoreUtils.findItem(downloadingInfo.contentId);
                if (downloadingInfo.errorCode == 0 && item != null) {
                    StoreUtils.openContent(context, item, databaseManager, true, fileManager, purchaseContentsManager, syncManager);
                }
            }
        }
    };

    /**
     * Registers both observers at once. java.util.Observable holds its observers until
     * deleteObserver, so without release the managers keep this object and its context.
     */
    public StoreCommon(Context context, MGDownloadManager downloadManager, MGFileManager fileManager,
                       MGDatabaseManager databaseManager, MGPurchaseContentsManager purchaseContentsManager,
                       MGDownloadServiceManager downloadServiceManager, SyncManager syncManager) {
        this.context = context;
        this.downloadManager = downloadManager;
        this.fileManager = fileManager;
        this.databaseManager = databaseManager;
        this.purchaseContentsManager = purchaseContentsManager;
        this.downloadServiceManager = downloadServiceManager;
        this.syncManager = syncManager;
        // A null manager is accepted, and that side then sends no notices.
        if (purchaseContentsManager != null) {
            purchaseContentsManager.addObserver(purchaseObserver);
        }
        if (downloadServiceManager != null) {
            downloadServiceManager.addObserver(downloadObserver);
        }
    }

    public void setNotifyUpdateListListener(NotifyUpdateListListener listener) {
        notifyUpdateListListener = listener;
    }

    public void setNotifyUpdateListener(NotifyUpdateListener listener) {
        notifyUpdateListener = listener;
    }

    /** Stops hearing the managers' notices. */
    public void release() {
        if (purchaseContentsManager != null) {
            purchaseContentsManager.deleteObserver(purchaseObserver);
        }
        if (downloadServiceManager != null) {
            downloadServiceManager.deleteObserver(downloadObserver);
        }
        // Clearing the listeners also drops the references to the screens.
        notifyUpdateListListener = null;
        notifyUpdateListener = null;
    }

    public final void notifyStatusChanged(String contentsId) {
        // A notice without an id is dropped, so neither listener ever receives a null id.
        if (contentsId == null) {
            return;
        }
        if (notifyUpdateListListener != null) {
            notifyUpdateListListener.onContentsStatusChanged(contentsId);
        }
        // The list listener is skipped once destroyed; the single-content listener has no such
        // check and is called whenever it is set.
        if (notifyUpdateListener != null && !notifyUpdateListener.isDestroyed()) {
            notifyUpdateListener.onUpdateList(contentsId);
        }
    }

    public final void notifyContentsList(ObserverNotificationInfo.ContentsListReceivedInfo info) {
        if (info == null) {
            return;
        }
        // Destroyed state is read once, so the begin and end calls for one notice agree.
        boolean listDestroyed = notifyUpdateListener == null || notifyUpdateListener.isDestroyed();
        // Start and end are checked separately, so one notice can trigger both. A notice with
        // started and completed both true calls onUpdateStarted, onUpdateFinished and, if updated
        // is set, onContentsListUpdated, in that order.
        if (info.started) {
            if (notifyUpdateListListener != null) {
                notifyUpdateListListener.onUpdateStarted();
            }
            if (!listDestroyed) {
                notifyUpdateListener.onUpdateBegin();
            }
        }
        // A failed fetch ends the same way as a completed one, with the status passed along. The
        // list-changed calls run only when updated is set.
        if (info.completed || info.isFailed) {
            if (notifyUpdateListListener != null) {
                notifyUpdateListListener.onUpdateFinished(info.status);
                if (info.updated) {
                    notifyUpdateListListener.onContentsListUpdated();
                }
            }
            if (!listDestroyed) {
                notifyUpdateListener.onUpdateEnd();
                if (info.updated) {
                    notifyUpdateListener.onUpdateAll();
                }
            }
        }
    }
}
