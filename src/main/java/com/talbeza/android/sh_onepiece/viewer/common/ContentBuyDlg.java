/*
 * Drives the purchase of one content item: a price confirmation dialog, or in loading mode a
 * spinner, leads to the store purchase and download, and the outcome reaches the caller through
 * RequestInterface. Listeners and observers post outcomes through the send helpers to one handler,
 * which runs on the creating thread, closes the progress dialog and calls the matching callback.
 * The coin checks fetch the balance and show a shortage or consumption dialog; OK there runs
 * handleCoinPurchase, which waits for authentication if needed, then startPurchaseFlow.
 * Notifications are matched against contentsId, which the handler clears after success or finish.
 */
package com.talbeza.android.sh_onepiece.viewer.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.analytics.AnalyticsConfig;
import com.talbeza.android.sh_onepiece.coin.CoinLackDialog;
import com.talbeza.android.sh_onepiece.coin.CoinPurchaseActivity;
import com.talbeza.android.sh_onepiece.common.CoinInfo;
import com.talbeza.android.sh_onepiece.common.CoinManager;
import com.talbeza.android.sh_onepiece.common.DownloadPlan;
import com.talbeza.android.sh_onepiece.common.MGConnectionManager;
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
import com.talbeza.android.sh_onepiece.common.NetworkConnection;
import com.talbeza.android.sh_onepiece.common.ObserverNotificationInfo;
import com.talbeza.android.sh_onepiece.store.StoreUtils;
import com.talbeza.android.sh_onepiece.store.view.CoinConsumptionDialog;
import com.talbeza.android.sh_onepiece.sync.SyncManager;
import com.talbeza.android.sh_onepiece.util.StringUtils;
import com.talbeza.android.sh_onepiece.viewer.ViewerStarter;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * One instance handles one purchase attempt at a time; the listeners below share contentsId, the
 * purchasing and userCancelled flags and the dialog fields, and those three shared values are
 * volatile so a write from one thread is visible to the others.
 */
public class ContentBuyDlg {

    /**
     * Must be an Activity: isActivityAlive, the coin dialogs and the read-more dialog cast it, so
     * any other Context fails with ClassCastException on the first such call.
     */
    public final Context context;                      // 呼び出し元のActivityのInstance
    public final NetworkConnection networkConnection;  // サーバーとのコネクション
    /**
     * The handler null-checks this before each callback, but startPurchaseFlow calls
     * onPurchaseStart directly, so it must be non-null before a purchase starts.
     */
    public final RequestInterface requestCallback;     // ★ コンテント購入の成功/失敗を呼び出し元に伝える為のCallback
    public final MGPurchaseContentsManager purchaseContentsManager;
    public final MGDownloadManager downloadManager;
    public final MGDownloadServiceManager downloadServiceManager;
    public final MGDatabaseManager databaseManager;
    public final MGFileManager fileManager;
    public final SyncManager syncManager;
    public final CoinManager coinManager;
    /**
     * Passed unchanged as the last argument of StoreUtils.startDownload in startPurchaseFlow.
     */
    public final MGPurchaseContentsManager.PurchaseProcess purchaseProcess;

    // モードがストリーミングかローカルコンテントか否か(購入後のロードをどちらにするか？)
    public final boolean streaming;
    /**
     * Nulled by the handler after success or finish; connectionListener and downloadObserver
     * require a non-null match, so notifications arriving after that are ignored.
     */
    public volatile String contentsId;                 // 購入するコンテントのID
    /**
     * Holds the AlertDialog outside loading mode and the same object as progressDialog in loading
     * mode; stays null when the constructor returns early, which makes showDialog and
     * dismissDialog do nothing.
     */
    public Dialog dialog;                              // 購入ボタン押下時に表示するダイアログ
    public CoinLackDialog coinLackDialog;              // コイン不足時に表示するダイアログ
    public DialogFragment fragmentDialog;              // 「まとめて読むボタン」押下時に表示するダイアログ
    public CoinConsumptionDialog coinConsumptionDialog;// コインが足りている時に表示するダイアログ
    /**
     * Outside loading mode this is created lazily by handleCoinPurchase or by connectionListener
     * on a zero error code, and reused on later attempts.
     */
    public ProgressDialog progressDialog;
    // ユーザーがキャンセルしたか
    public volatile boolean userCancelled = false;
    // 購入処理中か
    public volatile boolean purchasing = false;

    // ローディングモードを指定した場合、true
    public final boolean loadingMode;

    /**
     * Field initializers, including handler and positiveClickListener, run before this body, so
     * the dialog can reference the listener and the offline branch can already post a message.
     * Outside loading mode it builds the price dialog; in loading mode it builds a non-cancelable
     * spinner, or posts an error-code message and leaves dialog null when offline.
     */
    public ContentBuyDlg(Context context, String contentsId, boolean streaming,
            MGPurchaseContentsManager purchaseContentsManager, MGDownloadManager downloadManager,
            MGDownloadServiceManager downloadServiceManager, MGFileManager fileManager, MGDatabaseManager databaseManager,
            SyncManager syncManager, CoinManager coinManager,
            NetworkConnection networkConnection, RequestInterface requestCallback, boolean loadingMode, MGPurchaseContentsManager.PurchaseProcess purchaseProcess) {
        this.context = context;
        this.networkConnection = networkConnection;
        this.requestCallback = requestCallback;
        this.purchaseContentsManager = purchaseContentsManager;
        this.downloadManager = downloadManager;
        this.downloadServiceManager = downloadServiceManager;
        this.databaseManager = databaseManager;
        this.fileManager = fileManager;
        this.syncManager = syncManager;
        this.dialog = null;
        this.coinLackDialog = null;
        this.fragmentDialog = null;
        this.coinConsumptionDialog = null;
        this.contentsId = contentsId;
        this.streaming = streaming;
        this.loadingMode = loadingMode;
        this.coinManager = coinManager;
        this.purchaseProcess = purchaseProcess;

        if (!this.loadingMode) {
            MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(contentsId);
            // コンテントの情報が取得できないなら何もしない
            if (null == item) {
                // dialog stays null, so later show and dismiss calls do nothing for an unknown
                // item.
                return;
            }

            String price = null;

            // Price text is chosen in order: coin-payable items show the coin price, or a
            // cannot-purchase text when getIssueNumberStringLocked is null; otherwise
            // getVolumeLocked 0 uses the JPY format, 1 the USD format, and any other value shows
            // ***.
            if (item.isCoinPayable()) {
                if (null == item.getIssueNumberStringLocked()) {
                    price = this.context.getString(R.string.coin_price_impossible_purchase);
                } else {
                    price = String.format(this.context.getString(R.string.coin_price), item.getIssueNumberFormatted());
                }
            } else if (0 == item.getVolumeLocked()) {
                price = String.format(this.context.getString(R.string.price_format_JPY), item.getCodeFormatted());
            } else if (1 == item.getVolumeLocked()) {
                // Integer.valueOf throws NumberFormatException unless the code is a decimal
                // integer; for example "250" becomes 250 / 100.0f = 2.5, which
                // StringUtils.formatPrice turns into the text placed in the USD format.
                Integer intValue = Integer.valueOf(item.getCodeLocked());
                Float price_l = intValue / 100.0f;
                String pricef = StringUtils.formatPrice(price_l.floatValue());
                price = String.format(this.context.getString(R.string.MGV_BOOKLIST_LABEL_FORMAT_PRICE_USD), pricef);
            } else {
                price = "***";
            }
            // ダイアログを作成
            String dlgMsg = String.format(this.context.getString(R.string.content_buy_dlg_quetion_read_next), price);

            // 左ボタン -> 確認   右ボタン -> キャンセル
            dialog = new AlertDialog.Builder(this.context).setMessage(dlgMsg)
                    .setPositiveButton(context.getString(R.string.reader_ok), positiveClickListener).setNegativeButton(context.getString(R.string.reader_cancel), noOpClickListener)
                    .setOnCancelListener(noOpCancelListener).create();
            MGDialogManager.setBackKeyHandler(dialog);
            MGDialogManager.trackDialog(dialog, this.context);
        } else {
            // Loading mode needs the network from the start; offline, the error dialog ends in
            // onFinished through the handler and no spinner is built.
            if (MGConnectionManager.isOffline()) {
                // ネットワーク未接続　エラー状態
                sendErrorCodeMessage(R.string.contents_downloading_error);
                return;
            }
            // プログレスダイアログを作成
            dialog = progressDialog = MGDialogManager.createProgressDialog(context);
            // It stays non-cancelable until a download starts; downloadResultListener or
            // connectionListener then make it cancelable and attach progressCancelListener.
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(context.getString(R.string.now_loading));
        }
    }

    /**
     * OKボタンの処理を設定し直してダイアログを表示する
     */
    public void showDialog(final DialogInterface.OnClickListener onClickListener) {
        if (this.dialog == null) {
            return;
        }

        if (!isActivityAlive()) {
            return;
        }

        // ボタン処理設定し直し
        if (this.dialog instanceof AlertDialog) {
            ((AlertDialog) this.dialog).setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.reader_ok), onClickListener);
        }

        // ダイアログを表示
        this.dialog.show();

        // ネットワーク接続チェックを行う
        if (loadingMode) {
            // The hasMessages check keeps repeated showDialog, onResume or consumption-dialog
            // calls from queuing a second wait before the first is handled.
            if (!this.handler.hasMessages(MSGID_WAIT_CONNECTION)) {
                this.handler.sendEmptyMessage(MSGID_WAIT_CONNECTION);
            }
        }
    }

    public void dismissDialog() {
        if (dialog == null) {
            return;
        }
        if (!isActivityAlive()) {
            return;
        }
        dialog.dismiss();
    }

    /**
     * True from handleCoinPurchase or startPurchaseFlow until a coin-payable error resets it;
     * success and finish leave it set.
     */
    public boolean isPurchasing() {
        return purchasing;
    }

    /**
     * Checks both fields because outside loading mode the spinner is a separate dialog from the
     * price AlertDialog.
     */
    public boolean isDialogShowing() {
        return ((dialog != null) && dialog.isShowing())
                || ((progressDialog != null) && progressDialog.isShowing());
    }

    /**
     * Called when the viewer comes back to the foreground: in loading mode the wait for the
     * network starts again while the dialog is up, as showDialog starts it.
     */
    public void onResume() {
        // Requires the dialog to be showing, so a loading-mode purchase whose spinner was already
        // dismissed by success or finish is not started again.
        if (loadingMode && isDialogShowing() && !this.handler.hasMessages(MSGID_WAIT_CONNECTION)) {
            this.handler.sendEmptyMessage(MSGID_WAIT_CONNECTION);
        }
    }

    /**
     * Callbacks all arrive from the handler except onPurchaseStart, which startPurchaseFlow calls
     * directly on its calling thread before the item lookup. onSuccess gets the id and a Bundle
     * with the streaming flag; onFinished follows cancels, error dialogs and silent stops;
     * onFailed follows plain failures and the jump to coin purchase; onPriceChanged follows a coin
     * price change.
     */
    public interface RequestInterface {

        void onPurchaseStart(String contentsID);

        void onSuccess(String contentsID, Bundle bundle);

        void onFinished();

        void onFailed();

        void onPriceChanged();
    }

    /**
     * Runs when the user backs out of the cancelable spinner: removing downloadObserver first
     * stops a later download result from posting success, userCancelled is read by
     * connectionListener when -7 arrives, and the finish message clears contentsId and calls
     * onFinished.
     */
    public final DialogInterface.OnCancelListener progressCancelListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
            // ゴミを残さない様に削除
            downloadServiceManager.deleteObserver(downloadObserver);
            // ユーザーキャンセル
            userCancelled = true;
            sendFinishMessage();
        }
    };

    /**
     * Receives the immediate result of StoreUtils.startDownload: 2 posts the cancel message, 0
     * shows the spinner and registers downloadObserver to wait for completion, 1 posts success at
     * once, and any other value does nothing. It uses progressDialog without a null check, so the
     * spinner must already exist, as it does after handleCoinPurchase or the loading-mode
     * constructor.
     */
    public final StoreUtils.StartDownloadResultListener downloadResultListener = new StoreUtils.StartDownloadResultListener() {

        @Override
        public void onResult(int result, MGOnlineContentsListItem item) {
            if (!isActivityAlive()) {
                return;
            }
            if (result == 2) {
                // ユーザーキャンセル
                sendUserCanceledMessage();
            } else if (result == 0) {
                // ダウンロード開始
                progressDialog.setMessage(context.getString(R.string.content_buy_dlg_start_downleading));
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
                // ダウンロードした事を知らせるObserverをセット
                downloadServiceManager.addObserver(downloadObserver);
                if (streaming) {
                    progressDialog.setCancelable(true);
                } else {
                    progressDialog.setCancelable(true);
                }
                progressDialog.setOnCancelListener(progressCancelListener);
            } else if (result == 1) {
                // 既にダウンロード済み
                sendSuccessMessage();
            }
        }
    };

    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs this object and every callback and dialog change below runs there. Messages
     * handled after the Activity starts finishing are dropped, so the caller then gets no callback
     * at all.
     */
    public final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (null == msg) {
                return;
            }
            if (!isActivityAlive()) {
                return;
            }
            switch (msg.what) {
            // Shows the toast, then chains into MSGID_FINISHED so the caller still gets
            // onFinished.
            case MSGID_USER_CANCELED:
                // ユーザーキャンセルされた
                Toast.makeText(context, R.string.user_canceled, Toast.LENGTH_SHORT).show();
                sendFinishMessage();
                break;
            // Ends with onFailed only; contentsId is kept, unlike success and finish.
            case MSGID_FAILED:
                // 失敗を通知する
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (requestCallback != null) {
                    requestCallback.onFailed();
                }
                break;
            // onSuccess receives contentsId before it is nulled; clearing it afterwards makes the
            // listeners ignore any notification still in flight for this item.
            case MSGID_SUCCESS: {
                // 購入成功を通知
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (requestCallback != null) {
                    // 追加情報をパラメータとして通知
                    Bundle bundle = new Bundle();
                    bundle.putBoolean(BUNDLE_KEY_IS_STREAMING, streaming);
                    requestCallback.onSuccess(contentsId, bundle);
                }
                contentsId = null;
                break;
            }
            // Clears contentsId first, then closes the spinner and calls onFinished; cancels,
            // silent stops and confirmed error dialogs all end here.
            case MSGID_FINISHED: {
                // ダイアログを閉じて終了を通知
                contentsId = null;
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (requestCallback != null) {
                    requestCallback.onFinished();
                }
                break;
            }
            case MSGID_WAIT_CONNECTION:
                // ネットワークに接続されるのを待つ
                waitForConnection(ContentBuyDlg.this);
                break;
            // msg.arg1 carries the error code. When showConnectionErrorDialog returns null there
            // is no dialog to confirm, so onConfirm runs directly and the caller still gets
            // onFinished.
            case MSGID_ERROR_CODE:
                // エラーコードのダイアログを表示し完了を通知
                MGDialogManager.SingleBtnAlertDlgListener listener = new MGDialogManager.SingleBtnAlertDlgListener() {

                    @Override
                    public void onConfirm() {
                        sendFinishMessage();
                    }
                };
                if (MGDialogManager.showConnectionErrorDialog(context, msg.arg1, listener) == null) {
                    listener.onConfirm();
                }
                break;
            // Only a String in msg.obj is shown; with any other obj, including null, nothing is
            // displayed and no finish is sent.
            case MSGID_ERROR_INFO: {
                // エラー文字列を表示
                if (msg.obj instanceof String) {
                    String errString = (String) msg.obj;

                    MGDialogManager.SingleBtnAlertDlgListenerWithCancel errListener = new MGDialogManager.SingleBtnAlertDlgListenerWithCancel() {

                        @Override
                        public void onCancel() {
                            onConfirm();
                        }

                        @Override
                        public void onConfirm() {
                            sendFinishMessage();
                        }
                    };
                    // Both confirm and cancel of the message dialog end in MSGID_FINISHED.
                    if (MGDialogManager.showMessageDialogWithCancel(context, errString, context.getString(R.string.reader_ok), true, errListener) == null) {
                        // ダイアログが表示できない場合はキャンセル処理を行う
                        errListener.onCancel();
                    }
                }
                break;
            }
            // Reached through sendCoinPurchaseMessage from the shortage dialog's purchase button:
            // the caller gets onFailed, then the coin purchase screen opens with the boolean extra
            // that decides whether it shows the shortage text.
            case MSGID_FAILED_FOR_ERROR_CODE_COIN: {
                if (null != progressDialog && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (null != requestCallback) {
                    requestCallback.onFailed();
                }

                // コイン購入画面へ遷移
                Intent intent = new Intent();
                // コイン不足の文言を表示するかを引数のBooleanで判別
                boolean isShowCoinLack = false;
                // instanceof already rejects null; anything that is not a Boolean leaves the extra
                // false.
                if (null != msg.obj && msg.obj instanceof Boolean) {
                    isShowCoinLack = (Boolean) msg.obj;
                }
                intent.putExtra("KEY_SHOW_COIN_LACK_MESSAGE", isShowCoinLack);
                intent.setClass(context, CoinPurchaseActivity.class);
                context.startActivity(intent);
                break;
            }
            // Posted by connectionListener for a coin-payable error -27, after purchasing was
            // reset to false.
            case MSGID_FAIL_COIN_CHANGE_COIN_PRICE: {
                if (null != progressDialog && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (null != requestCallback) {
                    requestCallback.onPriceChanged();
                }
                break;
            }
            default:
                break;
            }
        }
    };

    /**
     * Handles only notifyType 0 for the current contentsId and always returns false. A -7 error is
     * checked first; then coin-payable items with any nonzero error reset purchasing and map -28
     * to finish, -27 to price changed, -6 to the purchase-fail text and anything else to onFailed.
     * Other items, and coin-payable items with error 0, go through the second switch.
     */
    public final MGTaskManager.ConnectionNotifyListener connectionListener = new MGTaskManager.ConnectionNotifyListener() {

        @Override
        public boolean onConnectionNotify(int notifyType, int errorCode, String notifyContentsId,
                MGLightContentsListItem contentsItem, List<MGTaskManager.ConnectionNotifyListener.SubContent> subContentsList) {
            switch (notifyType) {
            case 0: {
                if (null == notifyContentsId) {
                    break;
                }
                if ((null == contentsId) || (!contentsId.equals(notifyContentsId))) {
                    break;
                }
                // Activityの生存確認
                if (!isActivityAlive()) {
                    return false;
                }
                // -7 is handled before the item lookup; without a user cancel from the spinner it
                // produces no message.
                if (errorCode == -7) {
                    // キャンセルを通知
                    if (userCancelled) {
                        sendUserCanceledMessage();
                    }
                    break;
                }

                MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(notifyContentsId);
                if (null == item) {
                    break;
                }
                // Example: a coin-payable item with errorCode -27 sets purchasing false and posts
                // MSGID_FAIL_COIN_CHANGE_COIN_PRICE; the handler then closes the spinner and calls
                // onPriceChanged.
                if (item.isCoinPayable() && errorCode != 0) {
                    purchasing = false;
                    switch (errorCode) {
                    case -28:
                        Log.e("PUBLIS", "EndFunctionDlg.OnConnectionNotify() Lack of coin");
                        sendFinishMessage();
                        break;
                    case -27:
                        Log.e("PUBLIS", "EndFunctionDlg.OnConnectionNotify() coin price changed");
                        sendCoinPriceChangedMessage();
                        break;
                    case -6:
                        Log.e("PUBLIS", "EndFunctionDlg.OnConnectionNotify() Fail");
                        sendErrorMessage(context.getString(R.string.end_function_purchase_fail));
                        break;
                    default:
                        Log.e("PUBLIS", "EndFunctionDlg.OnConnectionNotify() Fail for coin");
                        sendFailedMessage();
                        break;
                    }
                    break;
                }
                // -101 ends with the cancel toast and onFinished, -100 with onFinished alone, 0
                // starts the download spinner, -6 and 5 show the purchase-fail text, and any other
                // code shows the connection error dialog for that code.
                switch (errorCode) {
                case -101:
                    // キャンセルを通知
                    sendUserCanceledMessage();
                    Log.e("PUBLIS", "EndFunctionDlg.OnConnectionNotify() Fail3");
                    break;
                case -100:
                    sendFinishMessage();
                    Log.e("PUBLIS", "EndFunctionDlg.OnConnectionNotify() Fail4");
                    break;
                case 0:
                    // Creates the spinner if this path is reached before handleCoinPurchase built
                    // one, in the same non-cancelable spinner style.
                    if (progressDialog == null) {
                        progressDialog = MGDialogManager.createProgressDialog(context);
                        progressDialog.setCancelable(false);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    }
                    progressDialog.setMessage(context.getString(R.string.content_buy_dlg_start_downleading));
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                    // ダウンロードした事を知らせる
                    downloadServiceManager.addObserver(downloadObserver);
                    if (streaming) {
                        progressDialog.setCancelable(true);
                    } else {
                        progressDialog.setCancelable(true);
                    }
                    progressDialog.setOnCancelListener(progressCancelListener);
                    break;
                case -6:
                case 5:
                    Log.e("PUBLIS", "EndFunctionDlg.OnConnectionNotify() Fail");
                    sendErrorMessage(context.getString(R.string.end_function_purchase_fail));
                    break;
                default:
                    sendErrorCodeMessage(errorCode);
                    Log.e("PUBLIS", "EndFunctionDlg.OnConnectionNotify() Fail2");
                    break;
                }
                break;
            }
            default:
                break;
            }
            return false;
        }
    };

    /**
     * Casts data to ObserverNotificationInfo without a check, so every notification from
     * downloadServiceManager must carry one with downloadingInfo set. Notifications for other ids,
     * or while contentsId is null, are ignored. Each branch that posts a message first unregisters
     * the observer, so it reports at most once per registration.
     */
    public final Observer downloadObserver = new Observer() {

        @Override
        public void update(Observable observable, Object data) {
            ObserverNotificationInfo mgObserverNotificationInfo = (ObserverNotificationInfo) data;
            ObserverNotificationInfo.DownloadingInfo downloadingInfo = mgObserverNotificationInfo.downloadingInfo;
            if (!(null != contentsId &&
                    contentsId.equals(downloadingInfo.contentId))) {
                return;
            }
            MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(contentsId);
            // While the item is pending or matches status filter 24 the notification is skipped
            // and the observer stays registered for a later one.
            if (null == item || item.isPendingLocked() || item.matchesStatusFilterLocked(24)) {
                return;
            }
            // Streaming succeeds on a file-finish notification with error 0, but only once
            // downloadManager.isPurchaseCompleted confirms the purchase; until then the observer
            // stays registered and waits for the next file notification.
            if (streaming && downloadingInfo.notifyType == ObserverNotificationInfo.DownloadingInfo.NotifyType.DOWNLOADINGINFO_DOWNLOAD_FINISH_FILE && downloadingInfo.errorCode == 0) {
                // ストリーミングモード時は購入処理完了している事を確認する
                if (!downloadManager.isPurchaseCompleted(contentsId)) {
                    // 終わっていない
                    return;
                }
                // ゴミを残さない様に削除
                downloadServiceManager.deleteObserver(this);
                sendSuccessMessage();
                return;
            }
            // Outside streaming, success needs the DOWNLOADED notification with error 0. In both
            // modes a DOWNLOADED error -11 shows the suspend-download text, -7 is ignored with the
            // observer kept, and any other nonzero code shows the connection error dialog.
            if (!streaming && downloadingInfo.notifyType == ObserverNotificationInfo.DownloadingInfo.NotifyType.DOWNLOADINGINFO_DOWNLOADED && downloadingInfo.errorCode == 0) {
                // ゴミを残さない様に削除
                downloadServiceManager.deleteObserver(this);
                sendSuccessMessage();
            } else if (ObserverNotificationInfo.DownloadingInfo.NotifyType.DOWNLOADINGINFO_DOWNLOADED == downloadingInfo.notifyType && -11 == downloadingInfo.errorCode) {
                // ゴミを残さない様に削除
                downloadServiceManager.deleteObserver(this);
                sendErrorMessage(context.getString(R.string.suspend_download_will_retry_when_upconnoction));
            } else if (ObserverNotificationInfo.DownloadingInfo.NotifyType.DOWNLOADINGINFO_DOWNLOADED == downloadingInfo.notifyType && -7 == downloadingInfo.errorCode) {
                // エラーの通知を行わない
                return;
            } else if (ObserverNotificationInfo.DownloadingInfo.NotifyType.DOWNLOADINGINFO_DOWNLOADED == downloadingInfo.notifyType && 0 != downloadingInfo.errorCode) {
                // ダウンロード自体は失敗している
                // ゴミを残さない様に削除
                downloadServiceManager.deleteObserver(this);
                sendErrorCodeMessage(downloadingInfo.errorCode);
            }
        }
    };

    /**
     * One-shot observer registered by waitForConnection while authentication is running. On
     * AUTH_RESULT it unregisters itself and calls waitForConnection again, which starts the
     * purchase or waits again if still authenticating; offline it posts the download error text
     * instead. Other observer types and notify types are ignored.
     */
    public final Observer connectionLoadObserver = new Observer() {

        @Override
        public void update(Observable observable, Object data) {
            ObserverNotificationInfo mgObserverNotificationInfo = (ObserverNotificationInfo) data;
            if (mgObserverNotificationInfo.type != ObserverNotificationInfo.ObserverType.NETWORK_CONNECTION_OBSERVER) {
                return;
            }
            ObserverNotificationInfo.NetworkConnectionInfo networkConnectionInfo = mgObserverNotificationInfo.networkConnectionInfo;
            if (networkConnectionInfo.notifyType == ObserverNotificationInfo.NetworkConnectionInfo.NotifyType.AUTH_RESULT) {
                // ゴミを残さない様に削除
                networkConnection.deleteObserver(this);
                if (!MGConnectionManager.isOffline()) {
                    // ネットワークに接続されるのを待つ
                    waitForConnection(ContentBuyDlg.this);
                } else {
                    // ネットワーク未接続　エラー状態
                    sendErrorMessage(context.getString(R.string.contents_downloading_error));
                }
            }
        }
    };

    /**
     * One-shot observer registered by handleCoinPurchase. On AUTH_RESULT it unregisters itself and
     * reruns the OK-button path with a null dialog argument, which the listener never reads;
     * handleCoinPurchase then repeats its checks, shows the spinner again and either waits again
     * or starts the purchase.
     */
    public final Observer connectionAuthObserver = new Observer() {

        @Override
        public void update(Observable observable, Object data) {
            ObserverNotificationInfo mgObserverNotificationInfo = (ObserverNotificationInfo) data;
            if (mgObserverNotificationInfo.type != ObserverNotificationInfo.ObserverType.NETWORK_CONNECTION_OBSERVER) {
                return;
            }
            ObserverNotificationInfo.NetworkConnectionInfo networkConnectionInfo = mgObserverNotificationInfo.networkConnectionInfo;
            if (networkConnectionInfo.notifyType == ObserverNotificationInfo.NetworkConnectionInfo.NotifyType.AUTH_RESULT) {
                // ゴミを残さない様に削除
                networkConnection.deleteObserver(this);
                if (!MGConnectionManager.isOffline()) {
                    // 購入確認ダイアログのOKが押された場合と同じ処理を行う
                    positiveClickListener.onClick(null, 0);
                } else {
                    // ネットワーク未接続　エラー状態
                    sendErrorMessage(context.getString(R.string.contents_downloading_error));
                }
            }
        }
    };

    // 呼び出し元の処理で、既にActivityが消滅している可能性を考慮する
    public final boolean isActivityAlive() {
        return !((Activity) context).isFinishing();
    }

    // 購入確認ダイアログのOKボタン押下時の処理
    public final DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            handleCoinPurchase(ContentBuyDlg.this);
        }
    };

    // AlertDialog用ボタン何もしない用Lister
    public final DialogInterface.OnClickListener noOpClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // ボタンが押されても何もしない
        }
    };

    // ダイアログキャンセル時は何もしない
    public final DialogInterface.OnCancelListener noOpCancelListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
        }
    };

    /**
     * Checks run in order: a coin-payable item without a coin price is rejected through a
     * synthetic connection notification, offline posts an error-code message, and otherwise, if
     * the Activity is alive, purchasing is set, the spinner shown with the loading text, and the
     * purchase starts now or after authentication ends. When neither of the first two cases
     * applies and the Activity is finishing, nothing more happens.
     */
    public static void handleCoinPurchase(final ContentBuyDlg contentBuyDlg) {
        MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(contentBuyDlg.contentsId);
        if (item != null) {
            // The analytics event fires before any check, so it is sent even when the purchase is
            // then rejected.
            AnalyticsConfig.action.sendEvent("viewer", "look_inside_purchase_end_of_book", item.contentsId, item.getTitle(), null, null);
        }
        // Feeds connectionListener an error -6 for the item without contacting the server; for a
        // coin-payable item matching contentsId that resets purchasing and posts the purchase-fail
        // text.
        if (item.isCoinPayable() && item.getIssueNumberStringLocked() == null) {
            // コイン払いかつコインで購入できない場合
            contentBuyDlg.connectionListener.onConnectionNotify(0, -6, item.getContentsId(), null, null);
        } else if (MGConnectionManager.isOffline()) {
            // ネットワークに接続されていない場合
            // ネットワーク未接続　エラー状態
            contentBuyDlg.sendErrorCodeMessage(R.string.contents_downloading_error);
        } else if (contentBuyDlg.isActivityAlive()) {
            contentBuyDlg.purchasing = true;
            if (contentBuyDlg.progressDialog == null) {
                contentBuyDlg.progressDialog = MGDialogManager.createProgressDialog(contentBuyDlg.context);
                contentBuyDlg.progressDialog.setCancelable(false);
                contentBuyDlg.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            }
            contentBuyDlg.progressDialog.setMessage(contentBuyDlg.context.getString(R.string.now_loading));
            contentBuyDlg.progressDialog.show();

            // ネットワーク接続中か確認
            if (contentBuyDlg.networkConnection.isAuthenticating()) {
                // ネットワークに接続されるのを待つ
                contentBuyDlg.networkConnection.addObserver(contentBuyDlg.connectionAuthObserver);
            } else {
                contentBuyDlg.startPurchaseFlow();
            }
        }
    }


    // Handlerメッセージコード
    private static final int MSGID_USER_CANCELED = 3;               // ユーザーキャンセルされた
    private static final int MSGID_FAILED = 6;                      // 失敗を通知する
    private static final int MSGID_SUCCESS = 0;                     // 購入成功を通知
    private static final int MSGID_FINISHED = 1;                    // ダイアログを閉じて終了を通知
    private static final int MSGID_WAIT_CONNECTION = 5;             // ネットワークに接続されるのを待つ
    private static final int MSGID_ERROR_CODE = 4;                  // エラーコードのダイアログを表示し完了を通知
    private static final int MSGID_ERROR_INFO = 2;                  // エラー文字列を表示
    private static final int MSGID_FAILED_FOR_ERROR_CODE_COIN = 8;  // コイン購入画面へ遷移
    private static final int MSGID_FAIL_COIN_CHANGE_COIN_PRICE = 7; // コイン価格が変更されたことを通知

    // Bundleのキー
    public static final String BUNDLE_KEY_IS_STREAMING = "IsStreaming";// ストリーミングか判別するフラグ

    public void release() {
    }

    // ---------- ユーザーキャンセル完了(失敗)を呼び出し元に通知する ----------
    public final void sendUserCanceledMessage() {
        Message msg = new Message();
        msg.what = MSGID_USER_CANCELED;
        this.handler.sendMessage(msg);
    }

    // ----------------------------------------------------------------------------------------
    // 失敗を通知する
    // ----------------------------------------------------------------------------------------
    public final void sendFailedMessage() {
        Message msg = new Message();
        msg.what = MSGID_FAILED;
        this.handler.sendMessage(msg);
    }

    // コイン価格が変更されたため購入に失敗したことを通知する
    public final void sendCoinPriceChangedMessage() {
        Message msg = new Message();
        msg.what = MSGID_FAIL_COIN_CHANGE_COIN_PRICE;
        this.handler.sendMessage(msg);
    }

    // ----------------------------------------------------------------------------------------
    // ダイアログを閉じて終了を通知
    // ----------------------------------------------------------------------------------------
    public final void sendFinishMessage() {
        Message msg = new Message();
        msg.what = MSGID_FINISHED;
        this.handler.sendMessage(msg);
    }

    // ----------------------------------------------------------------------------------------
    // 購入成功を通知
    // ----------------------------------------------------------------------------------------
    public final void sendSuccessMessage() {
        Message msg = new Message();
        msg.what = MSGID_SUCCESS;
        this.handler.sendMessage(msg);
    }

    // ---------- ダイアログのデフォルトのボタン押下時処理を行う ----------
    public void showDefaultDialog() {
        // ボタン押下時処理を行う
        this.showDialog(this.positiveClickListener);
    }

    // コインの残高を確認し、コイン不足ダイアログまたはコイン消費確認ダイアログを表示する
    public void purchaseWithCoinCheck() {
        if (this.loadingMode) {
            this.showDefaultDialog();
        } else {
            this.coinManager.getCoinInfo(new CoinManager.GetCoinInfoListener() {

                @Override
                public void onGetCoinInfo(CoinManager.CoinManagerResponse coinManagerResponse, CoinInfo coinInfo) {
                    if (null == coinManagerResponse || coinInfo == null) {
                        Log.e("PUBLIS", "ContentBuyDlg::showIfHasEnoughCoinsToBuyContent onGetCoinInfo null");
                        // エラー画面表示しない
                        sendFinishMessage();
                        return;
                    }

                    final MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(contentsId);
                    if (null == item || null == item.getIssueNumberStringLocked()) {
                        // コンテントの情報が取得できないかコインで購入不可能な場合
                        sendFinishMessage();
                        return;
                    }

                    if (coinManagerResponse.getResult() == CoinManager.CoinManagerResult.RESULT_OK) {
                        final int ownCoin = coinInfo.getCoinCount();
                        // Integer.valueOf throws NumberFormatException if the coin price string is
                        // not a decimal integer.
                        final int termInterimPrice = Integer.valueOf(item.getIssueNumberStringLocked());

                        // 期間限定コインで支払い可能か判定
                        final boolean isPayableLimitCoin = item.isSpecial() && coinInfo.getLimitedCoinCount() >= termInterimPrice;

                        // 確認ダイアログを表示しない
                        final boolean showConfirm = false;
                        if (showConfirm) {
                            if (isActivityAlive() && fragmentDialog == null) {
                                fragmentDialog = MGDialogManager.showReadMoreConfirmDialog(((Activity) context).getFragmentManager(),
                                        new ReadMoreConfirmDialog.OnButtonClickListener() {
                                            @Override
                                            public void onPositiveClick() {
                                                // ダイアログを閉じる
                                                fragmentDialog = null;
                                                // コイン不足ダイアログを表示
                                                if (!isPayableLimitCoin && ownCoin < termInterimPrice) {
                                                    showCoinLackDialog(ContentBuyDlg.this, item);
                                                } else {
                                                    showCoinConsumptionDialog(item, ownCoin, termInterimPrice, showConfirm);
                                                }
                                            }

                                            @Override
                                            public void onNegativeClick() {
                                                // ダイアログを閉じるのみ
                                                fragmentDialog = null;
                                            }
                                        },
                                        termInterimPrice);
                            }
                        } else {
                            // コイン不足ダイアログを表示
                            if (!isPayableLimitCoin && ownCoin < termInterimPrice) {
                                showCoinLackDialog(ContentBuyDlg.this, item);
                            } else {
                                showCoinConsumptionDialog(item, ownCoin, termInterimPrice, showConfirm);
                            }
                        }

                    } else {
                        sendErrorMessage(coinManagerResponse.getErrorMessage());
                    }
                }
            });
        }
    }


    // ---------- 確認ダイアログを表示してからコインの有無の確認とコインの購入or引き落としの確認を行う処理 ----------
    public void purchaseWithCoinCheckPrompt() {

        if (this.loadingMode) {
            this.showDefaultDialog();
        } else {
            this.coinManager.getCoinInfo(new CoinManager.GetCoinInfoListener() {

                @Override
                public void onGetCoinInfo(CoinManager.CoinManagerResponse coinManagerResponse, CoinInfo coinInfo) {
                    if (null == coinManagerResponse || coinInfo == null) {
                        Log.e("PUBLIS", "ContentBuyDlg::showIfHasEnoughCoinsToBuyContent onGetCoinInfo null");
                        // エラー画面表示しない
                        sendFinishMessage();
                        return;
                    }

                    final MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(contentsId);
                    if (null == item || null == item.getIssueNumberStringLocked()) {
                        // コンテントの情報が取得できないかコインで購入不可能な場合
                        sendFinishMessage();
                        return;
                    }

                    if (coinManagerResponse.getResult() == CoinManager.CoinManagerResult.RESULT_OK) {
                        final int ownCoin = coinInfo.getCoinCount();
                        final int termInterimPrice = Integer.valueOf(item.getIssueNumberStringLocked());

                        // 期間限定コインで支払い可能か判定
                        final boolean isPayableLimitCoin = item.isSpecial() && coinInfo.getLimitedCoinCount() >= termInterimPrice;

                        // 確認ダイアログを表示する
                        final boolean showConfirm = true;
                        if (showConfirm) {
                            // fragmentDialog doubles as a guard: while one confirmation is up,
                            // another OK result does not stack a second; both buttons clear it.
                            if (isActivityAlive() && fragmentDialog == null) {
                                fragmentDialog = MGDialogManager.showReadMoreConfirmDialog(((Activity) context).getFragmentManager(),
                                        new ReadMoreConfirmDialog.OnButtonClickListener() {
                                            @Override
                                            public void onPositiveClick() {
                                                // ダイアログを閉じる
                                                fragmentDialog = null;
                                                // コイン不足ダイアログを表示
                                                if (!isPayableLimitCoin && ownCoin < termInterimPrice) {
                                                    showCoinLackDialog(ContentBuyDlg.this, item);
                                                } else {
                                                    showCoinConsumptionDialog(item, ownCoin, termInterimPrice, showConfirm);
                                                }
                                            }

                                            @Override
                                            public void onNegativeClick() {
                                                // ダイアログを閉じるのみ
                                                fragmentDialog = null;
                                            }
                                        },
                                        termInterimPrice);
                            }
                        } else {
                            // コイン不足ダイアログを表示
                            if (!isPayableLimitCoin && ownCoin < termInterimPrice) {
                                showCoinLackDialog(ContentBuyDlg.this, item);
                            } else {
                                showCoinConsumptionDialog(item, ownCoin, termInterimPrice, showConfirm);
                            }
                        }

                    } else {
                        sendErrorMessage(coinManagerResponse.getErrorMessage());
                    }
                }
            });
        }
    }


    // ---------- 購入処理を開始する ----------
    public final void startPurchaseFlow() {
        this.requestCallback.onPurchaseStart(this.contentsId);

        MGOnlineContentsListItem contentsItem = MGContentsManager.getOnlineContentsItem(this.contentsId);
        if (contentsItem == null) {
            return; // コンテントの情報が取得できないなら何もしない
        }

        this.purchasing = true;

        MGTaskManager.ConnectionNotifyListener innerListener = this.connectionListener;

        boolean useSubscription = contentsItem.isAvailableAndSpecial();
        if (!StoreUtils.startDownload(
                this.context, contentsItem, this.purchaseContentsManager, this.databaseManager,
                this.syncManager, innerListener,
                new DownloadPlan(this.streaming, useSubscription, false, true)
                , false, false, this.fileManager, this.downloadResultListener, true, false, null, purchaseProcess)) {
            ViewerStarter.isFlagEnabled();
            return;
        }
        sendSuccessMessage();
    }

    // ---------- ネットワークが接続されるのを待つ処理 ----------
    public static void waitForConnection(final ContentBuyDlg contentBuyDlg) {
        if (!contentBuyDlg.isActivityAlive()) {
            return;
        }
        // ネットワーク接続チェック
        if (contentBuyDlg.networkConnection.isAuthenticating()) {
            // 接続されるのを待つ
            // プログレスダイアログを表示
            contentBuyDlg.progressDialog.setMessage(contentBuyDlg.context.getString(R.string.now_loading));
            if (!contentBuyDlg.progressDialog.isShowing()) {
                contentBuyDlg.progressDialog.show();
            }
            contentBuyDlg.networkConnection.addObserver(contentBuyDlg.connectionLoadObserver);
        } else {
            // ネットワークに接続されている場合は次の処理に行く
            contentBuyDlg.startPurchaseFlow();
        }
    }

    // ---------- コイン消費確認ダイアログ表示処理 ----------
    // このバージョンの購入はダイアログを表示したのち購入処理に進める
    public void showCoinConsumptionDialog(final MGOnlineContentsListItem item, final int ownCoin, final int termInterimPrice, final boolean isShowCountConfirmDialog) {
        if (!isActivityAlive()) {
            return;
        }
        if (this.coinConsumptionDialog != null) {
            return;
        }

        final CoinConsumptionDialog.DialogOnClickListener listener = new CoinConsumptionDialog.DialogOnClickListener() {
            @Override
            public void onPositive() {
                coinConsumptionDialog = null;
                handleCoinPurchase(ContentBuyDlg.this);
                logReadByCoin("read_by_coin", item.getContentsId(), item.getTitle());
            }

            @Override
            public void onNegative() {
                coinConsumptionDialog = null;
                logReadByCoin("cancel", item.getContentsId(), item.getTitle());
            }
        };


        final Resources resources = context.getResources();
        // The title fills the price, formatted by StringUtils.formatNumber, and the item title
        // into the purchase title format; the own-coin value shows the total count passed in, not
        // the limited-coin count.
        CoinConsumptionDialog.Builder builder = new CoinConsumptionDialog.Builder((Activity) this.context)
                .setDialogTitle(String.format(resources.getString(R.string.coin_dialog_volume_purchase_title), StringUtils.formatNumber(termInterimPrice), item.getTitle()))
                .setOwnCoinText(resources.getString(R.string.coin_dialog_own_text))
                .setOwnCoinValue(StringUtils.formatNumber(ownCoin))
                .setNegativeButtonText(resources.getString(R.string.coin_dialog_cancel_button))
                .setPositiveButtonText(resources.getString(R.string.coin_dialog_purchase_button))
                .setEpisodeFlag(false)
                .setListener(listener);
        final CoinConsumptionDialog consumptionDialog = MGDialogManager.showCoinConsumptionDialog(builder);
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                consumptionDialog.setPositiveEnabled(true);
            }
        }, 500);
        this.coinConsumptionDialog = consumptionDialog;
        // A consumption dialog shown in loading mode also starts the network wait.
        if (loadingMode) {
            // ネットワーク接続チェックを行う
            if (!this.handler.hasMessages(MSGID_WAIT_CONNECTION)) {
                this.handler.sendEmptyMessage(MSGID_WAIT_CONNECTION);
            }
        }
    }

    /**
     * ViewerUtil.isFreeOrPayRights picks the event category: true gives read_episode_by_coin,
     * false read_by_coin; the action is read_by_coin or cancel from the consumption dialog.
     */
    public final void logReadByCoin(String action, String contentsId, String contentsName) {
        String bookTypeString = ViewerUtil.isFreeOrPayRights(contentsId) ? "read_episode_by_coin" : "read_by_coin";
        AnalyticsConfig.action.sendEvent(bookTypeString, action, contentsId, contentsName, null, null);
    }


    // ---------- コイン不足ダイアログ表示処理 ----------
    public static void showCoinLackDialog(final ContentBuyDlg contentBuyDlg, final MGOnlineContentsListItem item) {
        if (!contentBuyDlg.isActivityAlive() || contentBuyDlg.coinLackDialog != null) {
            return;
        }
        CoinLackDialog.CoinLackDialogClickListener listener = new CoinLackDialog.CoinLackDialogClickListener() {
            @Override
            // 「無料コインをもらう」ボタンが押された際の処理。
            public void onFreeCoinSelected() {
                // ダイアログを閉じる
                contentBuyDlg.coinLackDialog = null;
                contentBuyDlg.coinManager.openWall((Activity) contentBuyDlg.context);
                contentBuyDlg.logShortageOfCoin("free_bonus_coin_tap", item.getContentsId(), item.getTitle());
            }

            @Override
            public void onCancelled() {
                // ダイアログを閉じる
                contentBuyDlg.coinLackDialog = null;
                contentBuyDlg.logShortageOfCoin("cancel", item.getContentsId(), item.getTitle());
            }

            @Override
            public void onPurchaseSelected() {
                // ダイアログを閉じる
                contentBuyDlg.coinLackDialog = null;
                // ★コイン購入画面へ遷移する
                contentBuyDlg.sendCoinPurchaseMessage(false);
                contentBuyDlg.logShortageOfCoin("proceed_to_purchase_coin", item.getContentsId(), item.getTitle());
            }
        };
        contentBuyDlg.coinLackDialog = MGDialogManager.showCoinLackDialog((Activity) contentBuyDlg.context, listener, item.isSpecial());
    }

    // ---------- エラーコード通知処理 ----------
    public final void sendErrorCodeMessage(int errorCode) {
        Message msg = new Message();
        msg.what = MSGID_ERROR_CODE;
        msg.arg1 = errorCode;
        this.handler.sendMessage(msg);
    }

    // ---------- エラー文字列通知処理 ----------
    public final void sendErrorMessage(String errString) {
        Message msg = new Message();
        msg.what = MSGID_ERROR_INFO;
        msg.obj = errString;
        this.handler.sendMessage(msg);
    }

    // ---------- コイン購入画面へ遷移する処理 ----------
    public final void sendCoinPurchaseMessage(boolean isShowCoinLack) {
        Message msg = new Message();
        msg.what = MSGID_FAILED_FOR_ERROR_CODE_COIN;
        msg.obj = isShowCoinLack;// コインの不足表示があるか
        this.handler.sendMessage(msg);
    }

    /**
     * Same category choice as logReadByCoin, with the shortage event names; actions come from the
     * three shortage dialog buttons.
     */
    public final void logShortageOfCoin(String action, String contentsId, String contentsName) {
        String bookTypeString = ViewerUtil.isFreeOrPayRights(contentsId) ? "confirm_shortage_of_coin_for_episode" : "confirm_shortage_of_coin";
        AnalyticsConfig.action.sendEvent(bookTypeString, action, contentsId, contentsName, null, null);
    }
}
