package com.talbeza.android.sh_onepiece.store;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talbeza.android.sh_onepiece.ExtendUriAction;
import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.analytics.AnalyticsConfig;
import com.talbeza.android.sh_onepiece.coin.CoinLackDialog;
import com.talbeza.android.sh_onepiece.coin.CoinPurchaseActivity;
import com.talbeza.android.sh_onepiece.episode.EpisodeViewerStarter;
import com.talbeza.android.sh_onepiece.common.CoinInfo;
import com.talbeza.android.sh_onepiece.PBApplication;
import com.talbeza.android.sh_onepiece.common.CoinManager;
import com.talbeza.android.sh_onepiece.common.LastReadContentInfo;
import com.talbeza.android.sh_onepiece.common.MGConnectionManager;
import com.talbeza.android.sh_onepiece.common.MGContentsManager;
import com.talbeza.android.sh_onepiece.common.MGDatabaseManager;
import com.talbeza.android.sh_onepiece.common.MGDialogManager;
import com.talbeza.android.sh_onepiece.common.MGDownloadManager;
import com.talbeza.android.sh_onepiece.common.MGDownloadServiceManager;
import com.talbeza.android.sh_onepiece.common.MGFileManager;
import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_onepiece.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_onepiece.common.MGTaskManager;
import com.talbeza.android.sh_onepiece.common.PpvManager;
import com.talbeza.android.sh_onepiece.common.PpvRentalRight;
import com.talbeza.android.sh_onepiece.common.PpvRights;
import com.talbeza.android.sh_onepiece.common.SLIM_CONFIG;
import com.talbeza.android.sh_onepiece.common.WorksInfo;
import com.talbeza.android.sh_onepiece.common.WorksInfo.EpisodeData;
import com.talbeza.android.sh_onepiece.common.connect.WorksInfoConnect;
import com.talbeza.android.sh_onepiece.main.MainActivity;
import com.talbeza.android.sh_onepiece.store.view.CoinConsumptionDialog;
import com.talbeza.android.sh_onepiece.sync.SyncManager;
import com.talbeza.android.sh_onepiece.series.GetItemFromServerListener;
import com.talbeza.android.sh_onepiece.series.GetItemFromServerTask;
import com.talbeza.android.sh_onepiece.viewer.common.MGFiveAds;
import com.talbeza.android.sh_onepiece.viewer.common.ViewerUtil;
import com.talbeza.android.sh_onepiece.viewer.magazine.MGWebViewer;
import com.talbeza.android.util.DateUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Drives opening an episode: it looks up the item, checks rental and medal rights, asks for coin
 * payment, and starts the viewer. Failures end in onViewerClosed on showViewerCallback. waiting
 * and the progress dialog mark a flow in progress.
 */
public class SeriesCommon {

	/**
	 * Callbacks the hosting activity may implement. This class checks the activity with instanceof
	 * before calling, so an activity that does not implement the interface simply skips them;
	 * onRentalFailed is called from the coin dialog when the work holds medals and cannot be
	 * rented with coins.
	 */
	public interface SeriesCommonInterface {
		void onRentalFailed();

        void onCoinChanged(boolean needRefreshList);

        /** Shows or hides the host's refreshing state while a viewer start runs. */
        void setRefreshing(boolean refreshing);
	}

    /**
     * Host activity used for strings, dialogs, the application's PpvManager and runOnUiThread.
     * Callbacks that check activity.isFinishing() return without any dialog or callback
     * notification when it is finishing.
     */
    public Activity activity;

    /** コイン購入用コンテンツ */
    public MGOnlineContentsListItem contentsItem = null;

    /**
     * Holds the pending PPV record, rental right ids and dates per content, the stored item list
     * and the hide_advertisement preference, all of which several steps below read and write.
     */
    public MGDatabaseManager databaseManager;

    /**
     * Used to fetch items, record rentals with rentContent, read local licenses, refresh the
     * contents list for one id and delete downloaded contents.
     */
    public MGPurchaseContentsManager purchaseContentsManager;

    /**
     * syncManager, downloadServiceManager, downloadManager and fileManager are not called here
     * directly; startViewer forwards them to episodeViewerStarter.startViewing.
     */
    public SyncManager syncManager;

    public MGDownloadServiceManager downloadServiceManager;

    public MGDownloadManager downloadManager;

    public MGFileManager fileManager;

    /**
     * Source of coin balances: getCoinInfo for the checks before renting or paying,
     * getCachedCoinInfo for the balance before a purchase, requestCoinInfo afterwards, and
     * openWall from the coin shortage dialog.
     */
    public CoinManager coinManager;

    /**
     * Series-level id from the constructor. requestEpisodeList and startViewer use this value
     * rather than an item's own id; loadEpisode and startEpisode take their ids as parameters,
     * which shadow this field inside them.
     */
    public String contentsId = null;

    /** コイン数表示 */
    public CoinConsumptionDialog coinDialog = null;
    /**
     * Non-null only while GetItemFromServerTask fetches an item that was not in
     * MGContentsManager's cache. loadEpisode treats a non-null value as a running request and
     * refuses new ones, and the fetch listener clears it.
     */
    public GetItemFromServerTask itemTask = null;

    /** コンテンツ取得待ちの場合true */
    public boolean waiting = false;

    /** コンテンツ取得完了コールバック */
    public ExtendUriAction.ShowViewerInterface showViewerCallback = null;

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * this object; checkPpvAndStart and requestPpvPurchase use it to move server replies and
     * notices onto that thread.
     */
    public Handler handler = new Handler();
    /**
     * Owns the progress dialog, the restarting flag set by that dialog's cancel button, and the
     * actual viewer launch. Built once per instance, so every flow started through this object
     * shares one dialog and one flag, and a cancel is seen by whichever callback checks next.
     */
    public final EpisodeViewerStarter episodeViewerStarter;
    /**
     * Balance last shown in the coin dialog, either passed in or fetched there. purchaseWithCoin
     * compares it with the balance after payment for MGFiveAds.updateShouldShow and then sets it
     * back to null, so a second payment without reopening the dialog skips that update.
     */
    public CoinInfo coinInfo = null;

    /**
     * When true, startEpisode sends a read_continued_episode analytics event for each item it
     * starts; nothing in this class resets it, so it stays on until setContinuedRead(false) is
     * called.
     */
    public boolean continuedRead = false;

    /**
     * コンストラクタ
     *
     * @param activity アクティビティ
     * @param databaseManager データベースマネージャ
     * @param purchaseContentsManager 課金管理クラス
     * @param syncManager 同期管理クラス
     * @param downloadServiceManager ダウンロードプロトコル
     * @param downloadManager ダウンロード管理クラス
     * @param fileManager ファイル管理クラス
     * @param contentsId
     */
    public SeriesCommon(Activity activity,
                        MGDatabaseManager databaseManager,
                        MGPurchaseContentsManager purchaseContentsManager,
                        SyncManager syncManager,
                        MGDownloadServiceManager downloadServiceManager,
                        MGDownloadManager downloadManager,
                        MGFileManager fileManager,
                        CoinManager coinManager, String contentsId){
        this.activity = activity;
        this.databaseManager = databaseManager;
        this.purchaseContentsManager = purchaseContentsManager;
        this.syncManager = syncManager;
        this.downloadServiceManager = downloadServiceManager;
        this.downloadManager = downloadManager;
        this.fileManager = fileManager;
        this.coinManager = coinManager;
        this.contentsId = contentsId;
        this.episodeViewerStarter = new EpisodeViewerStarter(activity);
    }

    /**
     * Asks WorksInfoConnect for the episodes of the series id given at construction. forceUpdate,
     * offset, limit and the listener are passed through unchanged, with the remaining boolean
     * argument fixed to false.
     */
    public void requestEpisodeList(boolean forceUpdate, int offset, int limit,
                                   WorksInfoConnect.GetWorksEpisodeListListener listener) {
        WorksInfoConnect.INSTANCE.requestGetWorksEpisodeList(forceUpdate, contentsId, offset, limit, false, listener);
    }

    /**
     * Same as openEpisode but with a fallback id: if the item for contentsId turns out not to be a
     * visible rental item, startEpisode opens seriesWorkId instead. resumeFromLastRead calls this
     * with the next content id and the last-read id.
     */
    public void openEpisodeFrom(String contentsId, WorksInfo.EpisodeData episodeData, String seriesWorkId) {
        loadEpisode(contentsId, episodeData, seriesWorkId);
    }

    /**
     * データベースの取得
     *
     * @return データベース
     */
    public MGDatabaseManager getDatabaseManager(){
        return databaseManager;
    }

    public String getContentsId() {
        return contentsId;
    }

    public boolean isWaiting() {
        return waiting;
    }

    /**
     * The callback is read once into a local so the null check and the call see the same reference
     * even if setShowViewerListener replaces it in between.
     */
    public final void notifyViewerCallback() {
        ExtendUriAction.ShowViewerInterface callback = showViewerCallback;
        if (callback != null) {
            callback.onViewerClosed();
        }
    }

    /**
     * Used when an item cannot be found. Offline takes priority, so the user sees the connection
     * error tagged L09 rather than the missing-content one tagged L12; either way pressing OK
     * reports onViewerClosed.
     */
    public void showContentInfoError() {
        if (MGConnectionManager.isOffline()) {
            showConnectError();
            return;
        }
        MGDialogManager.showMessageDialog(
                activity,
                MGDialogManager.formatMessageWithCode(activity.getString(R.string.error_msg_no_content_info), "L12"),
                activity.getResources().getString(R.string.dialog_ok),
                new MGDialogManager.SingleBtnAlertDlgListener() {
                    @Override
                    public void onConfirm() {
                        notifyViewerCallback();
                    }
                });
    }

    /**
     * Shows connect_error_msg tagged with code L09 and ends the flow with onViewerClosed when OK
     * is pressed. Reached for offline starts of items that need the server.
     */
    public void showConnectError() {
        MGDialogManager.showMessageDialog(
                activity,
                MGDialogManager.formatMessageWithCode(activity.getString(R.string.connect_error_msg), "L09"),
                activity.getResources().getString(R.string.dialog_ok),
                new MGDialogManager.SingleBtnAlertDlgListener() {
                    @Override
                    public void onConfirm() {
                        notifyViewerCallback();
                    }
                });
    }

    /**
     * Used when a stored rental right has run out. It deletes the item's downloads, closes
     * progress and clears waiting before showing the message, then after OK opens the coin dialog
     * with the same episode data and coin info so the user can rent it again.
     */
    public final void showRentalFinished(final MGOnlineContentsListItem item, final EpisodeData episodeData, final CoinInfo coinInfo) {
        // 選択中のコンテンツを削除
        ViewerUtil.deleteDownloadContentsAndClear(this.purchaseContentsManager, item.getContentsId());

        episodeViewerStarter.hideProgressDialog();
        setWaiting(false);

        // content_rental_finished is a format string whose placeholder is filled with the item's
        // fallback title.
        String message = String.format(activity.getString(R.string.content_rental_finished), item.getTitleFallback());
        MGDialogManager.showMessageDialog(
            activity,
            message,
            activity.getString(R.string.MGV_DLG_LABEL_OK),
            new MGDialogManager.SingleBtnAlertDlgListener() {
                @Override
                public void onConfirm() {
                    showCoinConsumptionDialog(episodeData, item, coinInfo);
                }
            });
    }

    /**
     * コンテンツ受信コールバックの設定
     *
     * @param listener コンテンツ受信コールバック
     */
    public void setShowViewerListener(ExtendUriAction.ShowViewerInterface listener) {
        // Also hands the same listener to episodeViewerStarter, so results from the viewer side
        // and from this flow reach one callback; a later call replaces it in both places.
        this.showViewerCallback = listener;
        this.episodeViewerStarter.setShowViewerListener(this.showViewerCallback);
    }

    /**
     * Entry point without a fallback id; a null seriesWorkId means startEpisode never redirects to
     * another id.
     */
    public void openEpisode(String contentsId, WorksInfo.EpisodeData episodeData) {
    	loadEpisode(contentsId, episodeData, null);
    }

    public final void loadEpisode(final String contentsId, final EpisodeData episodeData, final String seriesWorkId) {
        // Only one load or coin dialog may be active at a time. A second request is rejected with
        // onViewerClosed instead of being queued.
        if (itemTask != null || coinDialog != null) {
            // タスク重複
            Log.e("PUBLIS", "SeriesCommon::prepareToBillingConfirmMessage() mDoTask is exist.");
            notifyViewerCallback();
            return;
        }
        // The id from episodeData wins over the contentsId argument. For example openEpisode("A",
        // data) where data.getContentsId() is "B" loads "B"; with null data it loads "A".
        String id = contentsId;
        if (episodeData != null) {
            id = episodeData.getContentsId();
        }
        // A cached item starts synchronously on the caller's thread; only a cache miss goes
        // through the server task.
        MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(id);
        if (item != null) {
            startEpisode(item, episodeData, seriesWorkId);
            return;
        }
        itemTask = new GetItemFromServerTask(activity, id, purchaseContentsManager, new GetItemFromServerListener() {
            @Override
            public void onItemFetched(MGOnlineContentsListItem item) {
                // Cleared before startEpisode because startEpisode may call openEpisode again for
                // seriesWorkId, and loadEpisode would reject that nested call while itemTask is
                // still set.
                itemTask = null;
                // The fetched item may be null; startEpisode then shows the content-info error, or
                // redirects to seriesWorkId if one was given.
                startEpisode(item, episodeData, seriesWorkId);
            }
        });
        itemTask.execute();
    }

    public CoinManager getCoinManager() {
    	return coinManager;
    }

    public void setContinuedRead(boolean continuedRead) {
        this.continuedRead = continuedRead;
    }

    /**
     * Picks the route for one item. Extra items that cannot be bought directly go through a server
     * rental-right and medal check; everything else goes straight to checkPpvAndStart with no coin
     * info. Returns without any callback if the activity is finishing.
     */
    public final void startEpisode(final MGOnlineContentsListItem item, final EpisodeData episodeData, final String seriesWorkId) {
        if (activity.isFinishing()) {
            return;
        }
        // visitBoolean is true only for a non-null, non-hidden rental item. With seriesWorkId set,
        // anything else is redirected: a null, hidden or non-rental item reopens seriesWorkId via
        // openEpisode, which passes null as the next seriesWorkId, so the redirect happens at most
        // once.
        boolean visitBoolean = item != null && StoreUtils.isRentalContent(item) && !item.isHiddenContent();
        if (seriesWorkId != null && !visitBoolean) {
            openEpisode(seriesWorkId, episodeData);
            return;
        }
        // Reached with a null item only when no seriesWorkId was given, because the redirect above
        // handles a null item otherwise.
        if (item == null) {
            Log.e("PUBLIS", "SeriesCommon::prepareToBillingConfirmMessage() item is null.");
            showContentInfoError();
            return;
        }

        if (continuedRead) {
            String contentName = item.getTitleFallback();
            String contentsId = item.getContentsId();
            AnalyticsConfig.action.sendEvent("read_episode_by_coin", "read_continued_episode", contentsId, contentName, null, null);
        }

        // Extra path: isAvailableForPurchase false together with isExtra true sends the item
        // through the server's rental rights for its work, keyed by getExtraText4().
        if (!item.isAvailableForPurchase() && item.isExtra()) {
            setWaiting(true);
            // The dialog is created with its cancel handler only when none exists, so a flow that
            // already shows one keeps it instead of stacking another; showProgressDialog below
            // shows it in both cases.
            if(!episodeViewerStarter.hasProgressDialog()) {
                // A cancel only sets the starter's restarting flag. Every async callback below checks that flag
                // first, clears it, dismisses progress, resets waiting and reports failure. So a
                // new async step must do the same check or it will open the viewer after the user
                // cancelled.
                episodeViewerStarter.showProgressDialogWithMessage(activity.getString(R.string.contents_downloading_getting_content_list), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel(); episodeViewerStarter.setRestarting(true);
                    }
                });
            }
            // Stored before the server call so later steps that read contentsItem, such as
            // showErrorDialog's titles and purchaseWithCoin, work on this item.
            contentsItem = item;
            episodeViewerStarter.showProgressDialog();
            ((PBApplication) activity.getApplication()).getPpvManager().getPpvRentalRights(item.getExtraText4(), new PpvManager.GetPpvRentalRightListener() {
                @Override
                public void onGetPpvRentalRight(final int resultCode, final List<PpvRentalRight> ppvRentalRights) {
                    // The result is handled inside runOnUiThread because it touches dialogs and
                    // may start the viewer.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (activity.isFinishing()) {
                                return;
                            }
                            if (episodeViewerStarter.isRestarting()) {
                                // ダイアログのキャンセル
                                episodeViewerStarter.setRestarting(false);
                                episodeViewerStarter.hideProgressDialog();
                                setWaiting(false);
                                notifyViewerCallback();
                                return;
                            }
                            // A non-zero result code goes to showErrorDialog, which hides the
                            // progress dialog; waiting is cleared here because showErrorDialog
                            // does not touch it.
                            if (resultCode != 0) {
                                // エラーがあった場合は、エラーダイアログを表示する
                                showErrorDialog(SeriesCommon.this, resultCode);
                                setWaiting(false);
                                return;
                            }
                            if (ppvRentalRights == null) {
                                showErrorDialog(SeriesCommon.this, -1);
                                setWaiting(false);
                                return;
                            }
                            // レンタル権があるかチェックする
                            for (PpvRentalRight right : ppvRentalRights) {
                                String contentId = right.getContentId();
                                if (contentId == null) {
                                    continue;
                                }
                                if (contentId.equals(item.contentsId)) {
                                    // レンタル済み
                                    startViewer(item, -2);
                                    return;
                                }
                            }
                            // No matching right, so the coin state decides. A work with no medal
                            // entry or a medal count of 0 goes to checkPpvAndStart with the fresh
                            // coin info, which then looks at the stored rental right id; a
                            // positive medal count rents with medals via requestPpvPurchase.
                            coinManager.getCoinInfo(new CoinManager.GetCoinInfoListener() {
                                @Override
                                public void onGetCoinInfo(final CoinManager.CoinManagerResponse response, final CoinInfo result) {
                                    if (activity.isFinishing()) {
                                        return;
                                    }
                                    if (episodeViewerStarter.isRestarting()) {
                                        // ダイアログのキャンセル
                                        episodeViewerStarter.setRestarting(false);
                                        episodeViewerStarter.hideProgressDialog();
                                        setWaiting(false);
                                        notifyViewerCallback();
                                        return;
                                    }
                                    if (response == null) {
                                        showErrorDialog(SeriesCommon.this, -1);
                                        setWaiting(false);
                                        return;
                                    }
                                    int code = response.getErrorCode();
                                    if (code != 0) {
                                        showErrorDialog(SeriesCommon.this, code);
                                        setWaiting(false);
                                        return;
                                    }
                                    // Both RESULT_OK and a non-null CoinInfo are needed; any other
                                    // combination falls through to showErrorDialog with -1.
                                    if (response.getResult() == CoinManager.CoinManagerResult.RESULT_OK && result != null) {
                                        CoinInfo.WorkMedalInfo workMedalInfo = result.getWorkMedalInfo(item.getExtraText4());
                                        if (workMedalInfo == null) {
                                            episodeViewerStarter.hideProgressDialog();
                                            setWaiting(false);
                                            checkPpvAndStart(item, episodeData, result);
                                            return;
                                        }
                                        if (workMedalInfo.getMedalCount() == 0) {
                                            episodeViewerStarter.hideProgressDialog();
                                            setWaiting(false);
                                            checkPpvAndStart(item, episodeData, result);
                                            return;
                                        }
                                        // Progress and waiting are left on here for
                                        // requestPpvPurchase's listener to settle, since the flow
                                        // continues there.
                                        requestPpvPurchase(false, workMedalInfo.getWorkId(), item, episodeData, result);
                                        return;
                                    }
                                    showErrorDialog(SeriesCommon.this, -1);
                                    setWaiting(false);
                                }
                            });
                        }
                    });
                }
            });
        } else {
            // Direct path for everything that is not an unpurchasable extra: MGFiveAds updates its
            // show flag for the item, then checkPpvAndStart runs with no coin info, so a coin
            // dialog opened from there fetches the balance itself.
            MGFiveAds.updateShowFlag(databaseManager, item);
            checkPpvAndStart(item, episodeData, null);
        }
    }

    /**
     * Decides how to open an item once no medal check is needed. A pending PPV record in the
     * database takes priority and goes to loadContentInBackground; otherwise unpurchasable items
     * with a product id follow the rental-right path, and the rest open directly when online.
     */
    public final void checkPpvAndStart(final MGOnlineContentsListItem item, final EpisodeData episodeData, final CoinInfo lastCoinInfo) {
        final String cancelledId = ViewerUtil.getCanceledPpvContentId(databaseManager);
        final String rightIdString = ViewerUtil.getCanceledPpvRightsId(databaseManager);
        // A stored right id that does not parse leaves -1, which disables the pending-record
        // branch; for example "15" becomes 15, while "x" prints a stack trace, keeps -1 and the
        // record is ignored.
        int rightId = -1;
        if (rightIdString != null) {
            try {
                rightId = Integer.valueOf(rightIdString);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        if (cancelledId != null && rightId != -1) {
            // レコードがあるので表示処理をする
            loadContentInBackground(cancelledId, item.contentsId, null, rightId, null, -2);
        } else {
            // Rental path: a product id and not purchasable. The database's rental right id tells
            // whether a right is held for this content; -1 means none, so the user is asked to pay
            // through the coin dialog.
            if (item.getProductId() != null && !item.isAvailableForPurchase() ) {
                int dbRightId = databaseManager.getRentalRightId(item.getContentsId());
                if (dbRightId == -1) {
                    showCoinConsumptionDialog(episodeData, item, lastCoinInfo);
                    return;
                }
                // Offline, only an item already purchased and downloaded can open, and its stored
                // right's stop date is checked against DateUtils.nowInTokyo().
                if (MGConnectionManager.isOffline()) {
                    if (!item.isPurchasedAndDownloadedLocked()) {
                        showConnectError();
                        return;
                    }
                    PpvRentalRight right = databaseManager.getRentalRight(item.getContentsId());
                    Date stopDate = right.getRentalStopDate();
                    if (stopDate != null) {
                        Date now = DateUtils.nowInTokyo();
                        // Date.compareTo returns 1 only when now is strictly after stopDate, so a
                        // stop instant equal to now still counts as valid; a null stop date skips
                        // the check entirely.
                        int comp = now.compareTo(stopDate);
                        if (comp == 1) {
                            // 終了
                            showRentalFinished(item, episodeData, lastCoinInfo);
                            return;
                        }
                    }
                    Date startDate = right.getRentalStartDate();
                    // A missing start date falls back to the device's current time before
                    // rentContent records the rental.
                    if (startDate == null) {
                        startDate = new Date();
                    }
                    purchaseContentsManager.rentContent(item, startDate);
                    openItem(item);
                    return;
                }
                // Online, the server is asked for that single right by id. Any non-zero result is
                // treated as a finished rental; on success the first returned right's start date
                // is recorded before the item opens.
                setWaiting(true);
                if(!episodeViewerStarter.hasProgressDialog()) {
                    episodeViewerStarter.showProgressDialogWithMessage(activity.getString(R.string.contents_downloading_getting_content_list), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel(); episodeViewerStarter.setRestarting(true);
                        }
                    });
                }
                episodeViewerStarter.showProgressDialog();
                ((PBApplication) activity.getApplication()).getPpvManager().getPpvRentalRight(dbRightId, new PpvManager.GetPpvRentalRightListener() {
                    @Override
                    public void onGetPpvRentalRight(final int resultCode, final List<PpvRentalRight> ppvRentalRights) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                if (resultCode != 0) {
                                    // 終了
                                    showRentalFinished(item, episodeData, lastCoinInfo);
                                    return;
                                }
                                PpvRentalRight right = ppvRentalRights.get(0);
                                purchaseContentsManager.rentContent(item, right.getRentalStartDate());
                                openItem(item);
                            }
                        });
                    }
                });
            } else {
                // Purchasable or product-less items need a connection; online they reset the
                // hide-advertisement flag and open through openItem, which may divert to the web
                // viewer.
                if (MGConnectionManager.isOffline()) {
                    showConnectError();
                    return;
                }
                ViewerUtil.resetHideAdvertisement(databaseManager);
                openItem(item);
            }
        }
    }

    /**
     * Rents the item with medals for workId through PpvManager.requestRental, keyed by the item's
     * extra text and content id. The listener refreshes the coin balance, then handles the code:
     * -28 falls back to checkPpvAndStart, 0 and -26 start the viewer, and any other code shows an
     * error. With isRetry set the returned right is also stored in the database.
     */
    public final void requestPpvPurchase(final boolean isRetry, final String workId, final MGOnlineContentsListItem item, final EpisodeData episodeData, final CoinInfo lastCoinInfo) {
        PpvManager.PostPpvRentalRightListener listener = new PpvManager.PostPpvRentalRightListener() {
            @Override
            public void onPostPpvRentalRight(final int code, final PpvRentalRight right) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs before the finishing and cancel checks, so the balance refresh is
                        // requested even for an abandoned flow; the coin cache is cleared when its
                        // reply arrives.
                        coinManager.getCoinInfo(new CoinManager.GetCoinInfoListener() {
                            @Override
                            public void onGetCoinInfo(final CoinManager.CoinManagerResponse response, final CoinInfo result) {
                                getCoinManager().clearCache();
                            }
                        });
                        if (activity.isFinishing()) {
                            return;
                        }
                        if (episodeViewerStarter.isRestarting()) {
                            // ダイアログのキャンセル
                            episodeViewerStarter.setRestarting(false);
                            episodeViewerStarter.hideProgressDialog();
                            setWaiting(false);
                            notifyViewerCallback();
                            return;
                        }
                        // -28 is not shown as an error here: progress is closed, waiting cleared,
                        // and the rental path in checkPpvAndStart takes over with the last coin
                        // info.
                        if (code == -28) {
                            episodeViewerStarter.hideProgressDialog();
                            setWaiting(false);
                            checkPpvAndStart(item, episodeData, lastCoinInfo);
                            return;
                        }

                        // On a retry, -26 still carries a right: it is saved with its start and
                        // stop dates, the viewer starts, and a content_rental_already notice is
                        // posted through handler to show afterwards.
                        if (isRetry && code == -26) {
                            // DBに保存しておく
                            MGDatabaseManager database = databaseManager;
                            MGOnlineContentsListItem theItem = item;
                            String contentId = theItem.getContentsId();
                            database.insertRentalOfContents(contentId, theItem.getExtraText4(), right.getRightId(),
                                    right.getRentalStartDate(), right.getRentalStopDate());
                            startViewer(theItem, -2);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    MGDialogManager.showMessageDialog(
                                            activity,
                                            activity.getString(R.string.content_rental_already),
                                            activity.getString(R.string.MGV_DLG_LABEL_OK),
                                            new MGDialogManager.SingleBtnAlertDlgListener() {
                                                @Override
                                                public void onConfirm() {
                                                }
                                            });
                                }
                            });
                        } else if (code == 0 || code == -26) {
                            // Outside that retry case, 0 and -26 are handled alike; a null right
                            // is reported as a -1 error even with a success code.
                            if (right == null) {
                                showErrorDialog(SeriesCommon.this, -1);
                                setWaiting(false);
                                return;
                            }
                            // Only a retry stores the right locally; a first attempt starts the
                            // viewer without writing it to the database.
                            if (isRetry) {
                                // DBに保存しておく
                                MGDatabaseManager database = databaseManager;
                                MGOnlineContentsListItem theItem = item;
                                String contentId = theItem.getContentsId();
                                database.insertRentalOfContents(contentId, theItem.getExtraText4(), right.getRightId(),
                                        right.getRentalStartDate(), right.getRentalStopDate());
                            }
                            startViewer(item, -2);
                        } else {
                            showErrorDialog(SeriesCommon.this, code);
                            setWaiting(false);
                        }
                    }
                });
            }
        };

        // Both attempts send the same rental request with the same listener; the retry flag only
        // changes how the listener treats -26.
        if(isRetry) {
            ((PBApplication) activity.getApplication()).getPpvManager().requestRental(workId, item.getExtraText4(), item.contentsId, listener);
        } else {
            ((PBApplication) activity.getApplication()).getPpvManager().requestRental(workId, item.getExtraText4(), item.contentsId, listener);
        }
    }

    /**
     * Shows the coin dialog for one item and carries out the payment the user confirms. It sets
     * contentsItem and coinDialog, fills in the episode number and subtitle, and enables the read
     * button only once a balance is known.
     */
    public final void showCoinConsumptionDialog(final EpisodeData episodeData, final MGOnlineContentsListItem item,
            final CoinInfo lastCoinInfo) {
        // Only one coin dialog may be shown. A second request is answered with onViewerClosed.
        if(coinDialog != null){
            // 既に表示中の場合は戻す
            Log.e("PUBLIS", "SeriesCommon::requestShowBillingConfirmMessage() is show.");
            notifyViewerCallback();
            return;
        }
        final CoinConsumptionDialog.DialogOnClickListener listener = new CoinConsumptionDialog.DialogOnClickListener() {
            @Override
            public void onPositive() {
                AnalyticsConfig.action.sendEvent(
                        "feature", "read_episode_by_coin", "read_by_coin",
                        item.getContentsId(), item.getTitleFallback(), null, null);
                // The analytics event is sent on every press, but the payment runs at most once
                // per dialog: the first call clears coinDialog and a repeated call finds it null
                // and returns.
                if(coinDialog == null){
                    return;
                }
                coinDialog = null;
                // Same rental test as checkPpvAndStart. Extra items recheck medals with a fresh
                // balance before paying; other rental items pay at once with lastCoinInfo;
                // non-rental items are stored and opened with no payment.
                if (item.getProductId() != null && !item.isAvailableForPurchase()) {
                    if (item.isExtra()) {
                        // contentsItem is set when the dialog opens but may have been replaced
                        // since. If it is null, the purchase is abandoned with onViewerClosed.
                        if (contentsItem == null) {
                            notifyViewerCallback();
                            return;
                        }
                        // Same progress-dialog pattern as startEpisode: created once with the
                        // cancel handler, then shown.
                        if(!episodeViewerStarter.hasProgressDialog()) {
                            episodeViewerStarter.showProgressDialogWithMessage(activity.getString(R.string.contents_downloading_getting_content_list), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel(); episodeViewerStarter.setRestarting(true);
                                }
                            });
                        }
                        episodeViewerStarter.showProgressDialog();
                        setWaiting(true);
                        // A fresh balance decides the extra case: missing medal info or a medal
                        // count of 0 pays with coins through purchaseWithCoin, while any medals
                        // end the flow with the activity's onRentalFailed and the
                        // can_rental_without_coin message.
                        coinManager.getCoinInfo(new CoinManager.GetCoinInfoListener() {
                            @Override
                            public void onGetCoinInfo(final CoinManager.CoinManagerResponse response, final CoinInfo result) {
                                if (activity.isFinishing()) {
                                    return;
                                }
                                if (episodeViewerStarter.isRestarting()) {
                                    // ダイアログのキャンセル
                                    episodeViewerStarter.setRestarting(false);
                                    episodeViewerStarter.hideProgressDialog();
                                    setWaiting(false);
                                    notifyViewerCallback();
                                    return;
                                }
                                if (response == null) {
                                    showErrorDialog(SeriesCommon.this, -1);
                                    setWaiting(false);
                                    return;
                                }
                                int code = response.getErrorCode();
                                if (code != 0) {
                                    showErrorDialog(SeriesCommon.this, code);
                                    setWaiting(false);
                                    return;
                                }
                                if (response.getResult() == CoinManager.CoinManagerResult.RESULT_OK && result != null) {
                                    // Reads the medal info through contentsItem rather than the
                                    // item argument; contentsItem was checked for null before the
                                    // fetch started.
                                    CoinInfo.WorkMedalInfo workMedalInfo = result.getWorkMedalInfo(contentsItem.getExtraText4());
                                    if (workMedalInfo == null) {
                                        purchaseWithCoin(SeriesCommon.this, episodeData, result);
                                        return;
                                    }
                                    if (workMedalInfo.getMedalCount() == 0) {
                                        purchaseWithCoin(SeriesCommon.this, episodeData, result);
                                        return;
                                    }
                                    setWaiting(false);
                                    episodeViewerStarter.hideProgressDialog();
                                    if (activity instanceof SeriesCommonInterface) {
                                        ((SeriesCommonInterface) activity).onRentalFailed();
                                    }
                                    String message = activity.getString(R.string.can_rental_without_coin);
                                    String ok = activity.getString(R.string.MGV_DLG_LABEL_OK);
                                    MGDialogManager.showMessageDialog(activity, message, ok, new MGDialogManager.SingleBtnAlertDlgListener() {
                                        @Override
                                        public void onConfirm() {
                                            notifyViewerCallback();
                                        }
                                    });
                                    return;
                                }
                                showErrorDialog(SeriesCommon.this, -1);
                                setWaiting(false);
                            }
                        });
                    } else {
                        // purchaseWithCoin pays for contentsItem, which this method set to item
                        // when the dialog opened.
                        purchaseWithCoin(SeriesCommon.this, episodeData, lastCoinInfo);
                    }
                }else{
                    // Non-rental items open without any coin call: the item is stored, the ad flag
                    // reset, and the viewer started.
                    databaseManager.storeOnlineContentsListItem(item);
                    ViewerUtil.resetHideAdvertisement(databaseManager);
                    startViewer(item, -2);
                }
            }

            @Override
            public void onNegative() {
                AnalyticsConfig.action.sendEvent("feature", "read_episode_by_coin", "cancel",
                        item.getContentsId(), item.getTitleFallback(), null, null);
                // Clearing coinDialog before notifying lets the caller start a new load right
                // away, since loadEpisode refuses while a dialog is set.
                coinDialog = null;
                notifyViewerCallback();
            }
        };
        // Set before the dialog shows; purchaseWithCoin and showErrorDialog read this field rather
        // than the item argument.
        contentsItem = item;

        String seriesId = null;
        String title = null;
        // Without episode data the header is split out of the title at the first "[" and "]". For
        // example "[3]Arrival" gives startIndex 0 and endIndex 2, so the number is "3" and the
        // subtitle "Arrival"; a title lacking either bracket is used whole with no number.
        if (episodeData == null) {
            String tmpTitle = item.getTitleFallback();
            int startIndex = tmpTitle.indexOf(("["));
            int endIndex = tmpTitle.indexOf(("]"));

            if (startIndex < 0 || endIndex < 0) {
                title = tmpTitle;
            } else {
                seriesId = tmpTitle.substring(startIndex +1, endIndex);
                title = tmpTitle.substring(endIndex +1);
            }
        }else{
            // With episode data the header uses its episode number as text, for example 12 becomes
            // "12", and its subtitle.
            seriesId = String.valueOf(episodeData.getEpisodeNumber());
            title = episodeData.getSubtitle();
        }

        // The dialog title format is filled with the item's formatted order code.
        Resources resources = activity.getApplicationContext().getResources();
        CoinConsumptionDialog.Builder builder = new CoinConsumptionDialog.Builder(activity)
                .setEpisodeNumber(seriesId)
                .setSubtitle(title)
                .setDialogTitle(String.format(resources.getString(R.string.coin_dialog_series_purchase_title), item.getOrderCodeFormatted()))
                .setOwnCoinText(resources.getString(R.string.coin_dialog_own_text))
                .setNegativeButtonText(resources.getString(R.string.coin_dialog_cancel_button))
                .setPositiveButtonText(resources.getString(R.string.coin_dialog_read_button))
                .setListener(listener)
                .setAnimationResourcesId(R.style.EpisodeDetailViewAnimation);
        activity.getApplicationContext();
        final CoinConsumptionDialog dialog = MGDialogManager.showCoinConsumptionDialog(builder);
        // coinDialog is assigned right after showing and its item set, so the balance callback
        // below can tell whether this dialog is still the current one.
        this.coinDialog = dialog;
        this.coinDialog.setContentsItem(item);
        // Without a known balance the read button stays disabled until getCoinInfo returns
        // RESULT_OK with error code 0; on a null or failed reply it stays disabled and only cancel
        // remains.
        if (lastCoinInfo == null) {
        	dialog.setPositiveEnabled(false);
	        coinManager.getCoinInfo(new CoinManager.GetCoinInfoListener() {
				@Override
				public void onGetCoinInfo(CoinManager.CoinManagerResponse msg, CoinInfo coinInfo) {
					if(msg == null || coinInfo == null){
						Log.e("PUBLIS", "SeriesCommon::requestShowBillingConfirmMessage onGetCoinInfo null");
						return;
					}
		            // A reply for a dialog that has since closed or been replaced is ignored,
		            // because coinDialog then no longer refers to this local dialog.
		            if (activity.isFinishing() || coinDialog != dialog) {
		                return;
		            }
					if (msg.getResult() == CoinManager.CoinManagerResult.RESULT_OK && msg.getErrorCode() == 0) {
				        coinDialog.setOwnCoinValue(coinInfo.getDisplayBalance());
				        coinDialog.setPositiveEnabled(true);
				        SeriesCommon.this.coinInfo = coinInfo;
					}
				}
			});
        }else{
        	// A known balance is shown at once and kept in coinInfo for the comparison after
        	// payment.
        	coinDialog.setOwnCoinValue(lastCoinInfo.getDisplayBalance());
	        coinDialog.setPositiveEnabled(true);
	        coinInfo = lastCoinInfo;
        }
    }

    /**
     * Pays for contentsItem with coins via PpvManager.postPpvRights using its id and order code,
     * then branches on the mapped error code: -38 goes to loadContentInBackground, 0 and -26
     * refresh the balance and start the viewer, -27 refreshes the item list before an error, and
     * other codes show an error. It is static and works through the given instance's fields.
     */
    public static void purchaseWithCoin(final SeriesCommon common, final EpisodeData episodeData, final CoinInfo lastCoinInfo) {
    	// With no item there is nothing to pay for, so the flow ends with onViewerClosed before
    	// any progress is shown.
    	if (common.contentsItem == null) {
            common.notifyViewerCallback();
            return;
        }
        common.setWaiting(true);
        // Balance from the cache before paying, compared with the refreshed balance afterwards: 50
        // before and 40 after sets hide_advertisement true, while 50 and 50 sets it false.
        final int balance = common.coinManager.getCachedCoinInfo().getCoinCount();
        if(!common.episodeViewerStarter.hasProgressDialog()) {
            common.episodeViewerStarter.showProgressDialogWithMessage(common.activity.getString(R.string.contents_downloading_getting_content_list), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel(); common.episodeViewerStarter.setRestarting(true);
                }
            });
        }
        common.episodeViewerStarter.showProgressDialog();
        ((PBApplication) common.activity.getApplication()).getPpvManager().postPpvRights(common.contentsItem.contentsId, common.contentsItem.getOrderCode(), new PpvManager.PostPpvRightsListener() {
            @Override
            public void onPostPpvRights(final MGConnectionManager.MGResponse response, final PpvRights rights) {
                // A null response clears waiting and ends the flow with onViewerClosed, with no
                // error dialog.
                if (response == null) {
                    common.setWaiting(false);
                    common.notifyViewerCallback();
                    return;
                }
                int preError = MGConnectionManager.getErrorCode(response.resultCode);
                // -38: the returned rights' content id, name and id go to loadContentInBackground
                // with the current item as the requested one. Because the name is passed as title,
                // a "no" answer there deletes the current PPV rights and calls purchaseWithCoin
                // again.
                if (preError == -38) {
                    common.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (common.activity.isFinishing()) {
                                return;
                            }
                            if (common.episodeViewerStarter.isRestarting()) {
                                // ダイアログのキャンセル
                                common.episodeViewerStarter.setRestarting(false);
                                common.setWaiting(false);
                                common.episodeViewerStarter.hideProgressDialog();
                                common.notifyViewerCallback();
                                return;
                            }
                            common.loadContentInBackground(rights.getContentId(), common.contentsItem.contentsId, rights.getContentName(), rights.getId(), null, -2);
                        }
                    });
                } else if (preError == 0 || preError == -26) {
                    // requestCoinInfo fetches the new balance; its reply sets hide_advertisement
                    // and lets MGFiveAds compare the old and new balances before coinInfo is
                    // cleared.
                    common.getCoinManager().requestCoinInfo(new CoinManager.GetCoinInfoListener() {
                        @Override
                        public void onGetCoinInfo(final CoinManager.CoinManagerResponse msg, final CoinInfo result) {
                            // If coinInfo is null, for example after an earlier payment cleared
                            // it, the MGFiveAds update is skipped.
                            CoinInfo lastInfo = common.coinInfo;
                            if (lastInfo != null) {
                                MGFiveAds.updateShouldShow(common.databaseManager, common.contentsItem, lastInfo, result);
                            }
                            common.coinInfo = null;
                            // コインチェックをして、ボーナス広告を表示するか調べる
                            if (result != null && balance > result.getCoinCount()) {
                                common.databaseManager.putBooleanPreference("hide_advertisement", true);
                            } else {
                                common.databaseManager.putBooleanPreference("hide_advertisement", false);
                            }
                            common.activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (common.activity.isFinishing()) {
                                        return;
                                    }
                                    // コイン消費を反映
                                    if (common.activity instanceof MainActivity) {
                                        MainActivity mainActivity = (MainActivity) common.activity;
                                        mainActivity.updateCoinBalance(false);
                                    }
                                    // A price above zero records this right as the pending
                                    // PPV. checkPpvAndStart and verifyPpvRights read that record
                                    // later, and it decides whether the next open asks to resume
                                    // this content.
                                    if (Integer.valueOf(common.contentsItem.getOrderCode()) > 0) {
                                        ViewerUtil.saveCanceledPpv(common.databaseManager, rights.getContentId(), rights.getId());
                                    }
                                    common.databaseManager.storeOnlineContentsListItem(common.contentsItem);
                                    // Cancelling the progress dialog at this point still keeps the
                                    // purchase, the stored item and the pending PPV record. Only
                                    // the viewer launch is skipped, and the caller gets
                                    // onViewerClosed.
                                    if (common.episodeViewerStarter.isRestarting()) {
                                        // ダイアログのキャンセル
                                        common.episodeViewerStarter.setRestarting(false);
                                        common.setWaiting(false);
                                        common.episodeViewerStarter.hideProgressDialog();
                                        common.notifyViewerCallback();
                                        return;
                                    }
                                    // Opens the paid item; contentsItem is read again here, inside
                                    // the UI runnable.
                                    common.startViewer(common.contentsItem, -2);
                                }
                            });
                        }
                    });
                } else if (preError == -27) {
                    common.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // -27: the contents list for this id is requested again, and if that
                            // succeeds with the item in the cache, contentsItem is replaced by the
                            // fresh copy before the error dialog shows the -27 message.
                            final String contentsIdLocal = common.contentsItem.contentsId;
                            MGTaskManager.GetContentsListConnectionListener listener = new MGTaskManager.GetContentsListConnectionListener() {
                                @Override
                                public void onGetContentsList(int code, String errorMsg) {
                                    MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(contentsIdLocal);
                                    if (code == 0 && item != null) {
                                        common.contentsItem = item;
                                    }
                                    showErrorDialog(common, preError);
                                    common.setWaiting(false);
                                }
                            };
                            if(MGContentsManager.getOnlineContentsItem(contentsIdLocal) == null){
                                common.purchaseContentsManager.requestContentsList(contentsIdLocal, listener);
                            }else{
                                common.purchaseContentsManager.requestContentsList(contentsIdLocal, listener);
                            }
                        }
                    });
                } else {
                    showErrorDialog(common, preError);
                    common.setWaiting(false);
                }
            }
        });
    }

    /**
     * Plain setter: flows set true when they start an async step and false when they end in an
     * error or a cancel. Within this class only isWaiting reads the value.
     */
    public void setWaiting(boolean waite) {
    	waiting = waite;
    }

    /**
     * Shows the dialog for an error code on the UI thread after hiding progress: -28 the coin
     * shortage dialog, -17 the version-up dialog, -27 the price message, and any other code a
     * failure message with contentsItem's title. It does not change waiting; callers clear it.
     */
    public static void showErrorDialog(final SeriesCommon common, final int errorCode) {
        common.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (common.activity.isFinishing()) {
                    return;
                }
                common.episodeViewerStarter.hideProgressDialog();
                String errorMessage;
                if (errorCode == -28) {
                    final MGOnlineContentsListItem item = common.contentsItem;
                    // Three outcomes: free coins opens the coin wall and purchase opens
                    // CoinPurchaseActivity, both reporting onViewerHidden rather than closed;
                    // cancel reports onViewerClosed. The last argument passes item.isSpecial() to
                    // the dialog.
                    MGDialogManager.showCoinLackDialog(common.activity, new CoinLackDialog.CoinLackDialogClickListener() {
                        @Override
                        public void onFreeCoinSelected() {
                            AnalyticsConfig.action.sendEvent("feature", "confirm_shortage_of_coin_for_episode",
                                    "free_bonus_coin_tap", item.getContentsId(), item.getTitleFallback(), null, null);
                            common.coinManager.openWall(common.activity);
                            if (common.showViewerCallback != null) {
                                common.showViewerCallback.onViewerHidden();
                            }
                        }

                        @Override
                        public void onCancelled() {
                            AnalyticsConfig.action.sendEvent("feature", "confirm_shortage_of_coin_for_episode",
                                    "cancel", item.getContentsId(), item.getTitleFallback(), null, null);
                            common.notifyViewerCallback();
                        }

                        @Override
                        public void onPurchaseSelected() {
                            AnalyticsConfig.action.sendEvent("feature", "confirm_shortage_of_coin_for_episode",
                                    "proceed_to_purchase_coin", item.getContentsId(), item.getTitleFallback(), null, null);
                            Intent intent = new Intent();
                            intent.setClass(common.activity.getApplicationContext(), CoinPurchaseActivity.class);
                            common.activity.startActivity(intent);
                            if (common.showViewerCallback != null) {
                                common.showViewerCallback.onViewerHidden();
                            }
                        }
                    }, item.isSpecial());
                    return;
                } else if (errorCode == -27) {
                    // 価格の改定
                    errorMessage = common.activity.getString(R.string.contents_purchase_error_coin_price_changed);
                } else if (errorCode == -17) {
                    // Built with the application context rather than the activity; OK ends the
                    // flow with onViewerClosed.
                    MGDialogManager.showVersionUpDialog(common.activity.getApplicationContext(), new MGDialogManager.SingleBtnAlertDlgListener() {
                        @Override
                        public void onConfirm() {
                            common.notifyViewerCallback();
                        }
                    });
                    return;
                } else {
                    // content_fail_purchase is a format string filled with contentsItem's fallback
                    // title.
                    String title = common.contentsItem.getTitleFallback();
                    errorMessage = String.format(common.activity.getString(R.string.content_fail_purchase), title);
                }

                MGDialogManager.showMessageDialog(
                        common.activity,
                        errorMessage,
                        common.activity.getString(R.string.MGV_DLG_LABEL_OK),
                        new MGDialogManager.SingleBtnAlertDlgListenerWithCancel() {
                            @Override
                            public void onConfirm() {
                                common.notifyViewerCallback();
                            }
                            @Override
                            public void onCancel() {
                                onConfirm();
                            }
                        });
            }
        });

    }

    /**
     * 保持しているレンタル権が正しいか検証
     */
    public void verifyPpvRights() {
        // No pending PPV record means nothing to verify and no server call.
        final String cancelledId = ViewerUtil.getCanceledPpvContentId(databaseManager);
        if (cancelledId == null) {
            return;
        }
        // The latch makes this method wait for the server reply: each of the three paths in the
        // listener counts it down once, and await blocks the calling thread until then.
        final CountDownLatch latch = new CountDownLatch(1);
        ((PBApplication) activity.getApplication()).getPpvManager().getPpvRights(new PpvManager.GetPpvRightsListener() {
            @Override
            public void onGetPpvRights(MGConnectionManager.MGResponse response, PpvRights[] rights) {
                // A failed fetch is treated like a stale record: the last viewed id and the
                // pending record are cleared and the pending content's downloads deleted.
                if (MGConnectionManager.getErrorCode(response.resultCode) != 0) {
                    ViewerUtil.clearLastViewedContentId(databaseManager);
                    ViewerUtil.clearCanceledPpv(databaseManager);
                    // 無効になっているので、ダウンロードは消しておく
                    purchaseContentsManager.deleteDownloadContents(cancelledId, new MGPurchaseContentsManager.DeleteDownloadContentsListener() {
                        @Override
                        public void onDeleteDownloadContents() {
                            // 終わったよ
                        }
                    });
                    latch.countDown();
                    return;
                }
                if (rights != null && rights.length > 0) {
                    // Only the first returned right is compared: with server rights [A, B] and
                    // pending B, the record is still cleared.
                    if (cancelledId.equals(rights[0].getContentId())) {
                        latch.countDown();
                        return;
                    }
                }
                ViewerUtil.clearLastViewedContentId(databaseManager);
                ViewerUtil.clearCanceledPpv(databaseManager);
                // 無効になっているので、ダウンロードは消しておく
                purchaseContentsManager.deleteDownloadContents(cancelledId, new MGPurchaseContentsManager.DeleteDownloadContentsListener() {
                    @Override
                    public void onDeleteDownloadContents() {
                        // 終わったよ
                    }
                });
                latch.countDown();
            }
        });
        try {
            // An interrupt stops the wait early and only prints the trace, so the method can
            // return before the listener has run.
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 未読のＰＰＶコンテンツを開くかどうかの処理
     *
     * @param contentsId 開く候補のコンテンツＩＤ
     * @param cancelledId 表示要求されたコンテンツＩＤ
     */
    public final void loadContentInBackground(final String contentsId, final String cancelledId,
                                         final String title, final int rightId, EpisodeData episodeData, final int position) {
        // When isOffline() returns true, the connection error is shown and nothing is loaded.
        if (MGConnectionManager.isOffline()) {
            // ネットワークエラー
            showConnectError();
            return;
        }
        // The item lookup runs on a background thread at minimum priority; UI work is posted back
        // with runOnUiThread. When the lookup finds nothing, onViewerClosed is called from this
        // background thread.
        Thread loadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final MGOnlineContentsListItem item = purchaseContentsManager.findContentsItem(contentsId);
                if (item == null) {
                    // エラー
                    Log.e("PUBLIS", "SeriesCommon::can't get content data.");
                    notifyViewerCallback();
                    return;
                }
                // When the pending content is the one requested, it opens at once with no
                // question, and openLicensedContent then runs on this background thread.
                if (cancelledId.equals(contentsId)) {
                    openLicensedContent(SeriesCommon.this, item, position);
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (activity.isFinishing()) {
                            return;
                        }
                        // title is null when called from checkPpvAndStart and holds the server's
                        // content name when called from purchaseWithCoin; when it is null the
                        // question uses the item's fallback title.
                        String contentTitle = title;
                        if (contentTitle == null) {
                            contentTitle = item.getTitleFallback();
                        }
                        MGDialogManager.showTwinButtonDialogWithCancel(
                                activity,
                                String.format(activity.getString(R.string.unread_ppv_content_warning), contentTitle),
                                activity.getString(R.string.unread_ppv_content_warning_dialog_yes),
                                activity.getString(R.string.unread_ppv_content_warning_dialog_no),
                                false,
                                new MGDialogManager.TwinBtnAlertDlgListenerWithCancel() {
                                    @Override
                                    public void onResult(boolean result) {
                                        // Yes opens the pending content. No, and a dialog cancel
                                        // through onCancel, first resets the hide-advertisement
                                        // flag, then title decides which right is dropped.
                                        if (result) {
                                            openLicensedContent(SeriesCommon.this, item, position);
                                        } else {
                                            ViewerUtil.resetHideAdvertisement(databaseManager);
                                            // checkPpvAndStart case: the pending record is
                                            // cleared, the pending content's downloads deleted and
                                            // its server right rightId deleted; only after the
                                            // server confirms does the requested id, held in
                                            // cancelledId here, open through openEpisode.
                                            if (title == null) {
                                                ViewerUtil.clearCanceledPpv(databaseManager);
                                                // 無効になっているので、ダウンロードは消しておく
                                                purchaseContentsManager.deleteDownloadContents(contentsId, new MGPurchaseContentsManager.DeleteDownloadContentsListener() {
                                                    @Override
                                                    public void onDeleteDownloadContents() {
                                                        // 終わったよ
                                                        purchaseContentsManager.deleteDownloadContents(contentsId, null);
                                                    }
                                                });
                                                ((PBApplication) activity.getApplication()).getPpvManager().deletePpvRights(rightId, new PpvManager.DeletePpvRightsListener() {

                                                    @Override
                                                    public void onDeletePpvRights(MGConnectionManager.MGResponse response) {
                                                        // A null response is replaced by an empty MGResponse
                                                        // so getErrorCode can still map it; any non-zero
                                                        // code shows an error dialog.
                                                        if (response == null) {
                                                            response = new MGConnectionManager.MGResponse();
                                                        }
                                                        int code = MGConnectionManager.getErrorCode(response.resultCode);
                                                        if (code != 0) {
                                                            // エラーが出ちゃったので、ダイアログを出す
                                                            showErrorDialog(SeriesCommon.this, code);
                                                        } else {
                                                            activity.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    if (activity.isFinishing()) {
                                                                        return;
                                                                    }
                                                                    //ビューア起動
                                                                    openEpisode(cancelledId, null);
                                                                }
                                                            });
                                                        }

                                                    }
                                                });
                                            } else {
                                                // 無効になっているので、ダウンロードは消しておく
                                                final PpvRights rights = ((PBApplication) activity.getApplication()).getPpvManager().getCurrentPpvRights();
                                                if (rights != null) {
                                                    purchaseContentsManager.deleteDownloadContents(rights.getContentId(),
                                                            new MGPurchaseContentsManager.DeleteDownloadContentsListener() {
                                                                @Override
                                                                public void onDeleteDownloadContents() {
                                                                    // 終わったよ
                                                                    purchaseContentsManager.deleteDownloadContents(rights.getContentId(), null);
                                                                }
                                                            });
                                                    ((PBApplication) activity.getApplication()).getPpvManager().deletePpvRights(rights.getId(), new PpvManager.DeletePpvRightsListener() {
                                                        @Override
                                                        public void onDeletePpvRights(MGConnectionManager.MGResponse response) {
                                                            if (response == null) {
                                                                response = new MGConnectionManager.MGResponse();
                                                            }
                                                            int code = MGConnectionManager.getErrorCode(response.resultCode);
                                                            if (code != 0) {
                                                                // サーバエラーになったので、ダイアログを出す
                                                                showErrorDialog(SeriesCommon.this, code);
                                                            } else {
                                                                activity.runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        if (activity.isFinishing()) {
                                                                            return;
                                                                        }
                                                                        // A cancel pressed on the progress dialog stops the
                                                                        // flow here, before the payment is tried again.
                                                                        if (episodeViewerStarter.isRestarting()) {
                                                                            // ダイアログのキャンセル
                                                                            episodeViewerStarter.setRestarting(false);
                                                                            episodeViewerStarter.hideProgressDialog();
                                                                            notifyViewerCallback();
                                                                            return;
                                                                        }
                                                                        purchaseWithCoin(SeriesCommon.this, null, null);
                                                                    }
                                                                });
                                                            }
                                                        }
                                                    });
                                                } else {
                                                    notifyViewerCallback();
                                                }
                                            }
                                        }
                                    }
                                    @Override
                                    public void onCancel() {
                                        onResult(false);
                                    }
                                });
                    }
                });

            }
        });
        loadThread.setPriority(Thread.MIN_PRIORITY);
        loadThread.start();
    }

    /**
     * 権利があるコンテンツを開く
     *
     * @param common
     * @param item
     * @param position
     */
    public static void openLicensedContent(final SeriesCommon common, MGOnlineContentsListItem item, final int position) {
    	// Opens content the user already holds a right to. It records the work-to-content rental
    	// mapping, clears a cancelled-rental record naming this content, then starts the viewer at
    	// once if a local license exists, or after a server rights check otherwise.
    	common.purchaseContentsManager.setRentalContentId(item.getExtraText4(), item.contentsId);
        String rentalCancelledId = ViewerUtil.getCancelledRentalPpvContentId(common.databaseManager);
        if (rentalCancelledId != null && rentalCancelledId.equals(item.contentsId)) {
        	ViewerUtil.clearCancelledRentalPpvContentId(common.databaseManager);
        }
        common.contentsItem = item;
        // Without a local license the server rights list is fetched; any non-null array leads to
        // startViewer on the UI thread, and only a null array ends with onViewerClosed.
        if (common.purchaseContentsManager.getLicense(common.contentsItem.contentsId, MGContentsManager.LoadLicenseSortMode.NONE) == null) {
            ((PBApplication) common.activity.getApplication()).getPpvManager().getPpvRights(new PpvManager.GetPpvRightsListener() {
                @Override
                public void onGetPpvRights(MGConnectionManager.MGResponse response, PpvRights[] serverRights) {

                    if (serverRights != null) {
                        common.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (common.activity.isFinishing()) {
                                    return;
                                }
                                common.startViewer(common.contentsItem, position);
                            }
                        });
                    } else {
                        // 存在しない物は表示なし
                        common.notifyViewerCallback();
                    }
                }
            });
        } else {
            // With a license, startViewer runs on the calling thread, which is the background
            // thread when reached directly from loadContentInBackground.
            common.startViewer(common.contentsItem, position);
        }
    }

    /**
     * Last step of the direct and offline paths: sets contentsItem, then either opens the item's
     * URL_LINK in MGWebViewer or stores the item and starts the episode viewer.
     */
    public final void openItem(MGOnlineContentsListItem item) {
    	contentsItem = item;
        boolean urlLinkFlag = false;
        // A URL_LINK tag opens the web viewer instead. The caller then gets onViewerClosed because
        // no episode viewer was started.
        if (contentsItem != null) {
            // Only the first URL_LINK tag value is used.
            String urlLink = contentsItem.getFirstTagValue(SLIM_CONFIG.TagGroupType.URL_LINK);
            if (urlLink != null) {
                MGWebViewer.open(activity, contentsItem, databaseManager, urlLink);
                urlLinkFlag = true;
            }
        }

        if (urlLinkFlag) {
            notifyViewerCallback();
            return;
        }

        databaseManager.storeOnlineContentsListItem(contentsItem);
        startViewer(contentsItem, -2);
    }

    /**
     * Hands everything to EpisodeViewerStarter. The last argument is this object's series-level
     * contentsId, not the item's id; position is forwarded as given.
     */
    public void startViewer(MGOnlineContentsListItem item, int position) {
        episodeViewerStarter.startViewing(databaseManager, purchaseContentsManager, syncManager,
                fileManager, downloadServiceManager, downloadManager, item, position, contentsId);
    }

    /**
     * With a non-empty next id, the next content opens with the last-read id as fallback: content
     * "A" with next "B" loads "B", and if B is not a visible rental item startEpisode opens "A". A
     * null or empty next id opens the last-read content directly.
     */
    public void resumeFromLastRead(LastReadContentInfo contentInfo) {
        String contentsId = contentInfo.getContentId();
        String sourceContentsId = contentInfo.getNextContentId();
        if (sourceContentsId != null && !sourceContentsId.equals("")) {
            openEpisodeFrom(sourceContentsId, null, contentsId);
        } else {
        	openEpisode(contentsId, null);
        }
    }

    /**
     * サムネイルの読み込み
     *
     * @param context
     * @param imageView 読み込み用イメージビュー
     * @param url サムネイルURL
     */
    public void loadThumbnail(final Context context, final ImageView imageView, String url) {
        // Loads url with Glide, caching the source data on disk and showing R.drawable.loading
        // meanwhile. Both listener methods return true, so Glide does not set the result on the
        // view itself: an error leaves the placeholder, and only a GlideBitmapDrawable is shown by
        // the code below.
        Glide.with(context).load(url)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return true;
                    }
                    @Override
                    public boolean onResourceReady(GlideDrawable drawable, String model,
                            Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        if (drawable instanceof GlideBitmapDrawable) {
                            GlideBitmapDrawable bmDrawable = (GlideBitmapDrawable) drawable;
                            Bitmap bm = bmDrawable.getBitmap();
                            // 幅に合わせて高さを調整する
                            int newHeight = (int) (((float) imageView.getWidth() * bm.getHeight()) / bm.getWidth());
                            ViewGroup.LayoutParams params = imageView.getLayoutParams();
                            params.height = newHeight;
                            imageView.setLayoutParams(params);
                            imageView.setImageDrawable(drawable);
                        }
                        return true;
                    }
                }).placeholder(R.drawable.loading).into(imageView);
    }

    /**
     * Copies each episode's number into its cached item's order code as text, for example episode
     * 7 gives "7"; purchaseWithCoin later sends that order code. Episodes whose item is not cached
     * are skipped, and a null or empty list does nothing.
     */
    public void applyOrderCodes(List<EpisodeData> eps) {
    	if (eps == null || eps.isEmpty()) {
    		return;
    	}
    	for (EpisodeData ep : eps) {
            MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(ep.getContentsId());
            if (item == null) {
            	continue;
            }
            String code = String.valueOf(ep.getEpisodeNumber());
            item.setOrderCodeLocked(code);
    	}
    }
}
