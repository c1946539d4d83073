/*
 * Opens an online episode for viewing, downloading it first when needed and, where ads are
 * allowed, routing the final open through an MGFiveAds interstitial dialog. startViewing stores
 * the managers, records the start position in the item's extras, and then takes one of three
 * paths: open a progressive download at once, open or re-download an already purchased item
 * depending on its licence, or hand off to StoreUtils.startDownload. When a download request
 * succeeds, waitForDownload registers an Observer on the download service and shows either a
 * cancellable progress dialog or the ad's progress. The observer reacts to completion of this item
 * only: it detaches itself, closes the dialog, and either opens the contents or saves the item so
 * the ad dialog's positive button can open it. The destroyed flag, set by markDestroyed and
 * cleared by startViewing, makes isActivityFinished stop every guarded callback.
 */
package com.talbeza.android.sh_onepiece.episode;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.KeyEvent;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.common.ContentsListStatus;
import com.talbeza.android.sh_onepiece.common.DownloadPlan;
import com.talbeza.android.sh_onepiece.common.MGContentsManager;
import com.talbeza.android.sh_onepiece.common.MGDatabaseManager;
import com.talbeza.android.sh_onepiece.common.MGDialogManager;
import com.talbeza.android.sh_onepiece.common.MGDownloadManager;
import com.talbeza.android.sh_onepiece.common.MGDownloadServiceManager;
import com.talbeza.android.sh_onepiece.common.MGFileManager;
import com.talbeza.android.sh_onepiece.common.MGLightContentsListItem;
import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_onepiece.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_onepiece.common.MGTaskManager;
import com.talbeza.android.sh_onepiece.common.ObserverNotificationInfo;
import com.talbeza.android.sh_onepiece.main.MainActivity;
import com.talbeza.android.sh_onepiece.series.SeriesScreenActivity;
import com.talbeza.android.sh_onepiece.store.StoreUtils;
import com.talbeza.android.sh_onepiece.sync.SyncManager;
import com.talbeza.android.sh_onepiece.viewer.common.MGFiveAds;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class EpisodeViewerStarter {

    /**
     * Used to build dialogs, post work to the UI thread and pick the screen to refresh;
     * refreshSeriesScreen only acts when it is a SeriesScreenActivity.
     */
    public final Activity activity;
    /**
     * Created lazily by showProgressDialogWithMessage and reused while the reference is kept; hide
     * and dismiss set it back to null only when it was showing, and markDestroyed always clears
     * it.
     */
    public ProgressDialog progressDialog = null;

    public String contentsId = null;           // このクラスでダウンロードするコンテンツのID
    public boolean destroyed = false;          // 破棄済みかどうかを示すフラグ
    /**
     * When true, waitForDownload shows the plain progress dialog, cancels the download instead of
     * observing it, and then resets this flag to false.
     */
    public boolean restarting = false;         // 再開中かどうかを示すフラグ

    /**
     * Read from MGFiveAds.consumeShouldShow on each startViewing; waitForDownload forces it to
     * false on the restarting path, so later completions open the contents directly.
     */
    public boolean adsAvailable = false;       // 広告の利用が可能かどうかを示すフラグ
    public MGFiveAds fiveAds;
    /**
     * The observer last passed to waitForDownload, kept so onNegativeClick and markDestroyed can
     * detach it from the download service.
     */
    public Observer observer;

    public boolean finishedFileDownload = false;   // 巻のダウンロードが終了したかどうかを示すフラグ
    /**
     * Set once the ad finishes; while true, both completion handlers skip the ad path and open the
     * contents themselves.
     */
    public boolean adsDismissed = false;
    /**
     * Item and managers saved by a completion handler so the ad dialog's positive button can open
     * the contents after the download has already ended.
     */
    public MGOnlineContentsListItem onlineContentsItem;
    public MGDatabaseManager databaseManager;
    public MGFileManager fileManager;
    public SyncManager syncManager;
    public MGPurchaseContentsManager purchaseContentsManager;
    public MGDownloadServiceManager downloadServiceManager;
    public MGDownloadManager downloadManager;

    // MGFiveAdsから各種イベントを通知されるリスナ
    public MGFiveAds.DialogOnClickListener adsDialogListener = new MGFiveAds.DialogOnClickListener() {
        @Override
        public void onPositiveClick() {
            // The flag is true only after a progressive download's file finished, which needs
            // openContent with the file manager; a full download uses openContents.
            if (finishedFileDownload) {
                StoreUtils.openContent(activity, onlineContentsItem, databaseManager, false,
                        fileManager, purchaseContentsManager, syncManager);
            } else {
                StoreUtils.openContents(activity, onlineContentsItem, databaseManager,
                        purchaseContentsManager, syncManager, false);
            }
            refreshSeriesScreen();
        }

        @Override
        public void onNegativeClick() {
            // Both managers stay null until startViewing stores them, so a click before any start
            // only ends processing and closes the dialog.
            if (downloadManager != null && downloadServiceManager != null) {
                downloadManager.cancelDownload(contentsId);
                downloadServiceManager.deleteObserver(observer);
            }
            // The start ends here, so the episode list takes taps again.
            StoreUtils.processing = false;
            dismissProgressDialog();
            refreshSeriesScreen();
        }
    };


    /**
     * Builds the ad helper at once so its listeners are in place before any start; the managers
     * they read are filled in later by startViewing.
     */
    public EpisodeViewerStarter(Activity activity){
        this.activity = activity;
        // MGFiveAdsのインタフェースを設定
        fiveAds = new MGFiveAds(this.activity);
        fiveAds.setDialogClickListener(adsDialogListener);
        fiveAds.setCallbackListener(new MGFiveAds.OnCallBackFiveAdsListener() {

            // databaseManager is read when onLoaded fires, so it is null unless startViewing has
            // already stored it.
            @Override
            public void onLoaded() {
                //パラメータ設定
                fiveAds.saveShowDate(databaseManager);
            }

            @Override
            public void onAdError() {
            }

            @Override
            public void onAdFinished() {
                // Once this is set, later completions skip the ad branch and open the contents
                // themselves.
                adsDismissed = true;
            }

        });
    }

    /**
     * Only configures the dialog and does not show it, so callers call show afterwards. The
     * listener is called on the back key as well as on the cancel button, so it must not be null.
     */
    public void showProgressDialogWithMessage(String message, DialogInterface.OnClickListener listener){
        if (!hasProgressDialog()) {
            progressDialog = new ProgressDialog(activity);
        }

        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // 戻るキーが押されたときは「キャンセル」ボタンと同じ動作をする
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The back key calls the listener with which set to 0, and returning true for
                // every key keeps the dialog from handling any key itself.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    listener.onClick(dialog, 0);
                }
                return true;
            }
        });
        // The cancel button shares the listener, so both ways out run the same cancel steps.
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                activity.getString(R.string.MGV_DLG_LABEL_CANCEL), listener);
    }

    /**
     * ActivityがまだFinishしていなければ、ダイアログを表示します。
     */
    public void showProgressDialog() {
        if (progressDialog == null) {
            return;
        }
        // 既にActivityはFinishしていたらダイアログの表示は行わない
        if (isActivityFinished()) {
            return;
        }
        progressDialog.show();
    }

    /**
     * プログレスダイアログを非表示にします。
     */
    public void hideProgressDialog() {
        // If the dialog exists but is not showing, the reference is kept and
        // showProgressDialogWithMessage reuses that instance.
        if(progressDialog == null) {
            return;
        }
        if(progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * プログレスダイアログを閉じます（インスタンスもクリア）。
     */
    public final void dismissProgressDialog() {
        // When the activity is finishing the dialog is left alone and the reference is kept;
        // markDestroyed is the path that always clears it.
        if(progressDialog != null && progressDialog.isShowing() && !isActivityFinished()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void setRestarting(boolean restarting) {
        this.restarting = restarting;
    }

    public boolean isRestarting() {
        return restarting;
    }

    /**
     * Ends the start from the outside: the dialog is dismissed whatever the activity state, the
     * observer is detached, and destroyed makes every isActivityFinished check return true until
     * the next startViewing.
     */
    public void markDestroyed() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        if (downloadServiceManager != null && observer != null) {
            downloadServiceManager.deleteObserver(observer);
        }
        destroyed = true;
    }

    /**
     * A null activity counts as finished, so guarded callbacks return early instead of touching
     * it.
     */
    public final boolean isActivityFinished() {
        if(destroyed || activity == null) {
            return true;
        }else{
            return activity.isFinishing();
        }
    }

    /**
     * 対象作品画面を少し遅らせてリフレッシュします。
     */
    public final void refreshSeriesScreen() {
        // Other activities have no pending result to clear, so nothing is posted for them.
        if(activity == null || !(activity instanceof SeriesScreenActivity)) {
            return;
        }
        // The refresh runs 50 ms later on the main looper and checks again whether the activity
        // has finished, because it may have closed in between.
        Handler handler = new Handler(activity.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isActivityFinished()) {
                    return;
                }
                ((SeriesScreenActivity)activity).setResultPending(false);
            } }, 50);
    }

    /**
     * プログレスダイアログのインスタンスが残っているかどうかを判断します。
     * @return true…プログレスダイアログのインスタンスが残っている、false…プログレスダイアログのインスタンスが残っていない
     */
    public boolean hasProgressDialog() {
        return progressDialog != null;
    }

    /**
     * Same as startViewing with a null workIdToken, so no work id preference is written.
     */
    public void start(MGDatabaseManager databaseManager,
                      MGPurchaseContentsManager purchaseContentsManager,
                      SyncManager syncManager,
                      MGFileManager fileManager,
                      MGDownloadServiceManager downloadServiceManager,
                      MGDownloadManager downloadManager,
                      final MGOnlineContentsListItem item,
                      int resumePage) {
        this.startViewing(databaseManager, purchaseContentsManager, syncManager, fileManager, downloadServiceManager,
                downloadManager, item, resumePage, /* workIdToken= */ null);
    }

    /**
     * コンテンツのダウンロードを開始します。
     * @param item
     * @param resumePage
     * @param workIdToken 閲覧中の作品ID（nullなら保存しない）
     */
    public void startViewing(MGDatabaseManager databaseManager,
                             MGPurchaseContentsManager purchaseContentsManager,
                             SyncManager syncManager,
                             MGFileManager fileManager,
                             MGDownloadServiceManager downloadServiceManager,
                             MGDownloadManager downloadManager,
                             final MGOnlineContentsListItem item,
                             int resumePage,
                             String workIdToken) {

        // Stored before anything else because the ad callbacks and the dialog listener read these
        // fields, not the parameters.
        this.downloadServiceManager = downloadServiceManager;
        this.databaseManager = databaseManager;
        this.purchaseContentsManager = purchaseContentsManager;
        this.syncManager = syncManager;
        this.downloadManager = downloadManager;
        this.fileManager = fileManager;
        // Read once per start, so the decision to show an ad is fixed for this start.
        adsAvailable = MGFiveAds.consumeShouldShow();
        contentsId = item.contentsId;
        destroyed = false;

        // 開始位置の設定
        if(resumePage == -1) {
            item.getExtrasLocked().putInt("START_POS", -1);
            item.getExtrasLocked().putString("START_INDEX", null);
        } else {
            item.getExtrasLocked().putInt("START_POS", resumePage);
            item.getExtrasLocked().putString("START_INDEX", String.valueOf(resumePage));
        }

        if (workIdToken != null) {
            databaseManager.putPreference("APPDATA_KEY_WORK_ID_OF_VIEWING_CONTENT", workIdToken);
        }
        
        // Passed as the first and third arguments of both DownloadPlan instances built below.
        final boolean isPdf = MGContentsManager.isPdfContents(item.getContentsId());

        final Observer observer = new Observer() {

            @Override
            public void update(Observable observable, Object observerNotificationInfo) {
                final ObserverNotificationInfo.DownloadingInfo downloadingInfo = ((ObserverNotificationInfo)observerNotificationInfo).downloadingInfo;

                // Notifications for any other contents only refresh the screen, so one observer
                // can sit on a shared download service.
                if (item == null || item.getContentsId() == null || !item.getContentsId().equals(downloadingInfo.contentId)) {
                    refreshSeriesScreen();
                    return;
                }
                // Pending items and items matching status filter 24 are not opened; the observer
                // stays attached and waits for a later notice.
                if(item == null || item.isPendingLocked() || item.matchesStatusFilterLocked(24)) {
                    refreshSeriesScreen();
                    return;
                }

                MGContentsManager.isPdfContents(item.getContentsId());
                // ダウンロード完了時
                if(downloadingInfo.notifyType == ObserverNotificationInfo.DownloadingInfo.NotifyType.DOWNLOADINGINFO_DOWNLOADED){
                    // The observer detaches itself before posting to the UI thread, so a
                    // full-download completion is handled once.
                    downloadServiceManager.deleteObserver(this);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(isActivityFinished()) {
                                return;
                            }

                            // プログレスダイアログを閉じます。
                            dismissProgressDialog();

                            // 広告が利用可能ならインタースティシャルを表示する
                            if (fiveAds != null && adsAvailable && !adsDismissed && downloadingInfo.errorCode == 0) {
                                fiveAds.updateButtonState(true);

                                // False so the ad's positive button calls openContents for the
                                // fully downloaded item.
                                finishedFileDownload = false;
                                onlineContentsItem = item;
                                EpisodeViewerStarter.this.databaseManager = databaseManager;
                                EpisodeViewerStarter.this.fileManager = fileManager;
                                EpisodeViewerStarter.this.purchaseContentsManager = purchaseContentsManager;
                                EpisodeViewerStarter.this.syncManager = syncManager;

                            // 広告が利用できないならコンテンツを開く
                            } else {
                                fiveAds.dismissProgressDialog();
                                if (downloadingInfo.errorCode == 0) {
                                    StoreUtils.openContents(activity, item, databaseManager, purchaseContentsManager, syncManager, false);
                                    refreshSeriesScreen();
                                }
                            }
                        }
                    });
                // ファイルのダウンロード終了時
                }else if(downloadingInfo.notifyType == ObserverNotificationInfo.DownloadingInfo.NotifyType.DOWNLOADINGINFO_DOWNLOAD_FINISH_FILE
                        && downloadingInfo.errorCode == 0){
                    if(item.getStatusLocked() == ContentsListStatus.ContentsStatus.CONTENTS_PROGRESSIVE_DOWNLOADING) {
                        //プログレッシブダウンロード中の場合
                        downloadServiceManager.deleteObserver(this);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(isActivityFinished()) {
                                    return;
                                }
                                // プログレスダイアログを閉じます。
                                dismissProgressDialog();
                                if (fiveAds != null && adsAvailable && !adsDismissed) {
                                    // 広告が利用可能ならインタースティシャルの表示
                                    fiveAds.updateButtonState(true);

                                    // True so the ad's positive button calls openContent, which
                                    // takes the file manager, for the partly downloaded item.
                                    finishedFileDownload = true;
                                    onlineContentsItem = item;
                                    EpisodeViewerStarter.this.databaseManager = databaseManager;
                                    EpisodeViewerStarter.this.fileManager = fileManager;
                                    EpisodeViewerStarter.this.purchaseContentsManager = purchaseContentsManager;
                                    EpisodeViewerStarter.this.syncManager = syncManager;

                                } else {
                                    // 広告が利用できないならコンテンツを開く
                                    fiveAds.dismissProgressDialog();
                                    StoreUtils.openContent(activity, item, databaseManager, false,
                                            fileManager, purchaseContentsManager, syncManager);
                                    refreshSeriesScreen();
                                }
                            }});
                    }
                }
            }
        };

        // Called with the connection result of a download request; every path returns false.
        MGTaskManager.ConnectionNotifyListener listener = new MGTaskManager.ConnectionNotifyListener() {

            @Override
            public boolean onConnectionNotify(int status, int errCode, String tid, MGLightContentsListItem contentsItem,
                                              List<MGTaskManager.ConnectionNotifyListener.SubContent> subContents) {
                if(isActivityFinished()) {
                    return false;
                }

                // Only status 0 with a non-null tid goes on to wait for the download. For example,
                // errCode -7 just refreshes, errCode 8 shows the error dialog (unless on
                // MainActivity) and refreshes, and errCode 3 is not shown, so it falls through to
                // waitForDownload.
                if (status==0 && tid!=null) {
                    if(errCode == -7) {
                        refreshSeriesScreen();
                        return false;
                    } else if(isRecoverableError(errCode)) {
                        //エラー表示
                        if(!(activity instanceof MainActivity) && !isActivityFinished()) {
                            MGDialogManager.showMessageDialog(activity, MGDialogManager.buildErrorMessage(
                                    activity.getString(R.string.CONTENTS_DOWNLOAD_ERROR), errCode), activity.getString(R.string.dialog_ok), new MGDialogManager.SingleBtnAlertDlgListener(){

                                @Override
                                public void onConfirm() {
                                    // do nothing.
                                }
                            });
                        }
                        refreshSeriesScreen();
                        return false;
                    }

                    EpisodeViewerStarter.waitForDownload(EpisodeViewerStarter.this, downloadServiceManager, downloadManager, observer);

                } else {
                    refreshSeriesScreen();
                }
                return false;
            }
        };

        // A result of 0 goes on to wait for the download, 2 refreshes the screen, and any other
        // value ends the start without a refresh.
        StoreUtils.StartDownloadResultListener startDownloadResultListener = new StoreUtils.StartDownloadResultListener() {

            @Override
            public void onResult(int result, MGOnlineContentsListItem contentsItem) {
                if(isActivityFinished()) {
                    return;
                }
                if (result == 2) {
                    refreshSeriesScreen();
                    return;
                }
                if (result != 0){
                    return;
                }
                EpisodeViewerStarter.waitForDownload(EpisodeViewerStarter.this, downloadServiceManager, downloadManager, observer);
            }
        };

        // プログレッシブダウンロード中ならそのまま開く
        if(item.getStatusLocked() == ContentsListStatus.ContentsStatus.CONTENTS_PROGRESSIVE_DOWNLOADING){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(isActivityFinished()) {
                        return;
                    }
                    StoreUtils.openContent(activity, item, databaseManager, false,
                            fileManager, purchaseContentsManager, syncManager);
                    refreshSeriesScreen();
                }
            });
            return;
        }
        // For a purchased, downloaded item the licence decides: without one it is downloaded again
        // through listener, with one it is opened directly.
        if(item.isPurchasedAndDownloadedLocked()){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(isActivityFinished()) {
                        return;
                    }
                    if(purchaseContentsManager.getLicense(item.contentsId, MGContentsManager.LoadLicenseSortMode.SORT_MINIMAL) == null){
                        // すでに購入済み、ライセンスがなかったらダウンロードする
                        downloadManager.startDownload(item.contentsId, false, listener,
                                new DownloadPlan(isPdf, item.isAvailableAndSpecial(), isPdf, false), true);

                    }else{
                        // ライセンスがあればそのまま開く
                        StoreUtils.openContents(activity, item, databaseManager,
                                purchaseContentsManager, syncManager, false);
                    }
                    refreshSeriesScreen();
                }
            });
            return;
        }
        // Every other item goes through StoreUtils.startDownload, which reports back to both
        // listener and startDownloadResultListener.
        StoreUtils.startDownload(activity, item,
                purchaseContentsManager, databaseManager, syncManager, listener,
                new DownloadPlan(isPdf, item.isAvailableAndSpecial(), isPdf, false),
                false, true, fileManager,
                startDownloadResultListener, true, true, null,
                MGPurchaseContentsManager.PurchaseProcess.NORMAL);
    }

    /**
     * エラー表示が必要な結果コードかどうかを判断します
     * @param errCode エラーID
     * @return
     *     true…エラー表示が必要
     *     false…エラー表示が不要
     */
    public final boolean isRecoverableError(int errCode) {
        if(0 != errCode) {
            if(3 == errCode || 5 == errCode || -11 == errCode) {
                return false;
            }
            if (errCode == -100) {
                return false;
            }
            if(errCode == -101) {
                return false;
            }
          return true;
        }
        return false;
    }

    /**
     * ダウンロードの完了を待ちます。広告が利用できない場合はプログレスダイアログを表示します。
     */
    public static void waitForDownload(final EpisodeViewerStarter starter, MGDownloadServiceManager downloadServiceManager, MGDownloadManager downloadManager, Observer observer) {
        // Saved first so markDestroyed and the ad dialog's negative button can detach it later.
        starter.observer = observer;
        // Restarting always takes the plain dialog path and clears adsAvailable, so that start
        // will not show an ad.
        if ( !starter.adsAvailable || starter.restarting) {
            starter.adsAvailable = false;
            // 広告が利用できないならダウンロードが終わるまでプログレスダイアログを表示する
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancelling undoes the whole wait: the download is stopped, the observer
                    // removed and processing cleared before the dialog closes.
                    dialog.cancel();
                    //ダウンロードを破棄する
                    downloadManager.cancelDownload(starter.contentsId);
                    downloadServiceManager.deleteObserver(observer);
                    StoreUtils.processing = false;
                    starter.dismissProgressDialog();
                    starter.refreshSeriesScreen();
                }
            };
            starter.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(starter.isActivityFinished()) {
                        return;
                    }
                    starter.showProgressDialogWithMessage(starter.activity.getString(R.string.end_function_prepare_downloading), listener);
                    // Shown directly because showProgressDialogWithMessage only configures the
                    // dialog, and the finish check has already passed in this runnable.
                    starter.progressDialog.show();
                }
            });
        }else{
            // The ad's own progress replaces the plain dialog, and is only requested when it is
            // not already showing.
            if(!starter.fiveAds.isProgressShowing()) {
                // 広告がロード中でないなら、プログレスダイアログを閉じて広告をリクエストする
                starter.dismissProgressDialog();
                starter.fiveAds.showProgressDialog();
            }
        }

        // 再開中ならダウンロードを破棄し、そうでなければダウンロード状況を監視する
        if(starter.restarting){
            starter.restarting = false;
            downloadManager.cancelDownload(starter.contentsId);
            starter.dismissProgressDialog();
            starter.refreshSeriesScreen();
        }else{
            downloadServiceManager.addObserver(observer);
        }
    }

    /** Told when a start ends (the viewer opened, or the start failed or was cancelled); may be null. */
    public com.talbeza.android.sh_onepiece.ExtendUriAction.ShowViewerInterface showViewerListener = null;

    /**
     * Only stores the listener; nothing in this class calls it.
     */
    public void setShowViewerListener(com.talbeza.android.sh_onepiece.ExtendUriAction.ShowViewerInterface listener) {
        showViewerListener = listener;
    }
}
