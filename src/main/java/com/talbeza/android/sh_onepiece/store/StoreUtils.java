package com.talbeza.android.sh_onepiece.store;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.talbeza.android.sh_onepiece.PBApplication;
import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.common.ContentsListStatus;
import com.talbeza.android.sh_onepiece.common.DownloadPlan;
import com.talbeza.android.sh_onepiece.common.MGConnectionManager;
import com.talbeza.android.sh_onepiece.common.MGContentsManager;
import com.talbeza.android.sh_onepiece.common.MGDatabaseManager;
import com.talbeza.android.sh_onepiece.common.MGDialogManager;
import com.talbeza.android.sh_onepiece.common.MGFileManager;
import com.talbeza.android.sh_onepiece.common.MGLightContentsListItem;
import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_onepiece.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_onepiece.common.MGTaskManager;
import com.talbeza.android.sh_onepiece.common.PpvRights;
import com.talbeza.android.sh_onepiece.common.SLIM_CONFIG;
import com.talbeza.android.sh_onepiece.store.screen.ServerContentListLoader;
import com.talbeza.android.sh_onepiece.sync.SyncConfig;
import com.talbeza.android.sh_onepiece.sync.SyncManager;
import com.talbeza.android.sh_onepiece.viewer.ViewerStarter;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

/**
 * Helpers of the store screens: starting purchases and downloads, opening the viewer, and
 * drawing the price and look-inside buttons.
 */
public class StoreUtils {

    /** Which screen draws a button. */
    public enum ScreenType {
        SCREEN_TYPE_DETAIL,
        SCREEN_TYPE_PRODUCTLIST
    }

    /** Result codes of {@link StartDownloadResultListener}. */
    public static final int START_DOWNLOAD_STARTED = 0;
    public static final int START_DOWNLOAD_FAILED = 1;
    public static final int START_DOWNLOAD_NOT_NEEDED = 2;

    /**
     * Told how a download request went: 0 the purchase or download started (wait for it), 1 it
     * could not start, 2 nothing was to be downloaded (the content is there).
     */
    public interface StartDownloadResultListener {
        void onResult(int result, MGOnlineContentsListItem item);
    }

    /** Told the newest content of a subscription, or null when it has none. */
    public interface RequestCheckLatestSubContentsListener {
        void onLatestSubContents(String contentId);
    }

    /** Content the user asked to remove, kept until its screen closes. */
    public static MGOnlineContentsListItem pendingRemoveItem = null;
    /** True while a purchase started from a store screen waits for its result. */
    public static volatile boolean processing = false;

    public static MGOnlineContentsListItem getPendingRemoveItem() {
        return pendingRemoveItem;
    }

    public static void setPendingRemoveItem(MGOnlineContentsListItem item) {
        pendingRemoveItem = item;
    }

    public static boolean isProcessing() {
        return processing;
    }

    /** A content of the registry, or of the cache of contents fetched on their own; null if unknown. */
    public static MGOnlineContentsListItem findItem(String contentsId) {
        if (contentsId == null) {
            return null;
        }
        MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(contentsId);
        if (item == null) {
            item = MGContentsManager.onlineContentsCache.getCachedItem(contentsId);
        }
        return item;
    }

    // ----- store configuration ----- //

    /** The condition a list searches with for the search type. */
    public static Object createSearchCondition(SearchView.SearchType searchType) {
        return searchType;
    }

    /** One sort order of a key and a direction ("asc" or "desc"). */
    public static ServerContentListLoader.SortOrder[] createSortOption(String key, String order) {
        return new ServerContentListLoader.SortOrder[] {
                new ServerContentListLoader.SortOrder(key, !"desc".equalsIgnoreCase(order))
        };
    }

    /** The excluded-tags filter ([["group","tag"],...]) of these tags of the tag group. */
    public static String getExclude(String[] ids, SLIM_CONFIG.TagGroupType target) {
        JSONArray tags = new JSONArray();
        for (String id : ids) {
            JSONArray pair = new JSONArray();
            pair.put(target.getTagName());
            pair.put(id);
            tags.put(pair);
        }
        return tags.toString();
    }

    /**
     * The subscription sold with the product id: a known auto-renewable content of that product.
     * Its billing SKU is the product id.
     *
     * @return the subscription, or null when no such content is known
     */
    public static StoreSubscriptionItem findSubscriptionItem(String productId) {
        if (productId == null) {
            return null;
        }
        for (MGOnlineContentsListItem item : MGContentsManager.onlineContentsCache.values()) {
            if (productId.equals(item.getProductId()) && item.isAutoRenewable()) {
                return new StoreSubscriptionItem(productId, productId);
            }
        }
        return null;
    }

    /** The subscription term of the content; NONE when it is no subscription. */
    public static MGOnlineContentsListItem.AutoRenewable getAutoRenewable(MGOnlineContentsListItem item) {
        List<MGOnlineContentsListItem.AutoRenewable> list = item.getAutoRenewables();
        return list.isEmpty() ? MGOnlineContentsListItem.AutoRenewable.NONE : list.get(0);
    }

    /** The subscription term of a known content; null when it is unknown or no subscription. */
    public static MGOnlineContentsListItem.AutoRenewable getAutoRenewableById(String contentsId) {
        MGOnlineContentsListItem item = findItem(contentsId);
        if (item == null || !item.isAutoRenewable()) {
            return null;
        }
        return getAutoRenewable(item);
    }

    // ----- state checks ----- //

    /** True when the content can be got in the store. */
    public static boolean isAvailable(MGOnlineContentsListItem item) {
        return item.isEnabledLocked() && !StoreConfig.isUnavailable(item);
    }

    /** True when the content can be bought (or got free) in the store. */
    public static boolean isPurchasable(MGOnlineContentsListItem item) {
        return isAvailable(item) && !StoreConfig.isExcluded(item);
    }

    /** True when a product list shows the content. */
    public static boolean isVisibleItem(MGOnlineContentsListItem item) {
        return item.isVisibleLocked() && !StoreConfig.isExcluded(item);
    }

    public static boolean isRentalContent(MGOnlineContentsListItem item) {
        return MGContentsManager.isRental(item.contentsId);
    }

    /** True while the content downloads or waits in the download queue. */
    public static boolean isDownloadCancelable(MGOnlineContentsListItem item) {
        return item.getDoActionType() == ContentsListStatus.DoActionType.CANCEL_DOWNLOAD;
    }

    /** True when a tap on the content's price button starts its download. */
    public static boolean isDownloadable(MGOnlineContentsListItem item) {
        return item.getDoActionType() == ContentsListStatus.DoActionType.START_DOWNLOAD;
    }

    // ----- viewer ----- //

    private static MGContentsManager contentsManager(Context context) {
        return ((PBApplication) context.getApplicationContext()).getContentsManager();
    }

    /**
     * Opens the content in the viewer through the waiting screen, which opens it once it can be
     * read (at once when it is downloaded, or when a progressive download has enough of it).
     */
    public static void openContent(Context context, MGOnlineContentsListItem item, MGDatabaseManager databaseManager,
                                   boolean lookInside, MGFileManager fileManager,
                                   MGPurchaseContentsManager purchaseContentsManager, SyncManager syncManager) {
        Bundle extras = item.getExtrasLocked();
        extras.putBoolean("isLookInside", lookInside);
        ViewerStarter.launchViewer(context, item, extras, databaseManager, contentsManager(context));
    }

    /** Opens a downloaded content in the viewer at once. */
    public static void openContents(Context context, MGOnlineContentsListItem item, MGDatabaseManager databaseManager,
                                    MGPurchaseContentsManager purchaseContentsManager, SyncManager syncManager,
                                    boolean lookInside) {
        item.getExtrasLocked().putBoolean("isLookInside", lookInside);
        ViewerStarter.openContent(context, item, databaseManager, contentsManager(context), syncManager);
    }

    /** Opens a content that is read while it downloads. */
    public static void startStreaming(Context context, MGOnlineContentsListItem item) {
        Bundle extras = item.getExtrasLocked();
        extras.putBoolean("IsStreaming", true);
        extras.putBoolean("isLookInside", false);
        PBApplication application = (PBApplication) context.getApplicationContext();
        ViewerStarter.launchViewer(context, item, extras, application.getDatabaseManager(), application.getContentsManager());
    }

    // ----- purchase and download ----- //

    /**
     * Gets the content: buys it when it is not bought yet and no PPV rights or rental lets the
     * account read it (the download follows the purchase),
     * downloads it when it is bought but not downloaded, or does nothing when it is there.
     *
     * @param listener         hears the purchase and download results; may be null
     * @param lookInside       downloads the look-inside part instead (no purchase)
     * @param showErrorDialog  shows the connection error when offline
     * @param resultListener   hears how the request went; may be null
     * @param requestSync      asks for a contents sync once a download starts
     * @param clearError       forgets an earlier download error of the content first
     * @param extras           put into the item's extras for the viewer; may be null
     * @return false when the request could not start (offline, or a purchase of it already runs)
     */
    public static boolean startDownload(Context context, final MGOnlineContentsListItem item,
                                        MGPurchaseContentsManager purchaseContentsManager, MGDatabaseManager databaseManager,
                                        SyncManager syncManager, final MGTaskManager.ConnectionNotifyListener listener,
                                        DownloadPlan plan, boolean lookInside, boolean showErrorDialog, MGFileManager fileManager,
                                        StartDownloadResultListener resultListener, boolean requestSync, boolean clearError,
                                        Bundle extras, MGPurchaseContentsManager.PurchaseProcess process) {
        if (extras != null) {
            item.getExtrasLocked().putAll(extras);
        }
        if (!lookInside && item.isPurchasedAndDownloadedLocked()) {
            notifyResult(resultListener, START_DOWNLOAD_NOT_NEEDED, item);
            return true;
        }
        if (MGConnectionManager.isOffline()) {
            if (showErrorDialog) {
                MGDialogManager.showConnectionErrorDialog(context, -12, (MGDialogManager.SingleBtnAlertDlgListener) null);
            }
            notifyResult(resultListener, START_DOWNLOAD_FAILED, item);
            return false;
        }
        if (clearError) {
            item.resetDownloadError();
        }
        boolean started;
        if (!lookInside && !item.isCompletedLocked() && !MGContentsManager.isPurchased(item.contentsId) && !hasReadRight(context, item)) {
            processing = true;
            started = purchaseContentsManager.purchaseContents(item, new MGTaskManager.ConnectionNotifyListener() {
                @Override
                public boolean onConnectionNotify(int status, int resultCode, String contentsId, MGLightContentsListItem lightItem,
                                                  List<SubContent> subContents) {
                    processing = false;
                    return listener != null && listener.onConnectionNotify(status, resultCode, contentsId, lightItem, subContents);
                }
            }, null, plan.streaming, plan.resume, process);
            if (!started) {
                processing = false;
            }
        } else {
            started = MGPurchaseContentsManager.getDownloadManager(purchaseContentsManager)
                    .startDownload(item.contentsId, lookInside, listener, plan, false);
        }
        if (started && requestSync && syncManager != null) {
            syncManager.requestSync(SyncConfig.SyncType.CONTENT, false);
        }
        notifyResult(resultListener, started ? START_DOWNLOAD_STARTED : START_DOWNLOAD_FAILED, item);
        return started;
    }

    /** True when the account may read the content without buying it: its open PPV rights or a rental of it. */
    private static boolean hasReadRight(Context context, MGOnlineContentsListItem item) {
        PpvRights rights = ((PBApplication) context.getApplicationContext()).getPpvManager().getCurrentPpvRights();
        return (rights != null && item.contentsId.equals(rights.getContentId())) || MGContentsManager.isRental(item.contentsId);
    }

    private static void notifyResult(StartDownloadResultListener listener, int result, MGOnlineContentsListItem item) {
        if (listener != null) {
            listener.onResult(result, item);
        }
    }

    /**
     * Gets a content the viewer is to open (see startDownload).
     *
     * @param streaming      opens it while it downloads
     * @param comicOrMagazine the content is a comic or magazine, which can be read while loading
     * @return true when the request could not start, so the viewer is not to open
     */
    public static boolean prepareDownload(Context context, MGOnlineContentsListItem item,
                                          MGPurchaseContentsManager purchaseContentsManager, MGDatabaseManager databaseManager,
                                          SyncManager syncManager, MGTaskManager.ConnectionNotifyListener listener,
                                          boolean streaming, boolean comicOrMagazine, boolean showErrorDialog,
                                          boolean requestSync, MGFileManager fileManager,
                                          StartDownloadResultListener resultListener,
                                          MGPurchaseContentsManager.PurchaseProcess process) {
        DownloadPlan plan = new DownloadPlan(streaming && comicOrMagazine, item.isAvailableAndSpecial(), false, false);
        return !startDownload(context, item, purchaseContentsManager, databaseManager, syncManager, listener, plan, false,
                showErrorDialog, fileManager, resultListener, requestSync, false, null, process);
    }

    /**
     * Downloads a content's look-inside unless it is there already.
     *
     * @param resume keeps the look-inside files already loaded
     * @return true when the download could not start, so the look-inside is not to open
     */
    public static boolean prepareLookInside(Context context, MGOnlineContentsListItem item,
                                            MGPurchaseContentsManager purchaseContentsManager, MGDatabaseManager databaseManager,
                                            SyncManager syncManager, MGTaskManager.ConnectionNotifyListener listener,
                                            boolean streaming, boolean comicOrMagazine, boolean showErrorDialog,
                                            MGFileManager fileManager, boolean resume) {
        if (item.isLookinsideDownloadedLocked()) {
            return false;
        }
        DownloadPlan plan = new DownloadPlan(streaming && comicOrMagazine, item.isAvailableAndSpecial(), resume, false);
        return !startDownload(context, item, purchaseContentsManager, databaseManager, syncManager, listener, plan, true,
                showErrorDialog, fileManager, null, false, false, null, MGPurchaseContentsManager.PurchaseProcess.NONE);
    }

    /** Goes on with a content download that waits, keeping the files already loaded. */
    public static void resumeDownload(MGOnlineContentsListItem item, MGPurchaseContentsManager purchaseContentsManager) {
        MGPurchaseContentsManager.getDownloadManager(purchaseContentsManager).startDownload(item.contentsId, false, null,
                new DownloadPlan(false, item.isAvailableAndSpecial(), true, false), false);
    }

    /** Reads the item's state again (list creater's rules). */
    public static void refreshItem(MGOnlineContentsListItem item, StoreContentsArrayListCreater creater) {
        creater.refreshItem(item);
    }

    /**
     * Asks the store for the newest content of a subscription (on a worker thread); the listener
     * hears its id on the main thread.
     */
    public static void requestCheckLatestSubContents(final String subscriptionId,
                                                     final MGPurchaseContentsManager purchaseContentsManager,
                                                     final RequestCheckLatestSubContentsListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = MGConnectionManager.query(String.format(MGConnectionManager.META_CONTENT_URL_FORMAT, subscriptionId),
                        "aid", SLIM_CONFIG.appId, "order", "created_date desc", "page", "1", "per_page", "1");
                MGConnectionManager.MGResponse response = MGConnectionManager.connectApi(url, null, true, true, -1, -1);
                String latest = null;
                if (MGConnectionManager.getErrorCode(response.resultCode) == 0 && response.body != null) {
                    List<MGLightContentsListItem> items =
                            purchaseContentsManager.createLightContentsListTask(response.body, null).getResult();
                    if (!items.isEmpty()) {
                        MGContentsManager.addContents(items.get(0));
                        latest = items.get(0).contentsId;
                    }
                }
                final String contentId = latest;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLatestSubContents(contentId);
                    }
                });
            }
        }).start();
    }

    // ----- buttons ----- //

    /** Shows the category icon of the content; contents without one hide it. */
    public static void setIconImage(ImageView iconImageView, MGOnlineContentsListItem item) {
        if (item.getContentsType() == MGOnlineContentsListItem.ContentsType.bulk_buying) {
            iconImageView.setImageResource(R.drawable.icon);
            iconImageView.setVisibility(View.VISIBLE);
        } else {
            iconImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Draws the price button from the content's state: its coin price (or free), download,
     * downloading, waiting or read.
     *
     * @param companionView view drawn with the button (a progress bar or a date); it is hidden
     * @param observer      added to the purchase manager so a subscription update can redraw
     *                      the button; may be null
     */
    public static void updatePriceButton(Context context, Button priceButton, View companionView,
                                         MGOnlineContentsListItem item, ScreenType screenType,
                                         MGOnlineContentsListItem.AutoRenewable autoRenewable,
                                         MGPurchaseContentsManager purchaseContentsManager, Observer observer) {
        if (companionView != null) {
            companionView.setVisibility(View.GONE);
        }
        if (observer != null && autoRenewable != MGOnlineContentsListItem.AutoRenewable.NONE) {
            purchaseContentsManager.addObserver(observer);
        }
        ContentsListStatus.ButtonStatus status = item.getDownloadButtonStatus();
        priceButton.setEnabled(status != ContentsListStatus.ButtonStatus.DISABLED);
        switch (status) {
            case READ:
                priceButton.setText(R.string.STORE_BTN_READ);
                break;
            case DOWNLOAD:
            case ALREADY_PURCHASED:
                priceButton.setText(R.string.purchase_history_item_btn_download);
                break;
            case DOWNLOADING:
                priceButton.setText(R.string.purchase_history_item_btn_downloading);
                break;
            case WAITING:
                priceButton.setText(R.string.purchase_history_item_btn_wating_download);
                break;
            default:
                if (item.isAvailableForPurchase()) {
                    priceButton.setText(R.string.coin_purchase_save_coin_price);
                } else {
                    priceButton.setText(String.format(context.getString(R.string.coin_price), item.getIssueNumberStringLocked()));
                }
                break;
        }
    }

    /**
     * Shows the look-inside button only for contents with a look-inside that is allowed and that
     * are not bought and downloaded.
     */
    public static void updateFreePreviewButton(Context context, Button previewButton, MGOnlineContentsListItem item,
                                               ScreenType screenType) {
        boolean offered = item.hasLookInside() && !StoreConfig.isLookInsideRestricted(item)
                && !item.isPurchasedAndDownloadedLocked();
        previewButton.setVisibility(offered ? View.VISIBLE : (screenType == ScreenType.SCREEN_TYPE_DETAIL ? View.GONE : View.INVISIBLE));
        previewButton.setEnabled(offered && !item.isLookinsideDownloadingLocked());
    }

    /** Shows a single disabled row with the message in place of the list's items. */
    public static void showEmptyListMessage(Context context, ListView listView, String message) {
        List<String> rows = new ArrayList<String>();
        rows.add(message);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, rows));
        listView.setEnabled(false);
    }
}
