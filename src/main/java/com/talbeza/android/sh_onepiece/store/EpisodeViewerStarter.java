/*
 * Starts viewing an episode. startViewer writes the start page into the item's extras and calls
 * StoreUtils.startDownload, and two listeners route its outcome. When a download begins,
 * attachDownloadObserver shows either the ad progress dialog or a cancelable spinner and registers
 * contentsObserver with the download service. That observer waits for a matching notice, removes
 * itself, and opens the content on the UI thread; if an ad is pending, it only enables the ad
 * button and leaves opening to adDialogListener. The public fields are mutable state that these
 * callbacks fill in and read across threads, so the order of startViewer, attach and notification
 * matters.
 */
package com.talbeza.android.sh_onepiece.store;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;

import com.talbeza.android.sh_onepiece.ExtendUriAction;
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
import com.talbeza.android.sh_onepiece.common.ObserverNotificationInfo.DownloadingInfo;
import com.talbeza.android.sh_onepiece.main.MainActivity;
import com.talbeza.android.sh_onepiece.sync.SyncManager;
import com.talbeza.android.sh_onepiece.viewer.common.MGFiveAds;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class EpisodeViewerStarter {
    public final Activity activity;
    public MGDatabaseManager databaseManager;
    public MGDownloadServiceManager downloadServiceManager;
    public Observer observer;
    public MGDownloadManager downloadManager;
    /**
     * A null value means no spinner is held; isProgressShowing tests only this, not whether the
     * dialog is on screen.
     */
    public ProgressDialog progressDialog = null;
    public String contentsId = null;
    public MGOnlineContentsListItem contentsItem;
    public MGFileManager fileManager;
    public MGPurchaseContentsManager purchaseContentsManager;
    public SyncManager syncManager;
    /**
     * While true, isActivityUnavailable reports true, so every guarded callback returns early;
     * startViewer clears it at each start.
     */
    public boolean startPending = false;
    /**
     * When set before attachDownloadObserver runs, the download is cancelled instead of observed,
     * and the flag is cleared.
     */
    public boolean resumePending = false;
    public ExtendUriAction.ShowViewerInterface showViewerCallback = null;
    public MGFiveAds fiveAds;
    /**
     * Decided once per startViewer by MGFiveAds.consumeShouldShow; it picks the ad progress dialog
     * over the spinner and makes the observer defer opening.
     */
    public boolean adsEnabled = false;
    /**
     * Set by the observer when it defers opening: true after a progressive finish, false after a
     * full download, so onPositiveClick picks the matching open call.
     */
    public boolean adShown = false;
    /**
     * Set only by onAdFinished; once true, the observer opens content directly instead of waiting
     * for the ad button.
     */
    public boolean adDismissed = false;

    /**
     * 広告ダイアログのボタン押下時のリスナー
     */
    public MGFiveAds.DialogOnClickListener adDialogListener = new MGFiveAds.DialogOnClickListener() {
        // Opens the content that the observer deferred while the ad was pending, using openContent
        // for a progressive finish (adShown true) and openContents otherwise.
        @Override
        public void onPositiveClick() {
            if (adShown) {
                StoreUtils.openContent(activity, contentsItem, databaseManager, false, fileManager, purchaseContentsManager, syncManager);
            } else {
                StoreUtils.openContents(activity, contentsItem, databaseManager, purchaseContentsManager, syncManager, false);
            }
            postSeriesRefresh();
            // With ads enabled, the ad's own progress dialog is the one showing, so it is closed
            // instead of the spinner.
            if (adsEnabled && fiveAds != null) {
                fiveAds.updateButtonState(true);
                fiveAds.dismissProgressDialog();
            } else {
                dismissProgressIfVisible();
            }
        }

        // Both managers are only stored by attachDownloadObserver, so before that point cancelling
        // just closes the UI and notifies the callback.
        @Override
        public void onNegativeClick() {
            if (downloadManager != null && downloadServiceManager != null) {
                downloadManager.cancelDownload(contentsId);
                downloadServiceManager.deleteObserver(observer);
            }
            dismissProgressIfVisible();
            postSeriesRefresh();
            if (showViewerCallback != null) {
                showViewerCallback.onViewerClosed();
            }
        }
    };

    /**
     * The ad listeners are wired once here; onLoaded uses whatever databaseManager the latest
     * startViewer stored.
     */
    public EpisodeViewerStarter(final Activity activity) {
        this.activity = activity;
        fiveAds = new MGFiveAds(this.activity);
        fiveAds.setDialogClickListener(adDialogListener);
        fiveAds.setCallbackListener(new MGFiveAds.OnCallBackFiveAdsListener() {
            @Override
            public void onLoaded() {
                // 広告の読み込み完了時の処理.
                fiveAds.saveShowDate(databaseManager);
            }

            @Override
            public void onAdError() {
                // noop.
            }

            @Override
            public void onAdFinished() {
                // 広告の閉じられた時の処理.
                adDismissed = true;
            }
        });
    }

    public boolean isResumePending() {
        return resumePending;
    }

    public void setResumePending(boolean resumePending) {
        this.resumePending = resumePending;
    }

    /**
     * activityが無効状態かどうかを返します
     */
    public final boolean isActivityUnavailable() {
        // Also true while startPending is set, so one check covers both a dead activity and a held
        // start.
        if (startPending || activity == null || activity.isFinishing()) {
            return true;
        }
        return false;
    }

    /**
     * 表示コールバックを呼び出す
     */
    public final void notifyViewerCallback() {
        if (showViewerCallback != null) {
            showViewerCallback.onViewerClosed();
        }
    }

    /**
     * Seriesのリフレッシュ表示を解除する
     */
    public final void postSeriesRefresh() {
        // Only series screens get the refresh reset. It is posted 50 ms later on the main looper,
        // so it can be called from any thread, and availability is checked again when it runs
        // because the activity may finish in between.
        if (activity instanceof SeriesCommon.SeriesCommonInterface) {
            Handler handler = new Handler(activity.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isActivityUnavailable()) {
                        return;
                    }
                    ((SeriesCommon.SeriesCommonInterface) activity).setRefreshing(false);
                }
            }, 50L);
        }
    }

    /**
     * ビューアを開始する
     *
     * @param databaseManager          DBのアクセスする為のマネージャ
     * @param purchaseContentsManager  購入コンテンツのマネージャ
     * @param syncManager              同期のマネージャ
     * @param fileManager              ファイルのマネージャ
     * @param downloadServiceManager   ダウンロード準備中にobserverにaddするクラス
     * @param downloadManager          ダウンロードをcancelDownloadする時に使う
     * @param contentsItem             対象のコンテンツ
     * @param startIndex               開始ページ
     * @param taskId                   閲覧中コンテンツの作品ID
     */
    public void startViewer( final MGDatabaseManager databaseManager, final MGPurchaseContentsManager purchaseContentsManager,
                            final SyncManager syncManager, final MGFileManager fileManager, final MGDownloadServiceManager downloadServiceManager,
                            final MGDownloadManager downloadManager, final MGOnlineContentsListItem contentsItem, final int startIndex, String taskId) {

        // Kept for the later cancelDownload calls in the cancel and resume paths.
        this.contentsId = contentsItem.contentsId;
        startPending = false;
        this.databaseManager = databaseManager;
        adsEnabled = MGFiveAds.consumeShouldShow();

        // 開始ページを指定
        if (startIndex == -1) {
            contentsItem.getExtrasLocked().putInt("START_POS", -1);
            contentsItem.getExtrasLocked().putString("START_INDEX", null);
        } else {
            contentsItem.getExtrasLocked().putInt("START_POS", startIndex);
            contentsItem.getExtrasLocked().putString("START_INDEX", String.valueOf(startIndex));
        }
        if (taskId != null) {
            databaseManager.putPreference("APPDATA_KEY_WORK_ID_OF_VIEWING_CONTENT", taskId);
        }
        final boolean isRental = MGContentsManager.isRental(contentsItem.getContentsId());

        // Each notification first copies the managers and item into the fields, so
        // adDialogListener can open or cancel with the same objects later.
        final Observer contentsObserver = new Observer() {
            @Override
            public void update(Observable o, Object data) {
                final ObserverNotificationInfo notificationInfo = (ObserverNotificationInfo) data;
                final DownloadingInfo info = notificationInfo.downloadingInfo;
                EpisodeViewerStarter.this.downloadServiceManager = downloadServiceManager;
                EpisodeViewerStarter.this.purchaseContentsManager = purchaseContentsManager;
                EpisodeViewerStarter.this.syncManager = syncManager;
                EpisodeViewerStarter.this.contentsItem = contentsItem;
                EpisodeViewerStarter.this.fileManager = fileManager;

                // 通知が同じコンテンツのものか調べる
                if (contentsItem != null
                        && contentsItem.getContentsId() != null
                        && contentsItem.getContentsId().equals(info.contentId)) {
                    // ロックしているアイテムまたはフィルタに該当するアイテムは対象外
                    if ((contentsItem != null) && ((contentsItem.isPendingLocked()) || (contentsItem.matchesStatusFilterLocked(24)))) {
                        postSeriesRefresh();
                        return;
                    }

                    // イベントの種類に対し処理をする
                    if (info.notifyType == DownloadingInfo.NotifyType.DOWNLOADINGINFO_DOWNLOAD_FINISH_FILE
                            && info.errorCode == 0) {
                        if (contentsItem.getStatusLocked() == ContentsListStatus.ContentsStatus.CONTENTS_PROGRESSIVE_DOWNLOADING) {
                            // Removed before posting, so later notices for the same download
                            // cannot open the viewer a second time.
                            downloadServiceManager.deleteObserver(this);
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    if (isActivityUnavailable()) {
                                        return;
                                    }
                                    // When an ad is still pending, opening is deferred to
                                    // onPositiveClick; adShown true makes that path use the
                                    // progressive openContent.
                                    if (fiveAds != null && adsEnabled && !adDismissed) {
                                        adShown = true;
                                        fiveAds.updateButtonState(true);
                                        dismissProgressIfVisible();
                                        if (showViewerCallback != null) {
                                            showViewerCallback.onViewerClosed();
                                        }
                                        return;
                                    }
                                    // Both the ad dialog and the spinner are closed, because
                                    // either one may be up depending on adsEnabled.
                                    fiveAds.dismissProgressDialog();
                                    dismissProgressIfVisible();
                                    StoreUtils.openContent(activity, contentsItem, databaseManager, false, fileManager, purchaseContentsManager, syncManager);
                                    postSeriesRefresh();
                                    if (showViewerCallback != null) {
                                        showViewerCallback.onViewerClosed();
                                    }
                                }
                            });
                        }
                        return;
                    } else if (info.notifyType == DownloadingInfo.NotifyType.DOWNLOADINGINFO_DOWNLOADED) {
                        downloadServiceManager.deleteObserver(this);
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                if (isActivityUnavailable()) {
                                    return;
                                }
                                dismissProgressIfVisible();
                                postSeriesRefresh();
                                if (info.errorCode == 0) {
                                    // The deferred-ad branch sets adShown false, so
                                    // onPositiveClick uses openContents for the fully downloaded
                                    // item.
                                    if (fiveAds != null && adsEnabled && !adDismissed) {
                                        adShown = false;
                                        fiveAds.updateButtonState(true);
                                        dismissProgressIfVisible();
                                        if (showViewerCallback != null) {
                                            showViewerCallback.onViewerClosed();
                                        }
                                        return;
                                    }

                                    // 購入済みビューアを起動する
                                    StoreUtils.openContents(activity, contentsItem, databaseManager, purchaseContentsManager, syncManager, false);
                                    if (showViewerCallback != null) {
                                        showViewerCallback.onViewerClosed();
                                    }
                                } else if (isRecoverableError(info.errorCode)
                                        && !(activity instanceof MainActivity)) {
                                    MGDialogManager.showConnectionErrorDialog(activity, info.errorCode, new MGDialogManager.SingleBtnAlertDlgListener() {
                                        @Override
                                        public void onConfirm() {
                                            notifyViewerCallback();
                                        }
                                    });
                                } else {
                                    if (showViewerCallback != null) {
                                        showViewerCallback.onViewerClosed();
                                    }
                                }
                                // Reached on every path except the deferred-ad return, which keeps
                                // the ad dialog for the user's button press.
                                fiveAds.dismissProgressDialog();
                            }
                        });
                    }
                } else {
                    postSeriesRefresh();
                }
            }

        };

        // Returns false on every branch. The taskId parameter here shadows startViewer's String
        // taskId.
        final MGTaskManager.ConnectionNotifyListener mgtaskListener = new MGTaskManager.ConnectionNotifyListener() {
            @Override
            public boolean onConnectionNotify(int taskId, int resultCode, final String response, MGLightContentsListItem dlItem, List<SubContent> subContents) {
                if (isActivityUnavailable()) {
                    // activityが無効な場合は何もしない
                    return false;
                }

                // A nonzero task or a missing response only resets the refresh and leaves no
                // dialog or observer.
                if (taskId != 0 || response == null) {
                    postSeriesRefresh();
                    return false;
                } else if (resultCode == -7) {
                    postSeriesRefresh();
                    return false;
                } else if (isRecoverableError(resultCode)) {
                    dismissProgressIfVisible();

                    // MainActivity以外ではエラーダイアログを表示する
                    if (!(activity instanceof MainActivity) && !isActivityUnavailable()) {
                        String message = MGDialogManager.buildErrorMessage(activity.getString(R.string.CONTENTS_DOWNLOAD_ERROR), resultCode);
                        MGDialogManager.showMessageDialog(activity, message, activity.getString(R.string.dialog_ok), new MGDialogManager.SingleBtnAlertDlgListener() {
                            @Override
                            public void onConfirm() {
                                notifyViewerCallback();
                            }
                        });
                    }
                    postSeriesRefresh();
                    return false;
                } else {
                    // Any other result, including 0, means the download is under way, so its
                    // notices are awaited.
                    attachDownloadObserver(EpisodeViewerStarter.this, downloadServiceManager, downloadManager, contentsObserver);
                    return false;
                }
            }
        };

        // Result 2 ends the flow, result 0 starts observing, and any other result is ignored.
        final StoreUtils.StartDownloadResultListener startDownloadResultListener = new StoreUtils.StartDownloadResultListener() {
            @Override
            public void onResult(int result, final MGOnlineContentsListItem item) {
                if (isActivityUnavailable()) {
                    return;
                }
                if (result == 2) {
                    postSeriesRefresh();
                    notifyViewerCallback();
                } else if (result == 0) {
                    attachDownloadObserver(EpisodeViewerStarter.this, downloadServiceManager, downloadManager, contentsObserver);
                }
            }
        };

        DownloadPlan downloadPlan = new DownloadPlan(isRental, contentsItem.isAvailableAndSpecial(), isRental, false);
        // A true return ends the flow here: the spinner closes and the callback fires without
        // waiting for either listener.
        if (StoreUtils.startDownload(activity, contentsItem, purchaseContentsManager, databaseManager, syncManager, mgtaskListener, downloadPlan,
                false, true, fileManager, startDownloadResultListener, (activity instanceof MainActivity), true, null,
                MGPurchaseContentsManager.PurchaseProcess.NORMAL)) {
            dismissProgressIfVisible();
            if (showViewerCallback != null) {
                showViewerCallback.onViewerClosed();
            }
        }
    }

    /**
     * プログレスダイアログが表示中か
     *
     * @return true 表示中
     */
    public boolean isProgressShowing() {
        return progressDialog != null;
    }

    /**
     * プログレスダイアログ作成
     */
    public void createProgressDialog(DialogInterface.OnCancelListener listener) {
        // Reusing the dialog only swaps its cancel listener, so repeated attaches never stack
        // spinners.
        if (isProgressShowing()) {
            // 再利用
            progressDialog.setOnCancelListener(listener);
        } else {
            // 新規作成
            String message = activity.getString(R.string.contents_downloading_getting_content_list);
            progressDialog = MGDialogManager.createCancelableProgressDialog(activity, message, true, listener);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
    }

    /**
     * プログレスダイアログを表示する
     */
    public void showProgress() {
        // Does nothing until createProgressDialog has run, and never shows on a finishing
        // activity.
        if (progressDialog == null) {
            return;
        }
        if (!isActivityUnavailable()) {
            progressDialog.show();
        }
    }

    /**
     * プログレスダイアログを消す
     */
    public final void dismissProgressIfVisible() {
        // The field is cleared even when nothing was dismissed, so the next createProgressDialog
        // builds a fresh dialog.
        if (progressDialog != null && progressDialog.isShowing() && !isActivityUnavailable()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * Unlike dismissProgressIfVisible, this keeps the reference when the dialog exists but is not
     * showing.
     */
    public void dismissProgress() {
        if (progressDialog == null) {
            return;
        }
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    /**
     * 処理のコールバック登録
     */
    public void setShowViewerCallback(ExtendUriAction.ShowViewerInterface callback) {
        showViewerCallback = callback;
    }

    /**
     * ダウンロードモジュールのNotify監視登録.
     */
    public static void attachDownloadObserver(final EpisodeViewerStarter starter, final MGDownloadServiceManager downloadServiceManager,
                                               final MGDownloadManager downloadManager, final Observer contentsObserver) {
        // Stored so onNegativeClick can cancel the same download and unregister the same observer
        // later.
        starter.downloadServiceManager = downloadServiceManager;
        starter.downloadManager = downloadManager;
        starter.observer = contentsObserver;

        // With ads enabled, any spinner is replaced by the ad progress dialog, unless that dialog
        // is already up.
        if (starter.adsEnabled) {
            if (!starter.fiveAds.isProgressShowing()) {
                starter.dismissProgressIfVisible();
                starter.fiveAds.showProgressDialog();
            }
        } else {
            // ダウンロード完了を待つためDLキャンセル用のp-dlgを表示する.
            DialogInterface.OnCancelListener cancelCallback = new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // 通信中断.
                    downloadManager.cancelDownload(starter.contentsId);
                    downloadServiceManager.deleteObserver(contentsObserver);
                    starter.dismissProgressIfVisible();
                    starter.postSeriesRefresh();
                    if (starter.showViewerCallback != null) {
                        starter.showViewerCallback.onViewerClosed();
                    }
                }
            };

            final DialogInterface.OnCancelListener finalCancelCallback = cancelCallback;
            // Dialogs are built and shown on the UI thread, and the step is skipped if the
            // activity has become unavailable by then.
            starter.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (starter.isActivityUnavailable()) {
                        return;
                    }
                    starter.createProgressDialog(finalCancelCallback);
                    starter.showProgress();
                }
            });
        }

        // A pending resume cancels the download instead of registering the observer, so no notices
        // for this start are acted on.
        if (starter.resumePending) {
            starter.resumePending = false;
            downloadManager.cancelDownload(starter.contentsId);
            starter.fiveAds.dismissProgressDialog();
            starter.postSeriesRefresh();
            starter.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    starter.dismissProgressIfVisible();
                    starter.notifyViewerCallback();
                }
            });
        } else {
            // ダウンロードの通知を受け取れるようにする.
            downloadServiceManager.addObserver(contentsObserver);
        }
    }

    /**
     * エラーダイアログで通知するエラーかどうかを判定する
     *
     * @return true/false
     */
    public final boolean isRecoverableError(int errorCode) {
        // True for any nonzero code outside the listed ones: for example, 1 or -2 gives true,
        // while 0, 3, 5, -7, -11, -100 and -101 give false.
        if (errorCode != 0 &&
                3 != errorCode &&
                5 != errorCode &&
                -11 != errorCode &&
                -7 != errorCode &&
                -100 != errorCode &&
                -101 != errorCode) {
            return true;
        }
        return false;
    }

}
