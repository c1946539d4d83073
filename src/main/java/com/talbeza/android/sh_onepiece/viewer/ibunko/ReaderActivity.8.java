package com.talbeza.android.sh_onepiece.viewer.ibunko;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.InflateException;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import com.talbeza.android.sh_onepiece.app.CustomActivity;
import com.talbeza.android.sh_onepiece.common.CoinManager;
import com.talbeza.android.sh_onepiece.common.MGContentsManager;
import com.talbeza.android.sh_onepiece.common.MGDatabaseManager;
import com.talbeza.android.sh_onepiece.common.MGDownloadManager;
import com.talbeza.android.sh_onepiece.common.MGDownloadServiceManager;
import com.talbeza.android.sh_onepiece.common.MGFileManager;
import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_onepiece.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_onepiece.common.NetworkConnection;
import com.talbeza.android.sh_onepiece.common.ObserverNotificationInfo;
import com.talbeza.android.sh_onepiece.common.PpvManager;
import com.talbeza.android.sh_onepiece.sync.SyncManager;
import com.talbeza.android.sh_onepiece.util.BookInfoUtils;
import com.talbeza.android.sh_onepiece.util.StringUtils;
import com.talbeza.android.sh_onepiece.viewer.common.BookMarkListItem;
import com.talbeza.android.sh_onepiece.viewer.common.ContentBuyDlg;
import com.talbeza.android.sh_onepiece.viewer.common.EndFunction;
import com.talbeza.android.sh_onepiece.viewer.common.EndFunctionUtils;
import com.talbeza.android.sh_onepiece.viewer.common.IndexFragment;
import com.talbeza.android.sh_onepiece.viewer.common.ViewerUtil;
import com.talbeza.android.sh_onepiece.viewer.ibunko.epub.FileSystemContainerUtils;
import com.talbeza.bookreader.BookPageView;
import com.talbeza.bookreader.container.Container;

import java.io.File;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

/**
 * 本文ビューワのアクティビティ
 */
public class ReaderActivity extends CustomActivity {

    /* 各種アクションに対応する文字列 */
    public static final String ACTION_SHOW_LOADING_DIALOG =
            new String(
                    "com.talbeza.android.sh_onepieceReaderActivity.ACTION_SHOW_LOADING_DIALOG");
    public static final String ACTION_DISMISS_LOADING_DIALOG =
            new String(
                    "com.talbeza.android.sh_onepieceReaderActivity.ACTION_DISMISS_LOADING_DIALOG");
    public static final String ACTION_CLOSE_ACTIVITY =
            new String(
                    "com.talbeza.android.sh_onepieceReaderActivity.ACTION_CLOSE_ACTIVITY");
    public static final String ACTION_DETECT_EMPTY_SPACE =
            new String(
                    "com.talbeza.android.sh_onepieceReaderActivity.ACTION_DETECT_EMPTY_SPACE");

    /*リソース*/
    public   Button                      actionButton;
    public   ImageButton                 nextButton;
    public   MGOnlineContentsListItem    contentsItem;           //コンテンツ管理リスト
    public   Container                   container;              //canvas container
    public   IndexFragment               indexFragment;
    public   MGDatabaseManager           databaseManager;        //アプリケーション　データベース処理用Manager
    public   MGPurchaseContentsManager   purchaseContentsManager;//購入管理クラス
    public   MGFileManager               fileManager;            //ファイル操作クラス
    public   MGDownloadServiceManager    downloadServiceManager;
    public   MGDownloadManager           downloadManager;        //ダウンロード用コンテンツ管理クラス
    public   BroadcastReceiver           broadcastReceiver;
    public   NetworkConnection           networkConnection;
    public   PpvManager                  ppvManager;
    public   SyncManager                 syncManager;
    public   CoinManager                 coinManager;
    public   String                      publisherId;
    public   BookPageView                bookPageView;            //テキストのページビューワ
    public volatile EndFunctionUtils     endFunctionUtils;
    public   Context                     context;
    public   Button                      priceButton;             //価格表示
    public   SeekBar                     pageSeekBar;             //ページ送りシークバー
    public   ProgressBar                 seekProgressBar;         //ページ送り進捗バー
    public   Observer                    bookmarkObserver;
    public   int                         shortDelay      = 500;  //時間指定用
    public   int                         longDelayMs     = 2000; //時間指定用
    public   ContentBuyDlg               buyDialog               = null;    //購入確認ダイアログ
    public   ContentBuyDlg               bookBuyDialog           = null;
    public   boolean                     endFunctionOption;
    public   boolean                     seekBarLocked;           // trueの間はシークバーを更新しない
    public   boolean                     viewerFlag;
    public final Handler                 mainHandler;
    public volatile boolean              isConnected;             //ネット接続中か否か
    public volatile EndFunction          endFunction;             //終端ページ
    public final ContentBuyDlg.RequestInterface buyRequestInterface;
    public final EndFunction.RequestInterface   endFunctionRequest;

    /**
     * Both dialog fields must be idle before anything happens, so a second request while either
     * dialog is visible is dropped. Each dialog is built once and then reused, so a dialog created
     * earlier keeps the content id and flags it was built with. Any of the caught failures closes
     * the viewer instead of leaving it without a dialog.
     */
    public static void showContentBuyDialog(
            ReaderActivity activity,
            String contentId,
            boolean noInsuffMsg,
            boolean useCoinReceiptDlg,
            MGPurchaseContentsManager.PurchaseProcess purchaseProcess,
            boolean withBuyCheck) {

        //どちらのダイアログも表示中でなければ、未作成のときだけインスタンスを作成して表示する。
        if (activity.buyDialog == null || !activity.buyDialog.isDialogShowing()) {
            if (activity.bookBuyDialog == null || !activity.bookBuyDialog.isDialogShowing()) {
                try {

                    if (useCoinReceiptDlg) {
                        if (activity.buyDialog == null) {
                    		activity.buyDialog = new ContentBuyDlg(activity, contentId,
                            		noInsuffMsg, activity.purchaseContentsManager,
                                    activity.downloadManager, activity.downloadServiceManager,
                                    activity.fileManager, activity.databaseManager, activity.syncManager,
                                    activity.coinManager, activity.networkConnection,
                                    activity.buyRequestInterface, useCoinReceiptDlg, purchaseProcess);
                        }

                    } else {
                        if (activity.bookBuyDialog == null) {
                            activity.bookBuyDialog = new ContentBuyDlg(activity, contentId,
                            		noInsuffMsg,
                                    activity.purchaseContentsManager, activity.downloadManager,
                                    activity.downloadServiceManager,
                                    activity.fileManager, activity.databaseManager,
                                    activity.syncManager, activity.coinManager,
                                    activity.networkConnection, activity.buyRequestInterface,
                                    useCoinReceiptDlg, purchaseProcess);
                        }
                    }

                    // useCoinReceiptDlg picks which of the two cached dialogs is used, matching
                    // the branch that created it above.
                    ContentBuyDlg dialog = useCoinReceiptDlg ? activity.buyDialog : activity.bookBuyDialog;
                    if (activity.contentsItem.isCoinPayable()) {
                        // For coin-payable items, withBuyCheck chooses the checked purchase path,
                        // otherwise the prompting one; both return at once, so only non-coin items
                        // get the default dialog.
                        if (withBuyCheck) {
                            dialog.purchaseWithCoinCheck();
                            return;
                        } else {
                            dialog.purchaseWithCoinCheckPrompt();
                            return;
                        }
                    } else {
                        dialog.showDefaultDialog();
                    }

                } catch (OutOfMemoryError oe) {
                    oe.printStackTrace();
                    activity.closeViewer();
                    return;
                } catch (NullPointerException ne) {
                    ne.printStackTrace();
                    activity.closeViewer();
                    return;
                } catch (InflateException ie) {
                    ie.printStackTrace();
                    activity.closeViewer();
                    return;
                } catch (Resources.NotFoundException ne) {
                    ne.printStackTrace();
                    activity.closeViewer();
                    return;
                }
            }
        }
    }

    /**
     * ページめくりアニメーションタイプを変更する
     *
     * @param pageAnimation
     */
    public final void applyPageAnimation(int pageAnimation) {
        // -1 maps straight to SLIDE without going through the ordinal checks.
        if (pageAnimation == -1) {
            bookPageView
                    .setPageAnimationType(BookPageView.PageAnimationType.SLIDE);
            return;
        }

        if (pageAnimation == BookPageView.PageAnimationType.SLIDE.ordinal()) {
            bookPageView
                    .setPageAnimationType(BookPageView.PageAnimationType.SLIDE);
        } else if (pageAnimation == BookPageView.PageAnimationType.CURL
                .ordinal()) {
            bookPageView
                    .setPageAnimationType(BookPageView.PageAnimationType.CURL);
        } else if (pageAnimation == BookPageView.PageAnimationType.SCROLL
                .ordinal()) {
            bookPageView
                    .setPageAnimationType(BookPageView.PageAnimationType.SCROLL);

        } else { // 初期状態
            // Unknown values retry with the settings default. That default must be -1 or one of
            // the three ordinals, or this recursion would not end.
            applyPageAnimation(ReaderSettingsDlg.defaultPageAnimation);
        }

    }

    /**
     * ページ送りの位置を更新する
     */
    public void refreshPageState() {
        int currentPage = getCurrentPageNumber();
        updateSeekBar(currentPage);

        // INDEX画面の現在ページ表示箇所を更新する
        IndexFragment fragment = indexFragment;
        if (fragment != null) {
        	fragment.updateSelection(getCurrentPageNumber());
        }
    }

    /**
     * Uriを通してActivityを開始する
     *
     * @param uri
     */
    public final void startViewIntent(Uri uri) {
        Intent openIntent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(openIntent);
    }

    /**
     * ページ送りSeekBar更新
     *
     * @param pageNum
     */
    public void updateSeekBar(int pageNum) {
        if (pageSeekBar == null) {
            return;
        }

        if (ReaderUtils.isSeekBarDisabled(contentsItem)) {
            return;
        } else if (!bookPageView.isAnalyzing()) {
            if (seekBarLocked) {
                return;
            }

            seekProgressBar.setVisibility(View.GONE);
            pageSeekBar.setEnabled(true);
            int totalPageCount = bookPageView.getTotalPageCount();

            // The seek bar is zero-based with max = pages - 1, and never below 0. For example, 10
            // pages give max 9.
            pageSeekBar.setMax(Math.max(0, totalPageCount - 1));
            // Right-to-left books mirror the progress. With 10 pages, page 1 gives progress 9 and
            // page 10 gives 0. Left-to-right gives page 1 → 0 and page 10 → 9.
            if (isRightToLeft()) {
                pageSeekBar.setProgress(totalPageCount - pageNum);
            } else {
                pageSeekBar.setProgress(pageNum - 1);
            }

            inflateViewMenu(pageNum);
        } else {
            // While analysis runs, the bar is disabled only once. Later calls return early so the
            // menu is not reinflated on every update.
            if (seekProgressBar.getVisibility() == View.VISIBLE) {
                return;
            }
            seekProgressBar.setVisibility(View.VISIBLE);
            pageSeekBar.setMax(0);
            pageSeekBar.setEnabled(false);

            reinflateMenuView();
        }
    }

    /**
     * テキストビューワを開く
     */
    public final void openItem(final String contentId, final Intent intent) {
        // Items cannot be looked up while the purchase list is being built, so opening waits for
        // the next notification. The observer removes itself and clears the field before retrying,
        // so it fires once. The retry may defer again if building is still under way.
        if (purchaseContentsManager.isBuildingList()) {
            // 構築中であれば完了の通知を待ってから開く
            bookmarkObserver = new Observer() {
                public void update(Observable observable, Object data) {
                    purchaseContentsManager.deleteObserver(this);
                    bookmarkObserver = null;
                    openItem(contentId, intent);
                }
            };
            purchaseContentsManager.addObserver(bookmarkObserver);
        } else {
            contentsItem = MGContentsManager.getItem(contentId);
            // An unknown content id ends the activity rather than opening an empty reader.
            if (contentsItem == null) {
                Log.e("PUBLIS",
                        "ReaderActivity:setOpendItem item is null");
                finish();
                return;
            }
            initReader(contentId, intent);
        }
    }

    /**
     * 価格表示を更新する
     */
    public final void updateBuyLabel(MGOnlineContentsListItem item) {
        // A purchased item priced "0" shows the free label. Other purchased items show the
        // already-bought label, whatever their price type.
        if (item.isPurchased() && item.getPrice().equals("0")) {
            priceButton.setText(getString(com.talbeza.android.sh_onepiece.R.string.MGV_BOOKSELECT_FREE_LABEL));
        } else if (item.isPurchased()) {
            priceButton.setText(getString(com.talbeza.android.sh_onepiece.R.string.MGV_ALREADY_BOUGHT));
        } else if (item.getPriceType() == 0) {
            priceButton.setText(String.format(getString(com.talbeza.android.sh_onepiece.R.string.price_format_JPY),
                    item.getPriceLabel()));
        } else if (1 == item.getPriceType()) {
            // セント単位の価格をドルに換算する
            Float price = Integer.valueOf(item.getPrice()).intValue() / 100.0F;
            priceButton.setText(String.format(getString(com.talbeza.android.sh_onepiece.R.string.MGV_BOOKLIST_LABEL_FORMAT_PRICE_USD),
                    StringUtils.formatPrice(price.floatValue())));
        } else {
            // Price types other than 0 and 1 show a placeholder.
            priceButton.setText("***");
        }
    }

    /**
     * 現在位置のしおりを作成する
     */
    public BookMarkListItem createBookMark(String chapterId) {
        BookMarkListItem item = new BookMarkListItem();
        int currentPage = getCurrentPageNumber();
        // For text content with a chapter id, the spine, element and offset are set to -1 so the
        // chapter id identifies the place.
        if (BookInfoUtils.isTextContent(contentsItem) && chapterId != null) {
            item.setContentId(getContentId());
            item.setSpineIndex(-1);
            item.setElementIndex(-1);
            item.setCharOffset(-1);
            item.setChapterId(chapterId);
        }
        if (!bookPageView.isAnalyzing()) {
            if (BookInfoUtils.getCategory(contentsItem) == BookInfoUtils.Category.NOVEL) {
                // 小説は進捗率(0～100)で保存する
                int totalPageCount = bookPageView.getTotalPageCount();
                int percent;
                // Progress is the current page scaled over pages - 1. For example, page 5 of 11
                // gives 5 * 100 / 10 = 50. The last page, 11, gives 110, which is clamped to 100.
                // A book of one page or none gives 0.
                if (totalPageCount > 1) {
                    percent = currentPage * 100 / (totalPageCount - 1);
                } else {
                    percent = 0;
                }
                if (percent < 0) {
                    percent = 0;
                }
                item.setPosition(percent > 100 ? 100 : percent);
            } else {
                item.setPosition(currentPage);
            }
        } else {
            // While the book is still being analysed the page count is not final, so -1 is stored
            // as the position.
            item.setPosition(-1);
        }
        item.setUpdateTime(Long.valueOf(new Date().getTime()));
        ViewerUtil.setupBookMark(item);
        return item;
    }

    public final ObserverNotificationInfo.DownloadingInfo createDownloadingInfo(
            String argId, String argOrdernumber, int argFinishFlag,
            ObserverNotificationInfo.DownloadingInfo.NotifyType argKind) {
        ObserverNotificationInfo.DownloadingInfo downloadItem = new ObserverNotificationInfo.DownloadingInfo();

        downloadItem.contentId = argId;
        downloadItem.fileName = argOrdernumber;
        // Progress is always reported as 100 here.
        downloadItem.progress = 100;
        downloadItem.notifyType = argKind;

        return downloadItem;
    }

    /**
     * 終端ページダイアログを作成する
     */
    public final void prepareEndFunction(String contentId) {
        // The end dialog is built at most once; it is cleared only by its cancel listener below.
        // endFunction stays null if the dialog info cannot be loaded, so callers must check it
        // afterwards.
        if (endFunction != null) {
            return;
        }
        EndFunction.EndFunctionDlgInfo dlgInfo = new EndFunction.EndFunctionDlgInfo();
        EndFunction.EnqueteDlgInfo enqueteInfo = new EndFunction.EnqueteDlgInfo();
        if (!endFunctionUtils.loadDlgInfo(dlgInfo, enqueteInfo)) {
            return;
        }
        // A missing link or author becomes an empty string rather than null.
        String linkUrl = endFunctionUtils.hasLinkUrl() && endFunctionUtils.getLinkUrl() != null
                ? endFunctionUtils.getLinkUrl() : "";
        String[] authorNames = contentsItem.getAuthorNames();
        String authorName = authorNames != null && authorNames.length > 0 ? authorNames[0] : "";
        dlgInfo.linkUrl = linkUrl;
        dlgInfo.authorName = authorName;
        boolean isSerial = MGContentsManager.isSerialContents(contentId);
        endFunction = new EndFunction(this, getContentId(), isSerial, endFunctionOption,
                endFunctionRequest, databaseManager, purchaseContentsManager,
                downloadServiceManager, fileManager, downloadManager, ppvManager,
                coinManager, syncManager, networkConnection, dlgInfo, enqueteInfo, publisherId);
        endFunction.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface di) {
                ReaderActivity.this.onEndFunctionClosed();
                // Clearing the field lets the next prepareEndFunction call build a fresh dialog.
                ReaderActivity.setEndFunction(ReaderActivity.this, (EndFunction) null);
            }
        });
    }

    /**
     * UIスレッドでUriを開く
     */
    public final void startViewIntentLater(final Uri uri) {
        // Posting to the main handler lets this be called from any thread; the activity starts
        // later, on the UI thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                startViewIntent(uri);
            }
        });
    }

    public final void notifyDownloaded(String contentId, String fileName, int resultCode) {
        notifyDownloadingInfo(7, createDownloadingInfo(contentId, fileName, resultCode,
                ObserverNotificationInfo.DownloadingInfo.NotifyType.DOWNLOADINGINFO_DOWNLOADED));
    }

    public void setButtonEnabled(boolean enable){
        actionButton.setEnabled(enable);
    }

    public static void requestSelectedContents(ReaderActivity activity, String contentId, String selectedId) {
        activity.prepareEndFunction(contentId);
        if (activity.endFunction == null) {
            Log.e("PUBLIS", "ReaderActivity:requestSelectedContents fail to create EndFunctionDialog");
        } else {
            activity.endFunction.selectContents(selectedId);
        }
    }

    /**
     * ダウンロード進捗状況に合わせたレイアウトにチェンジ
     */
    public static void notifyChangeDownloadState(ReaderActivity activity,
            ObserverNotificationInfo.DownloadingInfo item) {
        if (activity.contentsItem == null) {
            Log.e("PUBLIS", "ReaderActivity:notifyChangeDownloadState() item is null");
            return;
        } else if (activity.container == null) {
            Log.e("PUBLIS", "ReaderActivity:notifyChangeDownloadState() container is not initialized");
            return;
        }

        // A result of -11 counts as connected but a failed change request. Other abnormal results
        // mark the connection lost. A normal download result updates isConnected only and leaves
        // type null, so nothing below runs.
        FileSystemContainerUtils.DownloadNotifyType type = null;
        if (item.notifyType ==
                ObserverNotificationInfo.DownloadingInfo.NotifyType.DOWNLOADINGINFO_DOWNLOAD_FINISH_FILE) {
            type = FileSystemContainerUtils.DownloadNotifyType.FINISH_DOWNLOAD;
        } else if (item.notifyType ==
                ObserverNotificationInfo.DownloadingInfo.NotifyType.DOWNLOADINGINFO_DOWNLOADED) {
            if (item.resultCode == -11) {
                activity.isConnected = true;
                type = FileSystemContainerUtils.DownloadNotifyType.FAIL_CHANGE_REQUEST;
            }
            else if (!activity.isNormalDownloadStatus(item.resultCode)) {
                activity.isConnected = false;
                type = FileSystemContainerUtils.DownloadNotifyType.DISCONNECT;
            } else {
                activity.isConnected = true;
            }

        } else if (item.notifyType ==
                ObserverNotificationInfo.DownloadingInfo.NotifyType.DOWNLOADINGINFO_DOWNLOAD_START_FILE) {
            activity.isConnected = true;
            type = FileSystemContainerUtils.DownloadNotifyType.CONNECTED;
        }

        // The container work below happens only when one of the notify types above was set.
        if (type != null) {
            Container container = activity.container;
            if (container instanceof FileSystemContainerUtils.PublisFileSystemContainerInterface) {
                FileSystemContainerUtils.PublisFileSystemContainerInterface interfaceObj =
                        (FileSystemContainerUtils.PublisFileSystemContainerInterface) container;

                // Only a finished-file notice that the container accepts reaches the page view.
                if (type == FileSystemContainerUtils.DownloadNotifyType.FINISH_DOWNLOAD &&
                        item.fileName != null &&
                        interfaceObj.handleDownloadNotify(type, item.fileName)){
                    String resultPath = item.fileName;
                    // The page view gets the path without the ".enc" suffix, e.g. "ch1.html.enc"
                    // becomes "ch1.html".
                    if(resultPath.endsWith(".enc")){
                        //ファイルパス 後ろの「.enc」削除
                        resultPath = resultPath.substring(0, resultPath.length() - 4);
                    }
                    activity.bookPageView.onDownloadFinished(resultPath);
                }

                String targetName = interfaceObj.getTargetName();
                // This is reached only when a type was set. For a downloaded notice that means a
                // result of -11 or one that is not normal, so -7 must fall in the latter case to
                // match.
                if (item.notifyType == ObserverNotificationInfo.DownloadingInfo.NotifyType.DOWNLOADINGINFO_DOWNLOADED
                        && item.resultCode == -7) {
                    String contentId = activity.getContentId();
                    if( targetName != null ){
                        // The target is looked up at "<contentId><separator><targetName>" and its
                        // load is requested only when that file does not exist.
                        StringBuilder sb = new StringBuilder(contentId);
                        sb.append(File.separatorChar).append(targetName);
                        if( !activity.fileManager.isExistFile(sb.toString())){
                            activity.sendLoadContentsMessage(targetName);
                        }
                    }
                }
            }
            else {
                // Containers without the download-notify interface can only be refreshed as a
                // whole.
                activity.sendRefreshMessage();
            }
        }
    }

    public void sendDelayedMessage(long span) {
        // Message 2 is sent to the main handler after span milliseconds.
        mainHandler.sendEmptyMessageDelayed(2, span);
    }
}
