package com.talbeza.android.sh_onepiece.viewer.ibunko;

import com.talbeza.android.util.DebugLogger;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.talbeza.android.ibunko.Config;
import com.talbeza.android.sh_onepiece.app.CustomActivity;
import com.talbeza.android.sh_onepiece.common.CoinManager;
import com.talbeza.android.sh_onepiece.common.ContentsListStatus;
import com.talbeza.android.sh_onepiece.common.MGContentsManager;
import com.talbeza.android.sh_onepiece.common.MGDatabaseManager;
import com.talbeza.android.sh_onepiece.common.MGDialogManager;
import com.talbeza.android.sh_onepiece.common.MGDownloadServiceManager;
import com.talbeza.android.sh_onepiece.common.MGFileManager;
import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_onepiece.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_onepiece.common.ObserverNotificationInfo;
import com.talbeza.android.sh_onepiece.common.SLIM_CONFIG;
import com.talbeza.android.sh_onepiece.preference.PublisPreferenceManager;
import com.talbeza.android.sh_onepiece.store.topscreen.MangaAdItem;
import com.talbeza.android.sh_onepiece.sync.SyncConfig;
import com.talbeza.android.sh_onepiece.sync.SyncManager;
import com.talbeza.android.sh_onepiece.sync.SyncNotifyData;
import com.talbeza.android.sh_onepiece.util.BookInfoUtils;
import com.talbeza.android.sh_onepiece.util.ContentPermissionUtil;
import com.talbeza.android.sh_onepiece.util.StoreTopAdUtil;
import com.talbeza.android.sh_onepiece.viewer.common.BookMarkListItem;
import com.talbeza.android.sh_onepiece.viewer.common.ContentBuyDlg;
import com.talbeza.android.sh_onepiece.viewer.common.ContentCheckUtil;
import com.talbeza.android.sh_onepiece.viewer.common.EndFunctionUtils;
import com.talbeza.android.sh_onepiece.viewer.common.ViewerUtil;
import com.talbeza.android.sh_onepiece.viewer.ibunko.amoad.DFPAdsContainerView;
import com.talbeza.android.sh_onepiece.viewer.ibunko.amoad.DFPAdsView;
import com.talbeza.android.sh_onepiece.viewer.ibunko.container.PublisFixedLayoutEpubContainer;
import com.talbeza.android.sh_onepiece.viewer.ibunko.container.PublisPreRenderedContainer;
import com.talbeza.android.sh_onepiece.viewer.ibunko.epub.FileSystemContainerUtils;
import com.talbeza.android.sh_onepiece.viewer.ibunko.fivead.FiveAdvertisementView;
import com.talbeza.android.sh_onepiece.widget.CustomDrawerLayout;
import com.talbeza.android.sh_onepiece.widget.CustomProgressBarLayout;
import com.talbeza.bookreader.AdvertisementViewProvider;
import com.talbeza.bookreader.BookPageView;
import com.talbeza.bookreader.CustomViewListener;
import com.talbeza.bookreader.container.Container;
import com.talbeza.bookreader.container.EpubPublication;
import com.talbeza.bookreader.container.EpubPublicationContainer;
import com.talbeza.bookreader.container.ReflowableEpubZipContainer;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;
import java.util.regex.Pattern;

public class ReaderActivity extends CustomActivity {

    public BookPageView bookPageView;

    public Button drawerButton;
    public FrameLayout adContainer;
    public FrameLayout adFrame;

    public Button actionButton2;
    public Container container;
    public MGDatabaseManager databaseManager;
    public MGContentsManager contentsManager;
    public MGFileManager fileManager;
    public MGPurchaseContentsManager purchaseContentsManager;
    public MGDownloadServiceManager downloadServiceManager;
    public CoinManager coinManager;
    public final Handler uiHandler;

    public BroadcastReceiver broadcastReceiver;

    public CustomDrawerLayout drawerLayout;
    public CustomProgressBarLayout progressBarLayout;

    public AdvertisementViewProvider adViewProvider;
    public HashMap<String, AdvertisementItem> adItems;
    public AdvertisementItem primaryAdItem;
    public AdvertisementItem bottomAdItem;
    public boolean isLoadingAdvertisement;

    // dfp preroll の広告ID
    public String prerollAdId;
    // TOP 画面の広告ID(dfp)
    public String adLinkUrl;
    public String adTargetUrl;
    public String adClickUrl;
    public String cacheKey;
    public boolean firstPageAdShown;
    public boolean hasContentList;
    public String bookUrl;

    public ContentCheckUtil.ContentCheckUtilForViewer contentCheckUtil;

    public volatile EndFunctionUtils endFunctionUtils;
    public Runnable flipRunnable;

    public final Handler mainHandler;
    public int shortDelay = 500;
    public int longDelayMs = 2 * 1000;

    public CustomViewListener customViewListener;

    public boolean allowNativeScheme;
    public Context context;
    public boolean fullscreen = false;

    public ProgressBar seekProgressBar;

    public MGOnlineContentsListItem contentsItem;
    public ContentBuyDlg buyDialog = null;
    public ContentBuyDlg bookBuyDialog = null;
    public boolean isPpvContent;
    public SeekBar pageSeekBar;
    public ProgressBar progressBar;
    public View overlayView = null;
    public boolean bookmarkDialogShown = false;
    public boolean isFreeContent;

    public boolean isDialogShowing;

    public Button actionButton;
    public ViewAnimator beforeNextAnimator;
    public boolean isDirty;
    public ViewAnimator topAnimator;
    public ViewAnimator bottomAnimator;
    public ViewAnimator adFlipper;
    public volatile int lastPageIndex;

    public Observer purchaseCancelObserver;
    public Observer contentsListObserver;
    public Observer downloadObserver;
    public Observer ppvObserver;
    public Observer coinObserver;
    public Observer syncObserver;
    public boolean finishedFlag;
    public boolean flagR;
    public boolean flagU;

    public String publisherId;
    public String bookId;

    public String viewingWorkId;
    public DFPAdsContainerView dfpAdsContainer;
    public DFPAdsView dfpAdsView;
    public FiveAdvertisementView fiveAdView;
    public FANAdsTopView fanAdsTopView;
    public SyncManager syncManager;
    public TextView pageNumberText;
    public final FileSystemContainerUtils.NotifyDownloadTargetInterface downloadTargetListener;
    public volatile boolean isAdEnabled;
    public volatile boolean isBookOpening;
    public volatile boolean isLookInside;
    public PublisPreferenceManager preferenceManager;
    public volatile String currentKey;
    public View.OnClickListener clickListener;
    public final EpubBookMarkDialog.EpubBookMarkDialogInterface bookMarkListener;

    public static final String ACTION_DETECT_BAD_CONTENT = new String("com.talbeza.android.sh_onepieceReaderActivity.ACTION_DETECT_BAD_CONTENT");
    /**
     * Broadcast, limited to this app's package, when the content file is missing.
     */
    public static final String ACTION_DETECT_NO_SUCH_FILE = new String("com.talbeza.android.sh_onepieceReaderActivity.ACTION_DETECT_NO_SUCH_FILE");


    /**
     * Wraps one ad URL. The view is built and starts loading on the first getView call; later
     * calls return that same view.
     */
    private class AdvertisementItem {
        public AdvertisementView view = null;
        public final String url;

        public AdvertisementItem(String url) {
            this.url = url;
        }

        public AdvertisementView getView() {
            if (view == null) {
                AdvertisementView v = new AdvertisementView(ReaderActivity.getContext(ReaderActivity.this), null);
                v.setWebViewClient(ReaderActivity.getWebViewClient(ReaderActivity.this));
                v.setRawWebViewLayout();
                v.initialize();
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                v.setLayoutParams(lp);
                view = v;
                view.loadAdvertisement(url);
            }
            return view;
        }
    }

    /**
     * 必要なパラメータの設定を行う
     */
    public final void initReader(String contentId, Intent intent) {
        updatePageViewSettings();

        String title = intent.getStringExtra("CONTENT_TITLE");

        // IsStreaming selects whether the download and purchase-cancel observers are set up below.
        isBookOpening = intent.getBooleanExtra("IsStreaming", false);
        isLookInside = intent.getBooleanExtra("isLookInside", false);
        isDialogShowing = true;
        intent.getStringExtra("START_INDEX");
        intent.getIntExtra("START_POS", -1);
        flagU = databaseManager.getBooleanPreference("hide_advertisement", false);
        isPpvContent = intent.getBooleanExtra("IS_PPV_CONTENT", false);
        allowNativeScheme = intent.getBooleanExtra("IS_PPV_RENTAL_CONTENT", false);
        bookUrl = intent.getStringExtra("CONTENT_KOUKOKU");
        // Special contents take their ad ids from StoreTopAdUtil, and the intent extras are not
        // read. If a lookup returns null, the matching fields keep their previous values.
        if (StoreTopAdUtil.mangaAdEnabled && contentsItem != null && contentsItem.isSpecial()) {
            MangaAdItem item = StoreTopAdUtil.getMangaAdItem("show_manga_ad_last");
            if (item != null) {
                this.prerollAdId = item.getAdId();
                this.adClickUrl = item.getSecondaryAdId();
            }
            item = StoreTopAdUtil.getMangaAdItem("show_manga_ad_front");
            if (item != null) {
                this.adLinkUrl = item.getAdId();
                this.cacheKey = item.getSecondaryAdId();
            }
            item = StoreTopAdUtil.getMangaAdItem("show_manga_ad_last2");
            if (item != null) {
                this.adTargetUrl = item.getAdId();
            }
        } else {
            this.prerollAdId = intent.getStringExtra("GOOGLE_DFP_PREROLL_ID");
            this.adLinkUrl = intent.getStringExtra("INTENT_GOOGLE_DFP_TOP_ID");
        }

        downloadServiceManager.refresh();
        contentsManager.prepareContent(contentId);

        BookInfoUtils.FileMode mode = BookInfoUtils.getFileMode(contentsItem, contentsItem.readPages);
        // Content is treated as free only when it is neither PPV nor a PPV rental.
        isFreeContent = !isPpvContent && !allowNativeScheme;

        if (ViewerUtil.getReaderMenuType(contentsItem) == ViewerUtil.ReaderMenuType.READING_BONUS) {
            bottomAnimator.setVisibility(View.GONE);
        }

        // The download and purchase observers are registered only for streaming opens.
        if (isBookOpening) {
            downloadObserver = new Observer() {
                @Override
                public void update(Observable observable, Object data) {
                    ObserverNotificationInfo.ObserverType type;
                    ObserverNotificationInfo.DownloadingInfo notification;

                    ObserverNotificationInfo info = (ObserverNotificationInfo) data;
                    type = info.type;
                    if (type != ObserverNotificationInfo.ObserverType.DOWNLOADING_OBSERVER) {
                        return;
                    }

                    notification = info.downloadingInfo;
                    ObserverNotificationInfo.DownloadingInfo.NotifyType notifyType = notification.notifyType;

                    // Notifications for other contents are ignored. contentId is the method
                    // parameter captured by this observer.
                    if (!notification.contentId.equals(contentId)) {
                        return;
                    }

                    // 通知種別の定義順で分岐する
                    switch (notifyType.ordinal()) {
                        case 0:
                            postDownloadingMessage(7, info.downloadingInfo);
                            break;

                        case 1:
                            postDownloadingMessage(7, info.downloadingInfo);
                            // The observer removes itself once no downloads remain, so later
                            // notifications for this content are no longer handled here.
                            if (info.downloadingInfo.remainingCount == 0) {
                                ReaderActivity.getDownloadServiceManager(ReaderActivity.this).deleteObserver(this);
                            }
                            break;

                        case 2:
                            postDownloadingMessage(12, info.downloadingInfo);
                            break;

                        case 3:
                            postDownloadingMessage(11, info.downloadingInfo);
                            break;

                        default:
                            DebugLogger.logWithValue("ReaderActivity:error unknown notifyType", notifyType, "PUBLIS");
                            break;
                    }
                }
            };
            downloadServiceManager.addObserver(downloadObserver);
            progressBar.setProgress(contentsItem.getQueueIndexLocked());

            if (isLookInside) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
            boolean isDownloadStatus = contentsItem.passesCheck(new MGOnlineContentsListItem.ContentsStatusCheckable() {
                @Override
                public boolean check(MGOnlineContentsListItem item) {
                    return (item.isDownloadingLocked() || item.isDownloadNotifyWaitingLocked()
                            || item.isDownloadWaitingLocked() || item.isLookinsideDownloadingLocked()
                            || item.isLookinsideDownloadNotifyWaitingLocked());
                }
            });

            // If nothing is downloading, no further notification will come. The observer is
            // removed and a completed notification (progress 100, nothing remaining) is posted
            // directly.
            if (!isDownloadStatus) {
                downloadServiceManager.deleteObserver(downloadObserver);

                // ダウンロード中でなければ完了済みとして通知する
                ObserverNotificationInfo.DownloadingInfo downloadingInfo = new ObserverNotificationInfo.DownloadingInfo();
                downloadingInfo.contentId = contentId;
                downloadingInfo.notifyType = ObserverNotificationInfo.DownloadingInfo.NotifyType.DOWNLOADINGINFO_DOWNLOADED;
                downloadingInfo.progress = 100;
                downloadingInfo.remainingCount = 0;
                postDownloadingMessage(7, downloadingInfo);
            }

            purchaseCancelObserver = new Observer() {
                @Override
                public void update(Observable observable, Object data) {
                    ObserverNotificationInfo.ObserverType type;
                    ObserverNotificationInfo.ContentsStatusInfo contentsStatusInfo;

                    ObserverNotificationInfo info = (ObserverNotificationInfo) data;
                    type = info.type;
                    if (type != ObserverNotificationInfo.ObserverType.CONTENTS_STATUS_CHANGED_OBSERVER) {
                        return;
                    }

                    contentsStatusInfo = info.contentsStatusInfo;
                    if (!contentsStatusInfo.contentId.equals(contentId)) {
                        return;
                    }

                    // The observer stops listening once the content is purchased and downloaded
                    // with no download running. The progress bar change is posted to mainHandler
                    // instead of being made inside the callback.
                    if (contentsStatusInfo.status == ContentsListStatus.ContentsStatus.PURCHASED_AND_DOWNLOADED
                            && !ReaderActivity.getDownloadManager(ReaderActivity.this).isDownloading(contentId)) {
                        observable.deleteObserver(this);

                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ReaderActivity.getLoadingProgressBar(ReaderActivity.this).setVisibility(View.GONE);
                            }
                        });
                    }
                }
            };
            purchaseContentsManager.addObserver(purchaseCancelObserver);
        }

        //リスト化のレスポンスが返ってくるまで準備中表示
        if (purchaseContentsManager.isContentsListLoading()) {
            progressBarLayout.showProgress();
            contentsListObserver = new Observer() {
                @Override
                public void update(Observable observable, Object data) {
                    ObserverNotificationInfo.ObserverType type;
                    ObserverNotificationInfo info = (ObserverNotificationInfo) data;

                    type = info.type;
                    if (type != ObserverNotificationInfo.ObserverType.CONTENTS_LIST_RECEIVED_OBSERVER) {
                        return;
                    }

                    if (!info.contentsListInfo.completed) {
                        return;
                    }

                    ReaderActivity.getPurchaseManager(ReaderActivity.this).deleteObserver(this);

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ReaderActivity.getProgressBarLayout(ReaderActivity.this).hideProgress();
                        }
                    });
                }
            };
            purchaseContentsManager.addObserver(contentsListObserver);
        }

        // This observer is created here but not added to purchaseContentsManager in this method.
        // On a completed list it removes itself and sends message 5 only if the content check has
        // finished.
        ppvObserver = new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                ObserverNotificationInfo.ObserverType type;
                ObserverNotificationInfo info = (ObserverNotificationInfo) data;
                type = info.type;
                if (type != ObserverNotificationInfo.ObserverType.CONTENTS_LIST_RECEIVED_OBSERVER) {
                    return;
                }
                // コンテンツリストの更新完了を通知する以外の通知は無視する
                if (!info.contentsListInfo.completed) {
                    return;
                }
                ReaderActivity.getPurchaseManager(ReaderActivity.this).deleteObserver(this);

                if (ReaderActivity.isContentCheckDone(ReaderActivity.this))
                    mainHandler.sendEmptyMessage(5);
            }
        };
        // This observer is also created without being added in this method. On a completed list it
        // removes itself and runs the prepare-finished callback.
        coinObserver = new Observer() {

            @Override
            public void update(Observable observable, Object data) {
                ObserverNotificationInfo info = (ObserverNotificationInfo) data;
                ObserverNotificationInfo.ObserverType type = info.type;
                if (type != ObserverNotificationInfo.ObserverType.CONTENTS_LIST_RECEIVED_OBSERVER) {
                    return;
                }
                // コンテンツリストの更新完了を通知する以外の通知は無視する
                if (!info.contentsListInfo.completed) {
                    return;
                }
                ReaderActivity.getPurchaseManager(ReaderActivity.this).deleteObserver(this);

                ReaderActivity.runPrepareFinishedCallback(ReaderActivity.this);
            }
        };

        pageNumberText.setText(title);
        // Reset to -1 before the book is opened.
        lastPageIndex = -1;
        contentsItem.getCoverBitmapNoFallback();

        if (purchaseContentsManager.isContentsListLoading()) {
            fullscreen = true;
        }

        contentCheckUtil = new ContentCheckUtil.ContentCheckUtilForViewer(this, fileManager, purchaseContentsManager, contentId);
        // When the file is missing, the broadcast is limited to this app's package, then the
        // activity closes.
        contentCheckUtil.setListener(new ContentCheckUtil.ContentCheckUtilForViewer.ContentCheckUtilListener() {
            @Override
            public void onNoSuchFile() {
                Intent noSuchFilesIntent
                        = new Intent(ACTION_DETECT_NO_SUCH_FILE);
                noSuchFilesIntent.setPackage(getPackageName());
                sendBroadcast(noSuchFilesIntent);
                finish();
            }
        });

        endFunctionUtils = new EndFunctionUtils(this, contentId, purchaseContentsManager, fileManager, publisherId, bookId, contentCheckUtil);
        EpubBookMarkDialog.setup(contentId,
                mode,
                BookInfoUtils.getCategory(contentsItem),
                new ArrayList<BookMarkListItem>(),
                this.bookMarkListener,
                purchaseContentsManager,
                databaseManager,
                syncManager);

        if (syncManager.isSyncInProgress(SyncConfig.SyncType.CONTENT)) {
            syncObserver = new Observer() {
                @Override
                public void update(Observable observable, Object o) {
                    SyncNotifyData notifyData = (SyncNotifyData) o;
                    // Statuses other than ordinal 1 are ignored. This depends on the declaration
                    // order of the status enum.
                    if (notifyData.status.ordinal() != 1) {
                        return;
                    }

                    // このオブザーバは一度通知を処理したら削除する
                    ReaderActivity.getSyncManager(ReaderActivity.this).unregisterObserver(this);
                    ReaderActivity.showEpubBookmarkDialog(ReaderActivity.this);
                }
            };
            syncManager.registerObserver(syncObserver, SyncConfig.SyncType.CONTENT);
        } else {
            // 同期中でなければ即しおりを取得する
            EpubBookMarkDialog.loadBookMarks(getContentId());
        }
        if (!isLookInside) {
            adFrame.setVisibility(View.VISIBLE);
            adFrame.setOnClickListener(this.clickListener);

            findViewById(com.talbeza.android.sh_onepiece.R.id.menu_button).setOnClickListener(this.clickListener);
        }

        // In look-inside mode the second action button shows either a coin purchase or a buy
        // label, depending on the content.
        if (isLookInside) {
            actionButton2.setVisibility(View.VISIBLE);
            if (contentsItem != null) {
                if (contentsItem.isCoinPayable()) {
                    updatePurchaseButton(contentsItem);
                } else {
                    updateBuyLabel(contentsItem);
                }
            }
            actionButton2.setOnClickListener(new LookInsideButtonClickListener(this));
        }

        // Advances the page animators; the main animator moves only when it is enabled.
        flipRunnable = new Runnable() {
            @Override
            public void run() {
                showNextSwipePage();

                ReaderActivity.getPageAnimator(ReaderActivity.this).showNext();
                ReaderActivity.getSecondAnimator(ReaderActivity.this).showNext();

                if (ReaderActivity.isMainAnimatorEnabled(ReaderActivity.this)) {
                    ReaderActivity.getMainAnimator(ReaderActivity.this).showNext();
                }
            }
        };

        // ページシークの際のイベント
        pageSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Keeps the target within 1..total. With 200 pages, 250 becomes 200 and -5 becomes 1.
            // With 0 pages the result is still 1.
            public final int clampPage(int newPage) {
                return Math.max(1, Math.min(ReaderActivity.getBookPageView(ReaderActivity.this).getTotalPageCount(), newPage));
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                if (isFinishing()) {
                    return;
                }

                // Only user drags preview a page here; programmatic progress changes are ignored.
                // The actual jump happens on release in onStopTrackingTouch.
                if (!fromUser) {
                    return;
                }
                // ページを右から左へ読む場合、進捗バーの位置を反転したページを表示する
                int toPage;
                // Right-to-left books invert the bar. With 100 pages, progress 0 shows page 100
                // and progress 99 shows page 1. Left-to-right maps progress 0 to page 1.
                if (isRightToLeft()) {
                    int totalPage = ReaderActivity.getBookPageView(
                            ReaderActivity.this).getTotalPageCount();
                    toPage = clampPage(totalPage - progress);
                } else {
                    toPage = clampPage(progress + 1);
                }

                ReaderActivity.showViewMenu(ReaderActivity.this, toPage);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (isFinishing()) {
                    return;
                }

                // The loading timeout is held off while the thumb is dragged. It is re-posted 5000
                // ms after release.
                ReaderActivity.getSeekBar(ReaderActivity.this).removeCallbacks(ReaderActivity.getLoadingTimeoutTask(ReaderActivity.this));
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (isFinishing()) {
                    return;
                }
                ReaderActivity.getSeekBar(ReaderActivity.this).postDelayed(ReaderActivity.getLoadingTimeoutTask(ReaderActivity.this), 5000L);
                int toPage;
                if (isRightToLeft()) {
                    int totalPage = ReaderActivity.getBookPageView(ReaderActivity.this).getTotalPageCount();
                    toPage = clampPage(totalPage - seekBar.getProgress());
                } else {
                    toPage = clampPage(seekBar.getProgress() + 1);
                }

                ReaderActivity.getBookPageView(ReaderActivity.this).goPageAtNumber(toPage, null);
            }
        });

        if (ReaderUtils.isScrollType(contentsItem)) {
            pageSeekBar.setVisibility(View.GONE);
            seekProgressBar.setVisibility(View.GONE);
        }

        sendDelayedMessage(0L);

        // ---------------------------------------------------------
        // 描画に関する設定
        // ---------------------------------------------------------

        bookPageView.setAnalysisListener(new ReaderAnalysisListener(this));
        bookPageView.setPageChangeListener(new ReaderPageChangeListener(this));
        bookPageView.setEndOfBookListener(new ReaderEndOfBookListener(this));
        bookPageView.setTapEventListener(new ReaderTapEventListener(this));
        bookPageView.setMaxClampedScale(12.0F);

        // リンクエリアをハイライト表示するためのProviderを設定
        bookPageView.setLinkAreaHighlightViewProvider(new ReaderLinkAreaHighlightViewProvider(this));

        bookPageView.setCustomViewListener(customViewListener);

        // Every "break setupBook" below jumps straight to the drawer setup after this block. It
        // skips opening the book, the ad deployment setup and registering broadcastReceiver, so
        // broadcastReceiver stays unset on those paths.
        setupBook: {
            try {
                BookInfoUtils.FileMode initialFileMode = BookInfoUtils.getFileMode(contentsItem, contentsItem.readPages);

                // Pre-rendered is checked before reflowable. Fixed-layout EPUB is the fallback for
                // anything else.
                if (ReaderUtils.isPreRendered(contentsItem)) {
                    container = new PublisPreRenderedContainer(purchaseContentsManager, fileManager, publisherId, bookId, initialFileMode, contentId, downloadTargetListener, contentCheckUtil);
                } else if (ReaderUtils.isReflowable(contentsItem)) {
                    String extractedFilePath = ReaderUtils.getReflowableEpubPath(contentId, fileManager, purchaseContentsManager, publisherId, bookId, initialFileMode);
                    // The extracted EPUB must be prepared before the zip container reads the path.
                    ReaderUtils.prepareReflowableEpub(extractedFilePath, contentId, fileManager, purchaseContentsManager, publisherId, bookId, initialFileMode);

                    container = new ReflowableEpubZipContainer(extractedFilePath);
                } else {
                    container = new PublisFixedLayoutEpubContainer(purchaseContentsManager, fileManager, publisherId, bookId, initialFileMode, contentId, downloadTargetListener, contentCheckUtil);
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("PUBLIS", "ReaderActivity:initBookPageView() fail generate container");
                String message = getString(com.talbeza.android.sh_onepiece.R.string.contents_downloading_error);
                message = MGDialogManager.formatMessageWithCode(message, "L10");

                MGDialogManager.showMessageDialogWithCancel(context,
                        message,
                        getString(com.talbeza.android.sh_onepiece.R.string.reader_ok),
                        true, new ContainerErrorDialogListener(this));
                break setupBook;
            }
            if (isLookInside) {
                // ライセンスが存在しない場合は異常が発生している
                MGContentsManager.MGLicense lic = purchaseContentsManager.loadLicense(contentId, MGContentsManager.LoadLicenseSortMode.NONE);
                // Look-inside mode cannot continue without a license, so the activity finishes.
                if (lic == null) {
                    Log.e("PUBLIS", "ReaderActivity:onCreate license is null");
                    ReaderActivity.this.finish();
                    break setupBook;
                }
                // The license key is stored in currentKey and kept for later use.
                currentKey = lic.key;

                // ライセンスの権限種別の定義順で分岐する
                switch (ContentPermissionUtil.getPermissionType(lic).ordinal()) {
                    case 0: {
                        String index = ContentPermissionUtil.getEpubIndex(lic);
                        if (index == null || index.length() == 0) {
                            Log.e("PUBLIS", "ReaderActivity:onCreate nothing epub_index in license");
                            ReaderActivity.this.finish();
                            break setupBook;
                        }
                        ((EpubPublicationContainer) container).setPreviewId(index);
                        break;
                    }
                    case 1: {
                        String index = ContentPermissionUtil.getPreviewIndex(lic);
                        if (index == null || index.length() == 0) {
                            Log.e("PUBLIS", "ReaderActivity:onCreate nothing index in license");
                            ReaderActivity.this.finish();
                            break setupBook;
                        }
                        ((EpubPublicationContainer) container).setPreviewId(index);
                        break;
                    }
                    case 2: {
                        final int[] lastPage = ContentPermissionUtil.getEpubLastPageRange(lic);
                        if (lastPage == null) {
                            Log.e("PUBLIS", "ReaderActivity:onCreate nothing epub_last_page in license");
                            ReaderActivity.this.finish();
                            break setupBook;
                        }
                        // The range is inclusive, so [5, 14] gives 10 preview pages.
                        int nTotalPage = lastPage[1] - lastPage[0] + 1;
                        // プレビューのページ数を設定
                        bookPageView.getConfiguration().setContentsPreviewPageCount(nTotalPage);
                        break;
                    }
                    case 5:
                        break;
                    // Any permission type without a case ends the activity.
                    default:
                        Log.e("PUBLIS", "ReaderActivity:onCreate nothing permission in license");
                        ReaderActivity.this.finish();
                        break setupBook;
                }
            }

            // 広告を設定する必要があれば設定する。
            boolean needsAdSettings = false;
            // In-book ads are set up only for pre-rendered content, and only when the
            // hide_advertisement preference is off.
            if (ReaderUtils.isPreRendered(contentsItem) && !flagU) {
                Config config = Config.getInstance();
                String startPageUrl = contentsItem.getFirstTagValue(SLIM_CONFIG.TagGroupType.AD_URL_FIRST_PAGE_IN_VIEWER);
                if (startPageUrl == null) {
                    startPageUrl = "";
                }
                // The config keeps "" for a missing tag. The local value becomes null, so an empty
                // tag counts as no start-page ad.
                config.setValue("startpage_url", startPageUrl);
                if (startPageUrl.equals("")) {
                    startPageUrl = null;
                }

                config = Config.getInstance();
                String endPageUrl = contentsItem.getFirstTagValue(SLIM_CONFIG.TagGroupType.AD_URL_IN_VIEWER);
                if (endPageUrl == null) {
                    endPageUrl = "";
                }
                // Same rule as the start page: a missing or empty tag means no end-page ad.
                config.setValue("endpage_url", endPageUrl);
                if (endPageUrl.equals("")) {
                    endPageUrl = null;
                }

                // An adLinkUrl of exactly "false" counts as disabled, the same as null.
                if (startPageUrl != null || endPageUrl != null
                        || bookUrl != null
                        || (adLinkUrl != null && !adLinkUrl.equals("false"))
                        || !TextUtils.isEmpty(adTargetUrl)
                        || !TextUtils.isEmpty(cacheKey)) {

                    needsAdSettings = true;

                    ArrayList<String> adDeploymentList = new ArrayList<String>();
                    // The DFP start ad is placed before the first page when either a top DFP id or
                    // a FAN cache key is set.
                    if ((adLinkUrl != null && !adLinkUrl.equals("false")) || !TextUtils.isEmpty(cacheKey)) {
                        adDeploymentList.add("{ID:\"startpage_gdfp_ad\", afterPage:0}");
                    }
                    if (startPageUrl != null) {
                        adDeploymentList.add("{ID:\"startpage_ad\", afterPage:0}");
                        primaryAdItem = new AdvertisementItem(startPageUrl);
                    }

                    // bookUrl lists "page,URL" pairs joined by "|". For example, "top,A|3,B|end,C"
                    // gives afterPage 0, 3 and -1. An entry that does not split into exactly two
                    // parts is skipped, including one whose URL itself contains a comma.
                    if (!TextUtils.isEmpty(bookUrl)) {
                        // 「ページ,URL」を「|」で区切って並べた文字列を解析する
                        String[] urlArray = bookUrl.split(Pattern.quote("|"), 0);
                        for (int i = 0; i < urlArray.length; i++) {
                            String[] info = urlArray[i].split(Pattern.quote(","), 0);
                            if (info.length == 2) {
                                int afterPage;
                                if (info[0].equals("top")) {
                                    afterPage = 0;
                                } else if (info[0].equals("end")) {
                                    afterPage = -1;
                                } else {
                                    try {
                                        afterPage = Integer.parseInt(info[0]);
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                        continue;
                                    }
                                }

                                // Values below -1 are dropped. An ad is placed only if afterPage
                                // is at most the spine length. For novels, or when there is no
                                // container, that length is 0, so only "top" and "end" entries can
                                // pass.
                                if (afterPage >= -1) {
                                    int maxPageNumber;
                                    if (BookInfoUtils.getCategory(contentsItem) == BookInfoUtils.Category.NOVEL) {
                                        Log.e("PUBLIS",
                                                "ReaderActivity:getOriginalMaxPageNumberOfComic(). content is novel");
                                        maxPageNumber = 0;
                                    } else if (container != null) {
                                        maxPageNumber = ((EpubPublication) container.getPublication()).getSpineList().length;
                                    } else {
                                        Log.e("PUBLIS",
                                                "ReaderActivity:getOriginalMaxPageNumberOfComic(). container is null");
                                        maxPageNumber = 0;
                                    }
                                    if (maxPageNumber >= afterPage) {
                                        // The id uses the index in the split array, not a running
                                        // count. Ids therefore stay unique when entries are
                                        // skipped, for example content_koukoku_0 and
                                        // content_koukoku_2.
                                        String adId = "content_koukoku_" + String.valueOf(i);
                                        adDeploymentList.add("{ID:\"" + adId + "\", afterPage:" + String.valueOf(afterPage) + "}");
                                        adItems.put(adId, new AdvertisementItem(info[1]));
                                    }
                                }
                            }
                        }
                    }
                    if (endPageUrl != null) {
                        adDeploymentList.add("{ID:\"endpage_ad\", afterPage:-1}");
                        bottomAdItem = new AdvertisementItem(endPageUrl);
                    }

                    if (!TextUtils.isEmpty(adTargetUrl)) {
                        // The Five ad is given afterPage -2, which places it after the -1 end-page
                        // entry in the list.
                        adDeploymentList.add("{ID:\"endpage_five_ad\", afterPage:-2}");
                    }

                    // This produces, for example, {version:1,advertisements:[{ID:"startpage_ad",
                    // afterPage:0}, {ID:"endpage_ad", afterPage:-1}]}. replaceFirst treats its
                    // replacement as a regex replacement, so entries must not contain '$' or '\'.
                    String adDeployments = "{version:1,advertisements:DISPLAY_AD_LIST}"
                            .replaceFirst("DISPLAY_AD_LIST", adDeploymentList.toString());
                    bookPageView.setAdvertisementDeployments(adDeployments);
                    bookPageView.setAdvertisementViewProvider(adViewProvider);
                }
            }
            // 広告設定が未実施の場合にnullをsetして広告を認知させないようにする
            if (!needsAdSettings) {
                bookPageView.setAdvertisementDeployments(null);
                bookPageView.setAdvertisementViewProvider(null);
            } else {
                // pageScrollEnabled is static, so this setting applies to every
                // AdvertisementWebView, not just those in this book.
                if (ReaderUtils.isScrollType(contentsItem)) {
                    AdvertisementView.AdvertisementWebView.pageScrollEnabled = false;
                } else {
                    AdvertisementView.AdvertisementWebView.pageScrollEnabled = true;
                }
            }
            Uri startLocation = null;
            MGDatabaseManager.ResumePageData resumeData = ViewerUtil.getResumePageData(databaseManager, isLookInside, contentId);

            if (resumeData != null) {
                String ePubPageReferenceForResume = resumeData.getPageRef();
                // A missing or empty page reference opens the book from the start rather than
                // failing.
                if (ePubPageReferenceForResume == null
                        || ePubPageReferenceForResume.equals("")) {
                    // レジュームが正しく取得できなかった。先頭からに変更します。
                    startLocation = null;
                } else {
                    startLocation = Uri.parse(ePubPageReferenceForResume);
                }
            }
            try {
                bookPageView.openBook(container, startLocation);
            } catch (OutOfMemoryError e) {
                MGDialogManager.showMessageDialogWithCancel(
                        context,
                        getString(com.talbeza.android.sh_onepiece.R.string.error_oom),
                        getString(com.talbeza.android.sh_onepiece.R.string.reader_ok), true,
                        new OutOfMemoryDialogListener(this));
                break setupBook;
            }

            IntentFilter filter = new IntentFilter();
            filter.addAction("com.talbeza.android.sh_onepiece.ViewerUtil.ACTION_ONCHANGE_OTHER_APP");
            filter.addAction("com.talbeza.android.sh_onepiece.ViewerUtil.ACTION_RESTART_RENDERING");

            broadcastReceiver = new ReaderBroadcastReceiver(this);
            registerReceiver(broadcastReceiver, filter);
        }

        if (databaseManager != null) {
            viewingWorkId = databaseManager.getPreference("APPDATA_KEY_WORK_ID_OF_VIEWING_CONTENT");
        }

        drawerLayout.addDrawerListener(new ReaderActivityDrawerListener(this));
        drawerLayout.closeDrawer(5);

        drawerButton.setOnClickListener(new DrawerButtonClickListener(this));

        // Look-inside mode hides the drawer and its button.
        if (isLookInside) {
            drawerLayout.setVisibility(View.GONE);
            drawerButton.setVisibility(View.GONE);
        }

        drawerLayout.setFocusableInTouchMode(false);

        // The preroll container's tap advances the page like a swipe.
        if (shouldShowPurchaseInfo()) {
            dfpAdsContainer = new DFPAdsContainerView(this, mainHandler, prerollAdId,
                                                      new DFPAdsContainerView.AdsViewTapListener() {

                @Override
                public void onTap(MotionEvent e) {
                    showNextSwipePage();
                }
            }, contentsItem, bookPageView, adClickUrl);
            adContainer.addView(dfpAdsContainer, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }

        if (adLinkUrl != null && !adLinkUrl.equals("false") && !flagU) {
            dfpAdsView = new DFPAdsView(context, adLinkUrl,
                    new DFPAdsView.OnLoadListener() {
                        @Override
                        public void onError() {
                            // On a DFP load error the fallback web view is shown; on success it is
                            // hidden.
                            ReaderActivity.getDfpAdsView(ReaderActivity.this).showWebView();
                        }

                        @Override
                        public void onSuccess() {
                            ReaderActivity.getDfpAdsView(ReaderActivity.this).hideWebView();
                        }
                    }, true);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            dfpAdsView.setLayoutParams(layoutParams);
            dfpAdsView.loadPublisherAd();
        }
        if (!TextUtils.isEmpty(cacheKey) && !flagU) {
            // dfpAdsView is null here when the DFP top ad was not created above.
            fanAdsTopView = new FANAdsTopView(this, this.contentsItem, this.cacheKey, dfpAdsView);
            fanAdsTopView.loadFanAd();
        }
        if (!TextUtils.isEmpty(adTargetUrl)) {
            // The Five ad is not gated by hide_advertisement. A tap advances the page, then
            // schedules hiding the menu if it is shown, or opens it if not.
            fiveAdView = new FiveAdvertisementView(context, adTargetUrl, () -> {
                showNextSwipePage();
                if (isMainMenuShown()) {
                    scheduleHideMenu();
                } else {
                    toggleMainMenu();
                }
            });
            fiveAdView.loadAd();
        }

        // Shared paid content that is not V2 color content also hides the drawer.
        if (isSharedPaidContent(getContentId()) && !isV2ColorContents(contentsItem)) {
            drawerLayout.setVisibility(View.GONE);
            drawerButton.setVisibility(View.GONE);
        }

        if (databaseManager.getPreference("ALREADY_SHOW_RELOAD_BALLOON") != null) {
            isLoadingAdvertisement = true;
        }

        // finishedFlag is consumed once. The resume steps run only when ads are disabled.
        if (finishedFlag) {
            finishedFlag = false;
            if (!isAdEnabled) {
                registerContentsListItem();
                executeResumeProcess2();
            }
        }
    }
}
