package com.talbeza.android.sh_onepiece.viewer.ibunko;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;
import android.widget.ViewAnimator;

import androidx.annotation.NonNull;
import com.talbeza.android.sh_onepiece.ExtendUriAction;
import com.talbeza.android.sh_onepiece.app.CustomActivity;
import com.talbeza.android.sh_onepiece.coin.CoinBonusEventTools;
import com.talbeza.android.sh_onepiece.common.MGConnectionManager;
import com.talbeza.android.sh_onepiece.common.MGContentsManager;
import com.talbeza.android.sh_onepiece.common.MGDialogManager;
import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_onepiece.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_onepiece.common.ObserverNotificationInfo;
import com.talbeza.android.sh_onepiece.preference.PublisPreferenceManager;
import com.talbeza.android.sh_onepiece.util.DownloadErrDialogUtils;
import com.talbeza.android.sh_onepiece.viewer.common.BookMarkListItem;
import com.talbeza.android.sh_onepiece.viewer.common.ContentBuyDlg;
import com.talbeza.android.sh_onepiece.viewer.common.EndFunction;
import com.talbeza.android.sh_onepiece.viewer.common.EndFunctionUtils;
import com.talbeza.android.sh_onepiece.viewer.common.IndexFragment;
import com.talbeza.android.sh_onepiece.viewer.common.ViewerConfig;
import com.talbeza.android.sh_onepiece.viewer.ibunko.amoad.DFPAdsContainerView;
import com.talbeza.android.sh_onepiece.viewer.ibunko.epub.FileSystemContainerUtils;
import com.talbeza.android.sh_onepiece.widget.TapAreaIndicator;
import com.talbeza.android.util.AnimationUtils;
import com.talbeza.bookreader.AdvertisementDeployment;
import com.talbeza.bookreader.AdvertisementViewProvider;
import com.talbeza.bookreader.CustomViewHiddenCallback;
import com.talbeza.bookreader.CustomViewListener;
import com.talbeza.bookreader.PhysicalDirection;
import com.talbeza.bookreader.ResultCallback;
import com.talbeza.bookreader.container.Container;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ExecutorService;

/**
 * Activity that hosts the book viewer. Its final handlers and listeners are built in the
 * constructor, and they all call back into this instance through the class's static accessors.
 */
public class ReaderActivity extends CustomActivity {
    /**
     * Intent action names. The prefix runs the package name straight into the class name with no
     * separator, so senders and receivers must share these constants rather than rebuild the
     * string.
     */
    public static final String DISMISS_LOADING_DIALOG_ACTION = new String("com.talbeza.android.sh_onepieceReaderActivity.ACTION_DISMISS_LOADING_DIALOG");
    public static final String ACTION_CLOSE_ACTIVITY = new String("com.talbeza.android.sh_onepieceReaderActivity.ACTION_CLOSE_ACTIVITY");
    public static final String ACTION_DETECT_EMPTY_SPACE = new String("com.talbeza.android.sh_onepieceReaderActivity.ACTION_DETECT_EMPTY_SPACE");
    public static final String ACTION_DETECT_BAD_CONTENT = new String("com.talbeza.android.sh_onepieceReaderActivity.ACTION_DETECT_BAD_CONTENT");
    public static final String ACTION_DETECT_NO_SUCH_FILE = new String("com.talbeza.android.sh_onepieceReaderActivity.ACTION_DETECT_NO_SUCH_FILE");
    public static final String ACTION_DETECT_UNCERTAIN_ERROR = new String("com.talbeza.android.sh_onepieceReaderActivity.ACTION_DETECT_UNCERTAIN_ERROR");
    public Button actionButton;
    public AlertDialog alertDialog;
    public String bookUrl;
    public ImageButton nextButton;
    public ImageButton prevButton;
    public ViewAnimator beforeNextAnimator;
    public MGOnlineContentsListItem contentsItem;
    public Container container;
    public FrameLayout adFrame;
    public DFPAdsContainerView dfpAdsContainer;
    public ViewAnimator adFlipper;
    public FrameLayout adContainer;
    public ProgressBar progressBar;
    public int shortDelay = 500;
    public int longDelayMs = 2000;
    public int animationDurationMillis = 500;
    public RelativeLayout baseLayout = null;
    public View contentView = null;
    public TapAreaIndicator tapAreaIndicator = null;
    public boolean isDialogShowing = false;
    public ContentBuyDlg contentBuyDlg = null;
    public ContentBuyDlg lookInsideBuyDlg = null;
    public PageSwitcherDialogInterface pageSwitcherDialog = null;
    public boolean bookmarkDialogShown = false;
    public boolean isPpvContent;
    public boolean allowNativeScheme;
    public boolean isViewerStarted;
    public boolean isContentOpened;
    public boolean isDownloading;
    public boolean isClosing;
    public boolean isReloading;
    public boolean isDirty;
    public boolean isAdLoaded;
    public boolean isEndReached;
    public final Handler mainHandler;
    public final FileSystemContainerUtils.NotifyDownloadTargetInterface downloadTargetListener;
    public final Handler uiHandler;
    public View overlayView;
    public final HashMap<String, ImageView> imageViewCache;
    public volatile boolean isConnected;
    public ExtendUriAction extendUriAction;
    public boolean isAdEnabled;
    public HashMap<String, AdvertisementItem> adItems;
    public String cacheKey;
    public final WebViewClient webViewClient;
    public boolean firstPageAdShown;
    public volatile boolean isBookOpening;
    public volatile boolean isLookInside;
    public volatile boolean isForeground;
    public PublisPreferenceManager preferenceManager;
    public volatile EndFunction endFunction;
    public volatile EndFunction.Enquete enquete;
    public boolean contentCheckDone;
    public boolean hasContentList;
    public EndFunctionUtils.OnPrepareFinishedListener prepareFinishedListener;
    public CustomViewListener customViewListener;
    public ReaderMenuGenerator menuGenerator;
    public final Observer networkObserver;
    public volatile String currentKey;
    public final ArrayList<String> historyList;
    public final DownloadErrDialogUtils downloadErrDialogUtils;
    public ExecutorService executor;
    public boolean lastPageAdShown;
    public Runnable hideLoadingRunnable;
    public View.OnClickListener menuClickListener;
    public final ContentBuyDlg.RequestInterface buyRequestInterface;
    public final EndFunction.RequestInterface endFunctionRequest;
    public final EpubBookMarkDialog.EpubBookMarkDialogInterface bookMarkListener;
    public AdvertisementViewProvider adViewProvider;

    /**
     * Pairs an ad URL with one view. The URL is loaded only when the view is first built, and
     * later calls return that same view without loading again.
     */
    private class AdvertisementItem {
        public AdvertisementView view = null;
        public final String url;

        public AdvertisementItem(String url) {
            this.url = url;
        }

        // The view is created lazily on the first request.
        public AdvertisementView getView() {
            if (view == null) {
                AdvertisementView adView = new AdvertisementView(ReaderActivity.getActivityContext(ReaderActivity.this), null);
                adView.setWebViewClient(ReaderActivity.getWebViewClient(ReaderActivity.this));
                adView.setRawWebViewLayout();
                adView.setup();
                // -1 is MATCH_PARENT for both width and height.
                adView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
                view = adView;
                // The URL is loaded last, after the client, layout and setup are in place, so the
                // first page load goes through the custom client.
                view.loadUrl(url);
            }
            return view;
        }
    }

    public ReaderActivity() {
        new LinkedList<>();
        isPpvContent = false;
        allowNativeScheme = false;
        isViewerStarted = false;
        isContentOpened = false;
        isDownloading = false;
        isClosing = false;
        isReloading = false;
        isDirty = false;
        isAdLoaded = false;
        isEndReached = false;
        // The no-argument Handler binds to the looper of the constructing thread. An activity is
        // constructed on the main thread, so every message below runs there and may touch views.
        mainHandler = new Handler() {
            // Clamps progress at 100 and hides the bar (8 is GONE) only at exactly 100. For
            // example, 130 becomes 100 and hides the bar, 99 keeps it visible, and negative values
            // pass through unchanged.
            public final void updateProgress(int progress) {
                if (progress > 100) {
                    progress = 100;
                }
                ReaderActivity.getLoadingProgressBar(ReaderActivity.this).setProgress(progress);
                if (progress == 100) {
                    ReaderActivity.getLoadingProgressBar(ReaderActivity.this).setVisibility(8);
                }
            }

            @Override
            public void handleMessage(Message message) {
                // Messages arriving after finish() or destruction are dropped because most cases
                // below touch views or show dialogs.
                if (message == null) {
                    return;
                }
                if (ReaderActivity.this.isFinishing()) {
                    return;
                }
                if (ReaderActivity.isActivityDestroyed(ReaderActivity.this)) {
                    return;
                }
                // In left-to-right books 26 turns right and 27 turns left. In right-to-left books
                // the two are swapped.
                int what = message.what;
                // 26 and 27 turn the page, the side depending on the reading direction.
                if (what != 26) {
                    if (what != 27) {
                        switch (what) {
                            case 1:
                                ReaderActivity.showMenu(ReaderActivity.this);
                                break;
                            case 2:
                                // While the menu is locked it stays visible, but the hide request
                                // is still reported through onHideMenuRequested.
                                if (!ReaderActivity.isMenuLocked(ReaderActivity.this)) {
                                    ReaderActivity.this.hideMenu();
                                }
                                ReaderActivity.onHideMenuRequested(ReaderActivity.this);
                                break;
                            case 3:
                                ReaderActivity.showTapAreaIndicator(ReaderActivity.this);
                                break;
                            case 4:
                                ReaderActivity.this.updateMenu();
                                break;
                            case 5:
                                {
                                    // While the observable manager is busy the end function is not
                                    // shown. In SHOW_LAST_PAGE mode an observer is registered to
                                    // bring it back later. In any other mode the request is
                                    // dropped.
                                    if (ReaderActivity.getObservableManager(ReaderActivity.this).isProcessing()) {
                                        if (ViewerConfig.showEndFunctionDialogType == ViewerConfig.ShowEndFunctionDialogType.SHOW_LAST_PAGE) {
                                            ReaderActivity.getObservableManager(ReaderActivity.this)
                                                    .addObserver(ReaderActivity.getEndFunctionObserver(ReaderActivity.this));
                                        }
                                        return;
                                    }
                                    // With no end function available, SHOW_LAST_PAGE mode only
                                    // records that one is pending. Other modes ignore the request.
                                    if (!ReaderActivity.getEndFunctionHelper(ReaderActivity.this).hasEndFunction()) {
                                        if (ViewerConfig.showEndFunctionDialogType == ViewerConfig.ShowEndFunctionDialogType.SHOW_LAST_PAGE) {
                                            ReaderActivity.setEndFunctionPending(ReaderActivity.this, true);
                                        }
                                        return;
                                    }
                                    String contentId = ReaderActivity.this.getContentId();
                                    if (contentId == null) {
                                        Log.e("PUBLIS", "ReaderActivity:handleMessage contentId is null");
                                        return;
                                    }
                                    ReaderActivity.prepareEndFunction(ReaderActivity.this, contentId);
                                    // prepareEndFunction can leave the end function unset, so it
                                    // is checked again before use.
                                    if (ReaderActivity.getEndFunction(ReaderActivity.this) == null) {
                                        return;
                                    }
                                    // If the dialog is already showing, it is neither shown again
                                    // nor used to hide the menu.
                                    if (!ReaderActivity.getEndFunction(ReaderActivity.this).isShowing()) {
                                        // Any of these failures while building or showing the
                                        // dialog closes the viewer. The menu is hidden only after
                                        // a successful show.
                                        try {
                                            ReaderActivity.getEndFunction(ReaderActivity.this).show();
                                        } catch (OutOfMemoryError e) {
                                            e.printStackTrace();
                                            ReaderActivity.invokeClose(ReaderActivity.this);
                                            return;
                                        } catch (NullPointerException e) {
                                            e.printStackTrace();
                                            ReaderActivity.invokeClose(ReaderActivity.this);
                                            return;
                                        } catch (Resources.NotFoundException e) {
                                            e.printStackTrace();
                                            ReaderActivity.invokeClose(ReaderActivity.this);
                                            return;
                                        } catch (InflateException e) {
                                            e.printStackTrace();
                                            ReaderActivity.invokeClose(ReaderActivity.this);
                                            return;
                                        }
                                        ReaderActivity.this.hideMenu();
                                    }
                                    break;
                                }
                            case 6:
                                // The enquete dialog is built once and reused by later messages
                                // until it is cancelled or dismissed. If its info cannot be
                                // prepared, the request is abandoned.
                                if (ReaderActivity.getEnqueteResult(ReaderActivity.this) == null) {
                                    EndFunction.EnqueteDlgInfo info = new EndFunction.EnqueteDlgInfo();
                                    if (!ReaderActivity.getEndFunctionHelper(ReaderActivity.this).prepareEnqueteInfo(info)) {
                                        return;
                                    }
                                    ReaderActivity activity = ReaderActivity.this;
                                    ReaderActivity.setEnquete(activity,
                                            new EndFunction.Enquete(activity, ReaderActivity.getRequestCallback(activity), info, true));
                                    ReaderActivity.getEnqueteResult(ReaderActivity.this).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface di) {
                                            // Cancelling resumes the reader first, then clears the
                                            // reference so the next request builds a fresh dialog.
                                            ReaderActivity.this.resumeAfterDialog();
                                            ReaderActivity.setEnquete(ReaderActivity.this, (EndFunction.Enquete) null);
                                        }
                                    });
                                }
                                try {
                                    ReaderActivity.getEnqueteResult(ReaderActivity.this).show();
                                } catch (OutOfMemoryError e) {
                                    e.printStackTrace();
                                    ReaderActivity.invokeClose(ReaderActivity.this);
                                    return;
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                    ReaderActivity.invokeClose(ReaderActivity.this);
                                    return;
                                } catch (Resources.NotFoundException e) {
                                    e.printStackTrace();
                                    ReaderActivity.invokeClose(ReaderActivity.this);
                                    return;
                                } catch (InflateException e) {
                                    e.printStackTrace();
                                    ReaderActivity.invokeClose(ReaderActivity.this);
                                    return;
                                }
                                ReaderActivity.this.hideMenu();
                                break;
                            case 7:
                                {
                                    ObserverNotificationInfo.DownloadingInfo obj = (ObserverNotificationInfo.DownloadingInfo) message.obj;
                                    // A DOWNLOADED notice with error code -11 leaves the bar
                                    // untouched. Any other DOWNLOADED notice forces 100 and hides
                                    // it. Other notice types show their reported progress. The
                                    // download state is updated in every case.
                                    if (obj.notifyType
                                            == ObserverNotificationInfo.DownloadingInfo.NotifyType.DOWNLOADINGINFO_DOWNLOADED
                                            && obj.errorCode != -11) {
                                        updateProgress(100);
                                    } else if (obj.notifyType
                                            != ObserverNotificationInfo.DownloadingInfo.NotifyType.DOWNLOADINGINFO_DOWNLOADED) {
                                        updateProgress(obj.progress);
                                    }
                                    ReaderActivity.updateDownloadState(ReaderActivity.this, obj);
                                    break;
                                }
                            case 8:
                                // Dismissed dialogs are also dropped, so a later request builds a
                                // new one instead of reusing the closed one.
                                if (ReaderActivity.getEndFunction(ReaderActivity.this) != null
                                        && ReaderActivity.getEndFunction(ReaderActivity.this).isShowing()) {
                                    ReaderActivity.getEndFunction(ReaderActivity.this).dismiss();
                                    ReaderActivity.setEndFunction(ReaderActivity.this, (EndFunction) null);
                                }
                                break;
                            case 9:
                                if (ReaderActivity.getEnqueteResult(ReaderActivity.this) != null
                                        && ReaderActivity.getEnqueteResult(ReaderActivity.this).isShowing()) {
                                    ReaderActivity.getEnqueteResult(ReaderActivity.this).dismiss();
                                    ReaderActivity.setEnquete(ReaderActivity.this, (EndFunction.Enquete) null);
                                }
                                break;
                            case 10:
                                // Order: the content list is reloaded, the helper refreshes if
                                // present, the book view re-runs analysis, and any held index
                                // fragment is discarded.
                                ReaderActivity.reloadContentList(ReaderActivity.this);
                                if (ReaderActivity.getContentListHelper(ReaderActivity.this) != null) {
                                    ReaderActivity.getContentListHelper(ReaderActivity.this).refresh();
                                }
                                ReaderActivity.getBookView(ReaderActivity.this).requestAnalysis();
                                if (ReaderActivity.getIndexFragment(ReaderActivity.this) != null) {
                                    ReaderActivity.setIndexFragment(ReaderActivity.this, (IndexFragment) null);
                                }
                                break;
                            case 11:
                            case 12:
                                {
                                    ObserverNotificationInfo.DownloadingInfo obj = (ObserverNotificationInfo.DownloadingInfo) message.obj;
                                    ReaderActivity.updateDownloadState(ReaderActivity.this, obj);
                                    break;
                                }
                            case 13:
                                ReaderActivity.getErrorDialogUtils(ReaderActivity.this)
                                        .showError(com.talbeza.android.sh_onepiece.R.string.reader_no_such_file_error);
                                break;
                            case 14:
                                {
                                    ObserverNotificationInfo.DownloadingInfo obj = (ObserverNotificationInfo.DownloadingInfo) message.obj;
                                    // Posted by requestSpecificDownloadTarget when a download
                                    // request is refused. It deletes the content named in the
                                    // info, not necessarily the one being read.
                                    ReaderActivity.getDownloadManager(ReaderActivity.this).deleteContent(obj.contentId);
                                    break;
                                }
                            case 15:
                                {
                                    String contentId = ReaderActivity.this.getContentId();
                                    if (contentId == null) {
                                        return;
                                    }
                                    // The look-inside buy dialog is opened with the current
                                    // purchase state of the open content. Without a content ID
                                    // nothing is shown.
                                    boolean purchased = MGContentsManager.isPurchased(contentId);
                                    ReaderActivity.showBuyDialog(ReaderActivity.this, contentId, purchased, false,
                                            MGPurchaseContentsManager.PurchaseProcess.FROM_LOOKINSIDE_VIEWER, false);
                                    break;
                                }
                            case 17:
                                {
                                    String obj = (String) message.obj;
                                    ReaderActivity.fetchContents(ReaderActivity.this, obj);
                                    break;
                                }
                            case 18:
                                ReaderActivity.showEndFunctionDialog(ReaderActivity.this);
                                break;
                            case 19:
                                ReaderActivity.this.setButtonEnabled(true);
                                break;
                            case 20:
                                {
                                    CoinBonusEventTools tools = CoinBonusEventTools.INSTANCE;
                                    ReaderActivity activity = ReaderActivity.this;
                                    // The content ID here comes from the launching intent's
                                    // CONTENT_ID extra, not from getContentId().
                                    tools.checkBonusEvent(activity, ReaderActivity.getContentsManager(activity),
                                            ReaderActivity.this.getIntent().getStringExtra("CONTENT_ID"));
                                    break;
                                }
                            default:
                                break;
                        }
                    } else if (ReaderActivity.this.isRightToLeft()) {
                        ReaderActivity.getBookView(ReaderActivity.this).goNeighborPage(PhysicalDirection.RIGHT, null);
                    } else {
                        ReaderActivity.getBookView(ReaderActivity.this).goNeighborPage(PhysicalDirection.LEFT, null);
                    }
                } else if (ReaderActivity.this.isRightToLeft()) {
                    ReaderActivity.getBookView(ReaderActivity.this).goNeighborPage(PhysicalDirection.LEFT, null);
                } else {
                    ReaderActivity.getBookView(ReaderActivity.this).goNeighborPage(PhysicalDirection.RIGHT, null);
                }
            }
        };
        downloadTargetListener = new FileSystemContainerUtils.NotifyDownloadTargetInterface() {
            @Override
            public boolean checkIsTargetDownloaded(String target) {
                // Checks the path contentId/target. For example, "abc" and "OEBPS/p1.xhtml" give
                // "abc/OEBPS/p1.xhtml". Without a content ID the target counts as not downloaded.
                String contentId = ReaderActivity.this.getContentId();
                if (contentId == null) {
                    Log.e("PUBLIS",
                            "ReaderActivity:requestSpecificDownloadTarget$checkIsTargetDownloaded() contentId is null");
                    return false;
                }
                StringBuilder builder = new StringBuilder(contentId).append(File.separatorChar).append(target);
                if (ReaderActivity.getFileChecker(ReaderActivity.this).isDownloaded(builder.toString())) {
                    return true;
                }
                return false;
            }

            @Override
            public void requestSpecificDownloadTarget(String target) {
                // Order of decisions: no download manager or no item means nothing happens. A
                // restricted download for an item without attribute 24 goes to
                // requestDownloadTarget. When offline the container is told DISCONNECT. Otherwise
                // a download is requested. Containers of any other type go to
                // handleUnsupportedContainer.
                if (ReaderActivity.getDownloadManager(ReaderActivity.this) == null) {
                    return;
                }
                if (ReaderActivity.getContentsItem(ReaderActivity.this) == null) {
                    Log.e("PUBLIS",
                            "ReaderActivity:NotifyDownloadTargetInterface$requestSpecificDownloadTarget() item is null");
                    return;
                }
                if (ReaderActivity.getContainer(ReaderActivity.this) != null
                        && ReaderActivity.getContainer(ReaderActivity.this) instanceof FileSystemContainerUtils.PublisFileSystemContainerInterface) {
                    FileSystemContainerUtils.PublisFileSystemContainerInterface containerInterface = (FileSystemContainerUtils.PublisFileSystemContainerInterface) ReaderActivity.getContainer(ReaderActivity.this);
                    if (ReaderActivity.isDownloadRestricted(ReaderActivity.this) && ReaderActivity.getContentsItem(ReaderActivity.this) != null
                            && !ReaderActivity.getContentsItem(ReaderActivity.this).hasAttribute(24)) {
                        ReaderActivity.requestDownloadTarget(ReaderActivity.this, target);
                        return;
                    }
                    if (!ReaderActivity.isNetworkConnected(ReaderActivity.this)) {
                        containerInterface.notifyDownload(FileSystemContainerUtils.DownloadNotifyType.DISCONNECT, target);
                        return;
                    }
                    String contentId = ReaderActivity.this.getContentId();
                    // A refused request deletes the content through message 14 and reports
                    // FAIL_CHANGE_REQUEST to the container. An accepted request reports nothing
                    // here.
                    if (!ReaderActivity.getDownloadManager(ReaderActivity.this).requestDownload(contentId, target)) {
                        ObserverNotificationInfo.DownloadingInfo info = new ObserverNotificationInfo.DownloadingInfo();
                        info.contentId = contentId;
                        ReaderActivity.this.sendHandlerMessage(14, info);
                        containerInterface.notifyDownload(FileSystemContainerUtils.DownloadNotifyType.FAIL_CHANGE_REQUEST, target);
                    }
                    return;
                }
                ReaderActivity.handleUnsupportedContainer(ReaderActivity.this);
            }
        };
        uiHandler = new Handler();
        overlayView = null;
        imageViewCache = new HashMap<>();
        isConnected = true;
        extendUriAction = null;
        isAdEnabled = true;
        adItems = new HashMap<>();
        cacheKey = null;
        webViewClient = new ReaderWebViewClient(this);
        firstPageAdShown = false;
        isBookOpening = false;
        isLookInside = false;
        isForeground = true;
        preferenceManager = null;
        endFunction = null;
        enquete = null;
        contentCheckDone = false;
        hasContentList = false;
        prepareFinishedListener = null;
        customViewListener = new CustomViewListener() {
            // Kept so that repeated attempts while offline replace the previous error dialog
            // instead of stacking new ones.
            public AlertDialog errorDialog = null;

            @Override
            public void onHideCustomView() {
                // Does nothing when no custom view is held. Otherwise the view is removed from the
                // layout before the owner's callback runs, then both references are cleared.
                if (ReaderActivity.getLoadingView(ReaderActivity.this) == null) {
                    return;
                }
                RelativeLayout layout = ReaderActivity.getBaseLayout(ReaderActivity.this);
                if (layout != null) {
                    layout.removeView(ReaderActivity.getLoadingView(ReaderActivity.this));
                }
                ReaderActivity.getCustomViewCallback(ReaderActivity.this).onCustomViewHidden();
                ReaderActivity.setCustomView(ReaderActivity.this, (View) null);
                ReaderActivity.setCustomViewCallback(ReaderActivity.this, (CustomViewHiddenCallback) null);
            }

            @Override
            public void onShowCustomView(@NonNull View view, @NonNull CustomViewHiddenCallback callback) {
                // While offline the custom view is refused with error code L09, and the caller is
                // told at once that it is hidden so it does not wait on it.
                if (MGConnectionManager.isDisconnected()) {
                    AlertDialog dialog = errorDialog;
                    if (dialog != null && dialog.isShowing()) {
                        errorDialog.dismiss();
                    }
                    errorDialog = MGDialogManager.showDialog(ReaderActivity.getActivityContext(ReaderActivity.this),
                            MGDialogManager.appendErrorCode(ReaderActivity.this.getString(com.talbeza.android.sh_onepiece.R.string.contents_downloading_error),
                            "L09"),
                            ReaderActivity.this.getString(com.talbeza.android.sh_onepiece.R.string.reader_ok),
                            true, null);
                    callback.onCustomViewHidden();
                    return;
                }
                // Only one custom view is held at a time. A second request is refused through its
                // own callback.
                if (ReaderActivity.getLoadingView(ReaderActivity.this) != null) {
                    callback.onCustomViewHidden();
                    return;
                }
                // Expects a FrameLayout whose focused child is a VideoView. Both casts throw for
                // any other view.
                FrameLayout layout = (FrameLayout) view;
                layout.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
                // 16 is CENTER_VERTICAL for the frame's foreground, and 17 centres the video in
                // both directions.
                layout.setForegroundGravity(16);
                VideoView focusedChild = (VideoView) layout.getFocusedChild();
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
                params.gravity = 17;
                focusedChild.setLayoutParams(params);
                ReaderActivity.setCustomView(ReaderActivity.this, layout);
                ReaderActivity.getLoadingView(ReaderActivity.this).setClickable(true);
                ReaderActivity.setCustomViewCallback(ReaderActivity.this, callback);
                RelativeLayout baseLayout = ReaderActivity.getBaseLayout(ReaderActivity.this);
                if (baseLayout != null) {
                    RelativeLayout.LayoutParams baseParams = new RelativeLayout.LayoutParams(-1, -1);
                    baseLayout.addView(ReaderActivity.getLoadingView(ReaderActivity.this), baseParams);
                }
            }
        };
        menuGenerator = null;
        networkObserver = new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                // Only network notifications are handled, and of those only NETWORK_CONNECTED
                // triggers work.
                ObserverNotificationInfo info = (ObserverNotificationInfo) data;
                if (info.type != ObserverNotificationInfo.ObserverType.NETWORK_CONNECTION_OBSERVER) {
                    return;
                }
                // Retry the download targets that were held back while offline.
                if (info.networkConnectionInfo.notifyType == ObserverNotificationInfo.NetworkConnectionInfo.NotifyType.NETWORK_CONNECTED) {
                    // The pending list is locked for both the replay and the clear, so a target
                    // added by other code holding the same lock cannot slip in between and be
                    // lost.
                    synchronized (ReaderActivity.getPendingTargets(ReaderActivity.this)) {
                        for (String target : (ArrayList<String>) ReaderActivity.getPendingTargets(ReaderActivity.this)) {
                            ReaderActivity.requestDownloadTarget(ReaderActivity.this, target);
                        }
                        ReaderActivity.getPendingTargets(ReaderActivity.this).clear();
                    }
                }
            }
        };
        currentKey = null;
        historyList = new ArrayList<>();
        downloadErrDialogUtils = new DownloadErrDialogUtils();
        executor = null;
        lastPageAdShown = false;
        hideLoadingRunnable = new Runnable() {
            @Override
            public void run() {
                // The message view fades over 500 ms and is then set to GONE (8).
                AnimationUtils.fadeOut(ReaderActivity.getMessageView(ReaderActivity.this), 500, null);
                ReaderActivity.getMessageView(ReaderActivity.this).setVisibility(8);
            }
        };
        menuClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Simulates a press of the menu key.
                if (!ReaderActivity.isLoading(ReaderActivity.this) && !ReaderActivity.isCustomViewShowing(ReaderActivity.this)) {
                    View decorView = ReaderActivity.this.getWindow().getDecorView();
                    decorView.dispatchKeyEvent(new KeyEvent(0, 82));
                    decorView.dispatchKeyEvent(new KeyEvent(1, 82));
                }
            }
        };
        buyRequestInterface = new ContentBuyDlg.RequestInterface() {
            @Override
            public void requestUrl(String url) {
                ReaderActivity.openUrl(ReaderActivity.this, url);
            }

            @Override
            public void requestFinish() {
                ReaderActivity.this.finish();
            }

            @Override
            public void requestAction(String action, Bundle bundle) {
                ReaderActivity.handleRequest(ReaderActivity.this, action, bundle);
            }

            @Override
            public void requestRefresh() {
                ReaderActivity.refreshOverlayState(ReaderActivity.this);
            }

            @Override
            public void onDismiss() {}
        };
        // Callbacks from the end-function dialog. Actions and viewer finishes dismiss the dialog
        // and clear its reference before doing anything else.
        endFunctionRequest = new EndFunction.RequestInterface() {
            @Override
            public void requestUrl(String url) {
                ReaderActivity.openUrl(ReaderActivity.this, url);
            }

            @Override
            public void requestAction(String action, Bundle bundle) {
                ReaderActivity.getEndFunction(ReaderActivity.this).dismiss();
                ReaderActivity.setEndFunction(ReaderActivity.this, (EndFunction) null);
                ReaderActivity.handleRequest(ReaderActivity.this, action, bundle);
            }

            @Override
            public void finishViewer(EndFunction.RequestInterface.FinishViewerFromType type) {
                ReaderActivity.getEndFunction(ReaderActivity.this).dismiss();
                ReaderActivity.setEndFunction(ReaderActivity.this, (EndFunction) null);
                // Only a close-button finish runs the extra close hook. The viewer finishes for
                // every type.
                if (type == EndFunction.RequestInterface.FinishViewerFromType.FROM_CLOSE_BUTTON) {
                    ReaderActivity.onCloseButtonFinish(ReaderActivity.this);
                }
                ReaderActivity.this.finish();
            }

            @Override
            public void requestRefresh() {
                ReaderActivity.refreshOverlayState(ReaderActivity.this);
            }

            @Override
            public void onDismiss() {}

            @Override
            public boolean canHandleUrl(String url) {
                return false;
            }

            @Override
            public boolean canHandleAction(String action) {
                return false;
            }
        };
        bookMarkListener = new EpubBookMarkDialog.EpubBookMarkDialogInterface() {
            @Override
            public boolean isBookReady() {
                return ReaderActivity.this.isBookPageViewReady();
            }

            @Override
            public BookMarkListItem createBookMark(String key) {
                return ReaderActivity.this.createBookMark(key);
            }

            @Override
            public void requestBookmark(ResultCallback<Uri> callback) {
                ReaderActivity.getBookView(ReaderActivity.this).requestAcsBookmark(callback);
            }

            @Override
            public BookMarkListItem getCurrentBookMark() {
                // No current bookmark is ever offered.
                return null;
            }
        };
        // Maps ad deployment IDs to views. IDs that match none of the branches get null.
        adViewProvider = new AdvertisementViewProvider() {
            @Override
            public View getAdvertisementView(AdvertisementDeployment deployment, int width, int height) {
                String id = deployment.id;
                // The DFP view is used only when an ad unit ID is set. An empty or null ID falls
                // back to the default ad view.
                if (id.equals("startpage_gdfp_ad")) {
                    if (!TextUtils.isEmpty(ReaderActivity.getDfpAdUnitId(ReaderActivity.this))) {
                        return ReaderActivity.getDfpAdView(ReaderActivity.this);
                    }
                    return ReaderActivity.getDefaultAdView(ReaderActivity.this);
                }
                if (id.equals("startpage_ad")) {
                    return ReaderActivity.getStartPageAdItem(ReaderActivity.this).getView();
                }
                if (id.equals("endpage_ad")) {
                    return ReaderActivity.getEndPageAdItem(ReaderActivity.this).getView();
                }
                // Any ID with this prefix is looked up by its full ID in adItems.
                if (id.startsWith("content_koukoku_")) {
                    return ((AdvertisementItem) ReaderActivity.getAdItems(ReaderActivity.this).get(id)).getView();
                }
                if (id.equals("endpage_five_ad")) {
                    return ReaderActivity.getFiveAdView(ReaderActivity.this);
                }
                return null;
            }
        };
    }
}
