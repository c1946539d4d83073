/*
 * Hosts the book reader screen. It looks up the content item for the id in its intent and waits
 * for any contents-list sync to finish. It then applies display settings from preferences, builds
 * a container that fits the file format and opens it in the BookPageView, optionally with
 * advertisement pages between book pages. The download, purchase, sync and network managers report
 * through observers that mostly post numbered messages to mainHandler, so their effects on views
 * run on the main thread inside one dispatch switch. Nearly all state lives in public fields
 * shared by the instance methods, the static helpers that take the activity as an argument and the
 * small listener classes at the end. onCreate must run before any handler or observer fires;
 * onPause saves the reading position and the last-read record, and a finishing pause also releases
 * downloads, PPV rights and cached views.
 */
package com.talbeza.android.sh_onepiece.viewer.ibunko;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;
import android.widget.ViewAnimator;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import com.talbeza.android.ibunko.Config;
import com.talbeza.android.ibunko.CustomConfig;
import com.talbeza.android.sh_onepiece.BrowserStarter;
import com.talbeza.android.sh_onepiece.ExtendUriAction;
import com.talbeza.android.sh_onepiece.PBApplication;
import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.UriAction;
import com.talbeza.android.sh_onepiece.analytics.AnalyticsConfig;
import com.talbeza.android.sh_onepiece.app.CustomActivity;
import com.talbeza.android.sh_onepiece.coin.CoinBonusEventTools;
import com.talbeza.android.sh_onepiece.common.ChapterUtils;
import com.talbeza.android.sh_onepiece.common.CoinManager;
import com.talbeza.android.sh_onepiece.common.ContentsListStatus;
import com.talbeza.android.sh_onepiece.common.DownloadPlan;
import com.talbeza.android.sh_onepiece.common.LastReadContentInfo;
import com.talbeza.android.sh_onepiece.common.MGAccountManager;
import com.talbeza.android.sh_onepiece.common.MGConnectionManager;
import com.talbeza.android.sh_onepiece.common.MGContentsManager;
import com.talbeza.android.sh_onepiece.common.MGDatabaseManager;
import com.talbeza.android.sh_onepiece.common.MGDialogManager;
import com.talbeza.android.sh_onepiece.common.MGDownloadManager;
import com.talbeza.android.sh_onepiece.common.MGDownloadServiceManager;
import com.talbeza.android.sh_onepiece.common.MGFileManager;
import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_onepiece.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_onepiece.common.NetworkConnection;
import com.talbeza.android.sh_onepiece.common.ObserverNotificationInfo;
import com.talbeza.android.sh_onepiece.common.PpvManager;
import com.talbeza.android.sh_onepiece.common.PpvRights;
import com.talbeza.android.sh_onepiece.common.SLIM_CONFIG;
import com.talbeza.android.sh_onepiece.common.util.ActivitySettingUtils;
import com.talbeza.android.sh_onepiece.external_app.ExternalAppUtils;
import com.talbeza.android.sh_onepiece.main.ExtensionSchemeUtils;
import com.talbeza.android.sh_onepiece.preference.PublisPreferenceManager;
import com.talbeza.android.sh_onepiece.series.SeriesScreenActivity;
import com.talbeza.android.sh_onepiece.store.ImplExtendActionInterfaceForActivity;
import com.talbeza.android.sh_onepiece.series.SeriesScreenActivity;
import com.talbeza.android.sh_onepiece.store.topscreen.MangaAdItem;
import com.talbeza.android.sh_onepiece.sync.SyncConfig;
import com.talbeza.android.sh_onepiece.sync.SyncManager;
import com.talbeza.android.sh_onepiece.sync.SyncNotifyData;
import com.talbeza.android.sh_onepiece.util.BookInfoUtils;
import com.talbeza.android.sh_onepiece.util.ContentPermissionUtil;
import com.talbeza.android.sh_onepiece.util.DownloadErrDialogUtils;
import com.talbeza.android.util.BitmapUtils;
import com.talbeza.android.sh_onepiece.util.ShareUtils;
import com.talbeza.android.sh_onepiece.util.StoreTopAdUtil;
import com.talbeza.android.sh_onepiece.util.StringUtils;
import com.talbeza.android.sh_onepiece.viewer.ViewerStarter;
import com.talbeza.android.sh_onepiece.viewer.common.ActivityOrientationController;
import com.talbeza.android.sh_onepiece.viewer.common.BookMarkListItem;
import com.talbeza.android.sh_onepiece.viewer.common.ContentBuyDlg;
import com.talbeza.android.sh_onepiece.viewer.common.ContentCheckUtil;
import com.talbeza.android.sh_onepiece.viewer.common.ContentToDummyActivity;
import com.talbeza.android.sh_onepiece.viewer.common.EndFunction;
import com.talbeza.android.sh_onepiece.viewer.common.EndFunctionUtils;
import com.talbeza.android.sh_onepiece.viewer.common.IndexDialog;
import com.talbeza.android.sh_onepiece.viewer.common.IndexFragment;
import com.talbeza.android.sh_onepiece.viewer.common.SettingViewerActivity;
import com.talbeza.android.sh_onepiece.viewer.common.ViewMenuUtils;
import com.talbeza.android.sh_onepiece.viewer.common.ViewerConfig;
import com.talbeza.android.sh_onepiece.viewer.common.ViewerUtil;
import com.talbeza.android.sh_onepiece.viewer.ibunko.amoad.DFPAdsContainerView;
import com.talbeza.android.sh_onepiece.viewer.ibunko.amoad.DFPAdsView;
import com.talbeza.android.sh_onepiece.viewer.ibunko.container.PublisFixedLayoutEpubContainer;
import com.talbeza.android.sh_onepiece.viewer.ibunko.container.PublisPreRenderedContainer;
import com.talbeza.android.sh_onepiece.viewer.ibunko.epub.EpubPageSwitcherDialog;
import com.talbeza.android.sh_onepiece.viewer.ibunko.epub.FileSystemContainerUtils;
import com.talbeza.android.sh_onepiece.viewer.ibunko.fivead.FiveAdvertisementView;
import com.talbeza.android.sh_onepiece.viewer.magazine.MGFragmentStubMenu;
import com.talbeza.android.sh_onepiece.widget.CustomDrawerLayout;
import com.talbeza.android.sh_onepiece.widget.CustomProgressBarLayout;
import com.talbeza.android.sh_onepiece.widget.TapAreaIndicator;
import com.talbeza.android.util.AnimationUtils;
import com.talbeza.android.util.DebugLogger;
import com.talbeza.android.util.MDUtils;
import com.talbeza.android.util.ViewUtil;
import com.talbeza.android.util.WindowUtil;
import com.talbeza.bookreader.AdvertisementDeployment;
import com.talbeza.bookreader.AdvertisementViewProvider;
import com.talbeza.bookreader.Axis;
import com.talbeza.bookreader.BookPageView;
import com.talbeza.bookreader.CustomViewHiddenCallback;
import com.talbeza.bookreader.CustomViewListener;
import com.talbeza.bookreader.MarginSet;
import com.talbeza.bookreader.PhysicalDirection;
import com.talbeza.bookreader.ResultCallback;
import com.talbeza.bookreader.container.Container;
import com.talbeza.bookreader.container.EpubNavigationItem;
import com.talbeza.bookreader.container.EpubNavigationList;
import com.talbeza.bookreader.container.EpubPublication;
import com.talbeza.bookreader.container.EpubPublicationContainer;
import com.talbeza.bookreader.container.NavigationItem;
import com.talbeza.bookreader.container.ReflowableEpubZipContainer;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Pattern;

/**
 * One instance drives one open book. Lifecycle callbacks, tap and seek-bar listeners, manager
 * observers and dialogs all meet in the public fields below. The nested static listener classes
 * hold an explicit reference back to the activity, so they can be handed straight to the page
 * view, the drawer and the dialog manager.
 */
public class ReaderActivity extends CustomActivity {

    // Lazily creates the advertisement view for the given url
    private class AdvertisementItem
    {
        /**
         * Stays null until the first getView call, so an advertisement page that is never laid out
         * never creates a web view and never loads its url.
         */
        public AdvertisementView view = null;
        /**
         * Fixed at construction; a null url reaches loadPage unchanged on first use.
         */
        public final String url;
        
        public AdvertisementItem(String url)
        {
            this.url = url;
        }
        
        /**
         * adViewProvider calls this whenever the page view asks for the view of this item's
         * deployment id. Every later call returns the same instance, so the page view gets one
         * view per item across layout passes. The view gets the activity's webViewClient, so a
         * link tapped inside the advertisement goes through openUri, the same as a link in the
         * book.
         */
        public AdvertisementView getView()
        {
            if (view == null)
            {
                AdvertisementView newView = new AdvertisementView(context, null);
                newView.setWebViewClient(webViewClient);
                newView.setRawWebViewLayout();
                newView.initWebView();
                newView.setLayoutParams(new ViewGroup.LayoutParams(
                                         ViewGroup.LayoutParams.MATCH_PARENT,
                                         ViewGroup.LayoutParams.MATCH_PARENT));
                // The field is set only after configuration finishes, so no caller ever sees a
                // half-set-up view. It is set before loadPage, so if loadPage throws, later calls
                // return this view without retrying the load.
                view = newView;
                view.loadPage(url);
            }
            
            return view;
        }
    }

    /**
     * The seven action names below are only ever sent with setPackage set to this app's own
     * package, and createIntentFilter gathers them all. isDetectActionIntent recognises the four
     * error actions among them. Every comparison of these names uses equals, so it makes no
     * difference that each one is a separate String instance built with new String.
     */
    public static final String SHOW_LOADING_DIALOG_ACTION = new String("com.talbeza.android.sh_onepieceReaderActivity.ACTION_SHOW_LOADING_DIALOG");
    public static final String DISMISS_LOADING_DIALOG_ACTION = new String("com.talbeza.android.sh_onepieceReaderActivity.ACTION_DISMISS_LOADING_DIALOG");
    public static final String ACTION_CLOSE_ACTIVITY = new String("com.talbeza.android.sh_onepieceReaderActivity.ACTION_CLOSE_ACTIVITY");
    public static final String ACTION_DETECT_EMPTY_SPACE = new String("com.talbeza.android.sh_onepieceReaderActivity.ACTION_DETECT_EMPTY_SPACE");
    public static final String ACTION_DETECT_BAD_CONTENT = new String("com.talbeza.android.sh_onepieceReaderActivity.ACTION_DETECT_BAD_CONTENT");
    public static final String ACTION_DETECT_NO_SUCH_FILE = new String("com.talbeza.android.sh_onepieceReaderActivity.ACTION_DETECT_NO_SUCH_FILE");
    public static final String ACTION_DETECT_UNCERTAIN_ERROR = new String("com.talbeza.android.sh_onepieceReaderActivity.ACTION_DETECT_UNCERTAIN_ERROR");

    public String contentTitle;
    public MGFragmentStubMenu fragmentStubMenu;
    public Button actionButton;
    /** Fallback key of the content files (the old device id). */
    public String bookId;
    public String pageLabel;
    /** Key the content files are decrypted with (the device id). */
    public String publisherId;
    /** The reload balloon shown once for PPV content. */
    public LinearLayout menuLayout;
    public AlertDialog alertDialog;
    /** Work id of the content being read (APPDATA_KEY_WORK_ID_OF_VIEWING_CONTENT). */
    public String seriesId;
    public ImageButton backButton;
    public ImageButton nextButton;
    public boolean firstPageAdShown;
    public ViewAnimator beforeNextAnimator;
    public boolean bookmarkDialogShown;
    public MGOnlineContentsListItem contentsItem;
    public MGDatabaseManager.ResumePageData resumePageData;
    public Container container;
    public IndexFragment indexFragment;
    /** Frame of the end-page advertisement (end_page_amoad). */
    public FrameLayout readerFrame;
    public PBApplication application;
    public DFPAdsContainerView dfpAdsContainer;
    public MGDatabaseManager databaseManager;
    public DFPAdsView dfpAdsView;
    public MGPurchaseContentsManager purchaseContentsManager;
    public FiveAdvertisementView fiveAdView;
    public MGFileManager fileManager;
    public FANAdsTopView fanAdsTopView;
    public MGAccountManager accountManager;
    public MGContentsManager contentsManager;
    public MGDownloadServiceManager downloadServiceManager;
    public MGDownloadManager downloadManager;
    public MGDialogManager dialogManager;
    public BroadcastReceiver broadcastReceiver;
    public NetworkConnection networkConnection;
    public PpvManager ppvManager;
    public SyncManager syncManager;
    public CoinManager coinManager;
    /** Key of the look-inside licence. */
    public String currentKey;
    /** DFP ad id of the top (first) page. */
    public String adLinkUrl;
    public BookPageView bookPageView;
    public ViewAnimator topAnimator;
    public ViewAnimator bottomAnimator;
    /** Animator of the popup option menu. */
    public ViewAnimator adFlipper;
    /**
     * Set to -1 by initReader and by onDestroy. It is volatile, so a value written on one thread
     * is seen by another without locking.
     */
    public volatile int lastPageIndex;
    public volatile EndFunctionUtils endFunctionUtils;
    /** Hides the reload balloon. */
    public Runnable hideLoadingRunnable;
    public Context context;
    public ActivityOrientationController orientationController;
    public ProgressBar progressBar;
    public View customView;
    public Button exitBookButton;
    public CustomViewHiddenCallback customViewCallback;
    /** Frame of the option menu button. */
    public FrameLayout adFrame;
    public CustomProgressBarLayout progressBarLayout;
    public ContentCheckUtil.ContentCheckUtilForViewer contentCheckUtil;
    public TextView pageNumberText;
    public SeekBar pageSeekBar;
    public Observer syncObserver;
    public ProgressBar seekProgressBar;
    public Observer contentsListObserver;
    public Observer bookmarkObserver;
    public BookInfoUtils.PageDirection pageDirection;
    public Observer purchaseCancelObserver;
    public Observer ppvObserver;
    public Observer coinObserver;
    public Observer downloadObserver;
    public AdvertisementItem bottomAdItem;
    public AdvertisementItem primaryAdItem;
    public boolean isDirty;
    public Button drawerButton;
    public String contentId;
    public CustomDrawerLayout drawerLayout;
    /**
     * shortDelay, longDelayMs and animationDurationMillis feed animateAndHideView. The image fades
     * in over the short delay, the fade-out starts at the long offset and lasts the animation
     * duration. Each value goes through AnimationUtils.defaultDuration first.
     */
    public int shortDelay = 500;
    public int longDelayMs = 2000;
    public int animationDurationMillis = 500;
    public RelativeLayout overlayLayout = null;
    public View overlayView = null;
    public TapAreaIndicator tapAreaIndicator = null;
    public boolean fullscreen = false;
    public ContentBuyDlg buyDialog = null;
    public ContentBuyDlg bookBuyDialog = null;
    /**
     * Non-null only while the page-switch dialog is open. Its dismiss listener,
     * onConfigurationChanged and onPause all clear it, and showPageSwitcherDialog replaces it with
     * a new dialog on every call.
     */
    public PageSwitcherDialogInterface pageSwitcherDialog = null;
    public boolean isLoadingAdvertisement = false;
    /** Whether the before/next animator steps with the menu. */
    public boolean hasContentList;
    public boolean isPpvContent;
    public boolean allowNativeScheme;
    public boolean adsEnabled;
    /**
     * False until ReaderAnalysisListener reports that analysis has finished. Until then
     * saveResumePageData and onActivityResult keep positions in resumePageData instead of writing
     * them to the database.
     */
    public boolean isViewerReady;
    public boolean isPageChanging;
    public boolean isMenuShown;
    public boolean isInitialized;
    public boolean isContentOpened;
    public boolean isFinished;
    /**
     * Carries only flipRunnable posts. Keeping them off mainHandler lets
     * removeCallbacks(flipRunnable) cancel pending menu flips without touching any numbered
     * message. Like mainHandler, it is built with the no-argument constructor and so binds to the
     * looper of the thread that creates the activity.
     */
    public final Handler uiHandler;
    /**
     * Handed to the pre-rendered and fixed-layout containers built in initReader. Through it they
     * ask whether a file already exists on disk and request a missing one.
     */
    public final FileSystemContainerUtils.NotifyDownloadTargetInterface downloadTargetListener;
    /**
     * Receives every numbered message this class sends. The handleMessage override in the
     * constructor dispatches them.
     */
    public final Handler mainHandler;
    /** Marker view over the seek bar, made again by ViewMenuUtils on each update. */
    public View contentView;
    /**
     * Image views kept by key. On a finishing pause, each one has its animation reset and is
     * released, and then the map is emptied.
     */
    public final HashMap<String, ImageView> imageViewCache;
    public volatile boolean isLoadingCanceled;
    public ExtendUriAction extendUriAction;
    public boolean hasPartialDownload;
    /**
     * Keyed by content_koukoku_ plus the entry's index in bookUrl. initReader fills it in the same
     * loop that builds the deployment list, so adViewProvider finds an item for each such id the
     * page view is given.
     */
    public HashMap<String, AdvertisementItem> adItems;
    /** FAN ad id of the top page. */
    public String currentAdKey;
    public final WebViewClient webViewClient;
    public boolean isAdLoaded;
    public volatile boolean isOpening;
    public volatile boolean isClosing;
    public volatile boolean isEndFunctionReady;
    public PublisPreferenceManager preferenceManager;
    public volatile EndFunction endFunction;
    public volatile EndFunction.Enquete enquete;
    public boolean downloadButtonShown;
    public boolean endFunctionShown;
    public EndFunctionUtils.OnPrepareFinishedListener prepareFinishedListener;
    public CustomViewListener customViewListener;
    public ReaderMenuGenerator menuGenerator;
    public final Observer networkObserver;
    public volatile String lastErrorMessage;
    /**
     * Download targets replayed through getContentsByHttpGet when networkObserver sees the network
     * come back. Every access in this class locks on the list itself, and onPause empties it.
     */
    public final ArrayList<String> historyList;
    public final DownloadErrDialogUtils downloadErrDialogUtils;
    /**
     * A single-thread executor for getContentsByHttpGet. updatePageViewSettings creates it only
     * for comic or FILEMODE_EPUB_EACH_ENC EPUB content, and onPause shuts it down and clears it.
     * While it is null, requests are only logged.
     */
    public ExecutorService executor;
    public boolean drawerOpened;
    /** The loading timeout (onHandleLoadingTimeout). */
    public Runnable pendingRunnable;
    public View.OnClickListener clickListener;
    public final ContentBuyDlg.RequestInterface buyRequestInterface;
    public final EndFunction.RequestInterface endFunctionRequest;
    public final EpubBookMarkDialog.EpubBookMarkDialogInterface bookMarkDialogInterface;
    /**
     * Gives the page view the view for each advertisement deployment id that initReader
     * registered.
     */
    public AdvertisementViewProvider adViewProvider;

    // Fields below were declared only in the pieces merged into this class.

    /** Set while the viewer waits for a quick start; the content is then opened from onNewIntent. */
    public boolean finishedFlag;
    /** The content is opened for look-inside (trial) reading. */
    public volatile boolean isLookInside;
    /** The content is read while it is still downloading (IsStreaming extra). */
    public volatile boolean isStreaming;
    /** Whether the last download notice reported a live connection. */
    public volatile boolean isConnected;
    /**
     * True from construction and from onPause until the resume steps run, e.g. while the settings
     * screen is in front.
     */
    public volatile boolean isInBackground;
    /** Cleared when the loading dialog goes once the page view is ready. */
    public boolean loadingPending;
    /** The "hide_advertisement" preference. */
    public boolean hideAdvertisement;
    /** Neither PPV nor PPV rental content. */
    public boolean isFreeContent;
    /** The last page has been reached. */
    public boolean endReached;
    /** The book has been read to its end. */
    public boolean readFinished;
    /** An end-function request arrived before the end function was prepared. */
    public boolean endFunctionPending;
    public boolean tapAreaIndicatorShown = false;
    public boolean reloadBalloonShown;
    public boolean isReloading;
    public boolean booting;
    public boolean shouldShowPpvDialog;
    public boolean hasBeforeContent;
    public boolean hasNextContent;
    public boolean endAdShowing;
    public boolean frontAdShowing;
    public boolean lastAdShowing;
    public boolean purchaseCheckDone;
    public boolean showPreviousPurchase;
    public boolean showNextPurchase;
    public boolean isSeekBarTracking;
    public boolean isTopViewShown;
    public boolean isHeaderShown;
    public boolean endFunctionOption;
    public boolean seekBarLocked;
    public Button priceButton;
    /** Steps the menu animators; posted on uiHandler to show or hide the main menu. */
    public Runnable flipRunnable;
    /** DFP preroll ad id. */
    public String prerollAdId;
    public String adClickUrl;
    /** Five ad id shown after the last page. */
    public String adTargetUrl;
    /** "page,URL" pairs joined by "|" (CONTENT_KOUKOKU). */
    public String bookUrl;


    /**
     * Builds the handlers and the callback objects. Most callbacks read managers, views and
     * contentsItem, which are only assigned in onCreate and openItem, so none of them may run
     * before those have set the fields up.
     */
    public ReaderActivity() {
        new LinkedList<>();
        isPpvContent = false;
        allowNativeScheme = false;
        isViewerReady = false;
        isContentOpened = false;
        isPageChanging = false;
        isClosing = false;
        isReloading = false;
        isDirty = false;
        isAdLoaded = false;
        endReached = false;
        mainHandler = new Handler() {
            // Clamps values above 100, then hides the download progress bar once it reaches 100.
            // For example, 120 is set as 100 and the bar then goes GONE (8). Values below 100 are
            // passed to setProgress as they are, and the bar stays visible.
            public final void updateProgress(int progress) {
                if (progress > 100) {
                    progress = 100;
                }
                progressBar.setProgress(progress);
                if (progress == 100) {
                    progressBar.setVisibility(8);
                }
            }

            // Returns early for a null message and once the activity is finishing or destroyed,
            // because most branches touch views or dialogs that may already be released. Every
            // what code is sent from within this class. For example, taps send 1 and 2, the end of
            // the book sends 5, download notices send 7, 11 and 12, and the restart-rendering
            // broadcast sends 10.
            @Override
            public void handleMessage(Message message) {
                if (message == null) {
                    return;
                }
                if (ReaderActivity.this.isFinishing()) {
                    return;
                }
                if (isDestroyed()) {
                    return;
                }
                int what = message.what;
                // 26 and 27 turn the page, the side depending on the reading direction.
                if (what != 26) {
                    if (what != 27) {
                        switch (what) {
                            case 1:
                                showMainMenu();
                                break;
                            case 2:
                                // While the drawer is open the menu stays visible, but the overlay
                                // controls are still updated.
                                if (!isDrawerOpen()) {
                                    ReaderActivity.this.hideMainMenu();
                                }
                                updateControlVisibility();
                                break;
                            case 3:
                                ReaderActivity.this.showTapAreaIndicator(true);
                                break;
                            case 4:
                                ReaderActivity.this.refreshPageState();
                                break;
                            case 5:
                                {
                                    // While the contents list is syncing the end function is not
                                    // shown. In SHOW_LAST_PAGE mode ppvObserver is registered to
                                    // bring it back later. In any other mode the request is
                                    // dropped.
                                    if (purchaseContentsManager.isSyncing()) {
                                        if (ViewerConfig.END_FUNCTION_DIALOG_TYPE == ViewerConfig.ShowEndFunctionDialogType.SHOW_LAST_PAGE) {
                                            purchaseContentsManager
                                                    .addObserver(ppvObserver);
                                        }
                                        return;
                                    }
                                    // If the end-function data is not prepared yet, SHOW_LAST_PAGE
                                    // mode records the request in endFunctionPending, while other
                                    // modes drop it. Either way nothing is shown on this pass.
                                    if (!endFunctionUtils.isPrepared()) {
                                        if (ViewerConfig.END_FUNCTION_DIALOG_TYPE == ViewerConfig.ShowEndFunctionDialogType.SHOW_LAST_PAGE) {
                                            endFunctionPending = true;
                                        }
                                        return;
                                    }
                                    String contentId = ReaderActivity.this.getContentId();
                                    if (contentId == null) {
                                        Log.e("PUBLIS", "ReaderActivity:handleMessage contentId is null");
                                        return;
                                    }
                                    // prepareEndFunction returns at once when an EndFunction
                                    // already exists, so repeated message 5 posts reuse the same
                                    // object. It leaves the field null when the end layers cannot
                                    // be loaded, hence the check that follows.
                                    ReaderActivity.this.prepareEndFunction(contentId);
                                    if (endFunction == null) {
                                        return;
                                    }
                                    // A dialog already on screen is not shown a second time. Any
                                    // of the four listed failures while showing closes the whole
                                    // viewer, and the main menu is hidden only after a successful
                                    // show.
                                    if (!endFunction.isDialogShowing()) {
                                        try {
                                            endFunction.showDialog();
                                        } catch (OutOfMemoryError e) {
                                            e.printStackTrace();
                                            closeViewer();
                                            return;
                                        } catch (NullPointerException e) {
                                            e.printStackTrace();
                                            closeViewer();
                                            return;
                                        } catch (Resources.NotFoundException e) {
                                            e.printStackTrace();
                                            closeViewer();
                                            return;
                                        } catch (InflateException e) {
                                            e.printStackTrace();
                                            closeViewer();
                                            return;
                                        }
                                        ReaderActivity.this.hideMainMenu();
                                    }
                                    break;
                                }
                            // The enquete object is built once and reused by later message 6
                            // posts. Its cancel listener clears the field, so the next post builds
                            // a fresh one. When loadEnqueteLayers reports no data, nothing is
                            // built or shown.
                            case 6:
                                if (enquete == null) {
                                    EndFunction.EnqueteDlgInfo info = new EndFunction.EnqueteDlgInfo();
                                    if (!endFunctionUtils.loadEnqueteLayers(info)) {
                                        return;
                                    }
                                    ReaderActivity activity = ReaderActivity.this;
                                    activity.enquete = new EndFunction.Enquete(activity, activity.endFunctionRequest, info, true);
                                    enquete.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface di) {
                                            ReaderActivity.this.onEndFunctionClosed();
                                            enquete = null;
                                        }
                                    });
                                }
                                try {
                                    enquete.showDialog();
                                } catch (OutOfMemoryError e) {
                                    e.printStackTrace();
                                    closeViewer();
                                    return;
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                    closeViewer();
                                    return;
                                } catch (Resources.NotFoundException e) {
                                    e.printStackTrace();
                                    closeViewer();
                                    return;
                                } catch (InflateException e) {
                                    e.printStackTrace();
                                    closeViewer();
                                    return;
                                }
                                ReaderActivity.this.hideMainMenu();
                                break;
                            case 7:
                                {
                                    // message.obj must be a DownloadingInfo. The senders are
                                    // postDownloadingMessage, which the notify methods, the reload
                                    // observer and the streaming observer all use.
                                    ObserverNotificationInfo.DownloadingInfo obj = (ObserverNotificationInfo.DownloadingInfo) message.obj;
                                    // Progress-bar rules: a DOWNLOADED notice with error code -11
                                    // leaves the bar untouched, any other DOWNLOADED notice fills
                                    // it to 100 and hides it, and other notice types set the
                                    // reported progress. notifyChangeDownloadState then runs in
                                    // every case and passes the notice on to the container.
                                    if (obj.notifyType
                                            == ObserverNotificationInfo.DownloadingInfo.NotifyType.DOWNLOADINGINFO_DOWNLOADED
                                            && obj.errorCode != -11) {
                                        updateProgress(100);
                                    } else if (obj.notifyType
                                            != ObserverNotificationInfo.DownloadingInfo.NotifyType.DOWNLOADINGINFO_DOWNLOADED) {
                                        updateProgress(obj.progress);
                                    }
                                    ReaderActivity.notifyChangeDownloadState(ReaderActivity.this, obj);
                                    break;
                                }
                            // Messages 8 and 9 dismiss and forget the end function or the enquete
                            // only when its dialog is showing. One that is not showing stays in
                            // its field and is reused later.
                            case 8:
                                if (endFunction != null
                                        && endFunction.isDialogShowing()) {
                                    endFunction.dismissDialogs();
                                    endFunction = null;
                                }
                                break;
                            case 9:
                                if (enquete != null
                                        && enquete.isShowing()) {
                                    enquete.dismissDialog();
                                    enquete = null;
                                }
                                break;
                            case 10:
                                // Order: the page view settings are applied again, the tap area
                                // indicator refreshes if present, the book view re-runs analysis,
                                // and any held index fragment is discarded.
                                updatePageViewSettings();
                                if (tapAreaIndicator != null) {
                                    tapAreaIndicator.refresh(context);
                                }
                                bookPageView.requestAnalysis();
                                if (indexFragment != null) {
                                    indexFragment = null;
                                }
                                break;
                            // Start-of-file and end-of-file notices only reach the container; the
                            // progress bar is left as it is.
                            case 11:
                            case 12:
                                {
                                    ObserverNotificationInfo.DownloadingInfo obj = (ObserverNotificationInfo.DownloadingInfo) message.obj;
                                    ReaderActivity.notifyChangeDownloadState(ReaderActivity.this, obj);
                                    break;
                                }
                            // Sent by sendRefreshMessage, which notifyChangeDownloadState and
                            // startDownload use when the container is not a file-system container.
                            // It shows the no-such-file error through downloadErrDialogUtils.
                            case 13:
                                downloadErrDialogUtils
                                        .showError(ReaderActivity.this, com.talbeza.android.sh_onepiece.R.string.reader_no_such_file_error);
                                break;
                            case 14:
                                {
                                    ObserverNotificationInfo.DownloadingInfo obj = (ObserverNotificationInfo.DownloadingInfo) message.obj;
                                    // Posted by the download target listener when a download
                                    // request is refused. It deletes the content named in the
                                    // info, not necessarily the one being read.
                                    downloadManager.deleteDownloadedFiles(obj.contentId);
                                    break;
                                }
                            // Opens the purchase dialog for the current content. useCoinReceiptDlg
                            // is false, so the bookBuyDialog slot is used. The purchased flag goes
                            // in as the third argument, and no buy check is forced. A null content
                            // id shows nothing.
                            case 15:
                                {
                                    String contentId = ReaderActivity.this.getContentId();
                                    if (contentId == null) {
                                        return;
                                    }
                                    boolean purchased = MGContentsManager.isPurchased(contentId);
                                    ReaderActivity.showContentBuyDialog(ReaderActivity.this, contentId, purchased, false,
                                            MGPurchaseContentsManager.PurchaseProcess.FROM_LOOKINSIDE_VIEWER, false);
                                    break;
                                }
                            // Sent by requestOpenViewer; obj carries the content id to launch.
                            case 17:
                                {
                                    String obj = (String) message.obj;
                                    openViewer(obj);
                                    break;
                                }
                            case 18:
                                ReaderActivity.this.showEndFunctionDialog();
                                break;
                            case 19:
                                ReaderActivity.this.setButtonEnabled(true);
                                break;
                            // Checks coin bonus events for the CONTENT_ID extra of the current
                            // intent, not for getContentId. A content id known only through
                            // contentsItem or Config is therefore not used here.
                            case 20:
                                {
                                    CoinBonusEventTools tools = CoinBonusEventTools.instance;
                                    ReaderActivity activity = ReaderActivity.this;
                                    tools.checkBonusEvent(activity, activity.contentsManager,
                                            ReaderActivity.this.getIntent().getStringExtra("CONTENT_ID"));
                                    break;
                                }
                            default:
                                break;
                        }
                    } else if (ReaderActivity.this.isRightToLeft()) {
                        bookPageView.goNeighborPage(PhysicalDirection.RIGHT, null);
                    } else {
                        bookPageView.goNeighborPage(PhysicalDirection.LEFT, null);
                    }
                } else if (ReaderActivity.this.isRightToLeft()) {
                    bookPageView.goNeighborPage(PhysicalDirection.LEFT, null);
                } else {
                    bookPageView.goNeighborPage(PhysicalDirection.RIGHT, null);
                }
            }
        };
        // Both methods are callbacks from the file-system containers built in initReader, which
        // receive this listener when they are constructed.
        downloadTargetListener = new FileSystemContainerUtils.NotifyDownloadTargetInterface() {
            @Override
            public boolean isDownloadable(String target) {
                // Checks the file named by contentId, the platform separator and target through
                // MGFileManager.exists. On Android, content C1 with target p/001.jpg gives
                // C1/p/001.jpg. A null content id answers false, the same as a missing file.
                String contentId = ReaderActivity.this.getContentId();
                if (contentId == null) {
                    Log.e("PUBLIS",
                            "ReaderActivity:NotifyDownloadTargetInterface$isDownloadable() contentId is null");
                    return false;
                }
                StringBuilder builder = new StringBuilder(contentId).append(File.separatorChar).append(target);
                if (MGFileManager.exists(builder.toString())) {
                    return true;
                }
                return false;
            }

            @Override
            public void startDownload(String target) {
                // Order of decisions: no download manager or no item means nothing happens. A
                // look-inside read of an item without attribute 24 is fetched over HTTP by
                // getContentsByHttpGet. When offline the container is told DISCONNECT. Otherwise
                // a download is requested. Containers of any other type get a refresh message.
                if (downloadManager == null) {
                    return;
                }
                if (contentsItem == null) {
                    Log.e("PUBLIS",
                            "ReaderActivity:NotifyDownloadTargetInterface$startDownload() item is null");
                    return;
                }
                if (container != null
                        && container instanceof FileSystemContainerUtils.PublisFileSystemContainerInterface) {
                    FileSystemContainerUtils.PublisFileSystemContainerInterface containerInterface = (FileSystemContainerUtils.PublisFileSystemContainerInterface) container;
                    if (isLookInside && contentsItem != null
                            && !contentsItem.hasFlag(24)) {
                        ReaderActivity.getContentsByHttpGet(ReaderActivity.this, target);
                        return;
                    }
                    if (networkConnection.isOffline()) {
                        containerInterface.handleDownloadNotify(FileSystemContainerUtils.DownloadNotifyType.DISCONNECT, target);
                        return;
                    }
                    // When the download manager refuses the request, message 14 is posted, which
                    // deletes this content's downloaded files later on the main thread. The
                    // container is told FAIL_CHANGE_REQUEST right away, before that deletion runs.
                    String contentId = ReaderActivity.this.getContentId();
                    if (!downloadManager.requestDownload(contentId, target)) {
                        ObserverNotificationInfo.DownloadingInfo info = new ObserverNotificationInfo.DownloadingInfo();
                        info.contentId = contentId;
                        ReaderActivity.this.postDownloadingMessage(14, info);
                        containerInterface.handleDownloadNotify(FileSystemContainerUtils.DownloadNotifyType.FAIL_CHANGE_REQUEST, target);
                    }
                    return;
                }
                sendRefreshMessage();
            }
        };
        uiHandler = new Handler();
        contentView = null;
        imageViewCache = new HashMap<>();
        // The activity counts as in the background until executeResumeProcess first runs. So a
        // closeViewer call during onCreate broadcasts but does not finish the activity.
        isInBackground = true;
        extendUriAction = null;
        loadingPending = true;
        adItems = new HashMap<>();
        currentAdKey = null;
        // One client shared by every advertisement web view and by the PPV advertisement dialog.
        webViewClient = new ReaderWebViewClient(this);
        firstPageAdShown = false;
        isStreaming = false;
        isLookInside = false;
        isEndFunctionReady = true;
        preferenceManager = null;
        endFunction = null;
        enquete = null;
        endReached = false;
        readFinished = false;
        prepareFinishedListener = null;
        // Handles full-screen video requested by the book content. The video frame is placed over
        // the reader inside overlayLayout and removed again when it is hidden.
        customViewListener = new CustomViewListener() {
            public AlertDialog errorDialog = null;

            @Override
            public void onHideCustomView() {
                // Nothing to hide when no custom view is shown. Otherwise the view leaves
                // overlayLayout, the page view is told through the saved callback, and both fields
                // are cleared so a later video can be shown.
                if (customView == null) {
                    return;
                }
                RelativeLayout layout = overlayLayout;
                if (layout != null) {
                    layout.removeView(customView);
                }
                customViewCallback.onCustomViewHidden();
                customView = null;
                customViewCallback = null;
            }

            @Override
            public void onShowCustomView(@NonNull View view, @NonNull CustomViewHiddenCallback callback) {
                // Offline requests are refused at once. Any error dialog still up is closed, a new
                // one with code L09 is shown, and the callback is invoked right away so the
                // request is ended rather than left open.
                if (MGConnectionManager.isOffline()) {
                    AlertDialog dialog = errorDialog;
                    if (dialog != null && dialog.isShowing()) {
                        errorDialog.dismiss();
                    }
                    errorDialog = MGDialogManager.showMessageDialogWithCancel(context,
                            MGDialogManager.formatMessageWithCode(ReaderActivity.this.getString(com.talbeza.android.sh_onepiece.R.string.contents_downloading_error),
                            "L09"),
                            ReaderActivity.this.getString(com.talbeza.android.sh_onepiece.R.string.reader_ok),
                            true, null);
                    callback.onCustomViewHidden();
                    return;
                }
                // Only one custom view is allowed at a time; a second request is refused through
                // its callback in the same way.
                if (customView != null) {
                    callback.onCustomViewHidden();
                    return;
                }
                // The view must be a FrameLayout whose focused child is a VideoView, otherwise the
                // casts throw. -1 is MATCH_PARENT, so both fill the overlay, and gravity 17 is
                // Gravity.CENTER, which centers the video inside the frame.
                FrameLayout layout = (FrameLayout) view;
                layout.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
                layout.setForegroundGravity(16);
                VideoView focusedChild = (VideoView) layout.getFocusedChild();
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
                params.gravity = 17;
                focusedChild.setLayoutParams(params);
                customView = layout;
                customView.setClickable(true);
                customViewCallback = callback;
                RelativeLayout overlayLayout = ReaderActivity.this.overlayLayout;
                if (overlayLayout != null) {
                    RelativeLayout.LayoutParams baseParams = new RelativeLayout.LayoutParams(-1, -1);
                    overlayLayout.addView(customView, baseParams);
                }
            }
        };
        menuGenerator = null;
        // Registered by updatePageViewSettings for comic or FILEMODE_EPUB_EACH_ENC EPUB content
        // and removed in onPause. Any notice that is not a network notice is ignored, and only a
        // connected notice triggers the replay.
        networkObserver = new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                ObserverNotificationInfo info = (ObserverNotificationInfo) data;
                if (info.type != ObserverNotificationInfo.ObserverType.NETWORK_CONNECTION_OBSERVER) {
                    return;
                }
                // Retry the download targets that were held back while offline.
                if (info.networkConnectionInfo.notifyType == ObserverNotificationInfo.NetworkConnectionInfo.NotifyType.NETWORK_CONNECTED) {
                    // The list lock is held while each target is handed to getContentsByHttpGet,
                    // which only queues work on the executor or logs. The list is emptied before
                    // the lock is released, so a target is never replayed twice.
                    synchronized (historyList) {
                        for (String target : (ArrayList<String>) historyList) {
                            ReaderActivity.getContentsByHttpGet(ReaderActivity.this, target);
                        }
                        historyList.clear();
                    }
                }
            }
        };
        currentKey = null;
        historyList = new ArrayList<>();
        downloadErrDialogUtils = new DownloadErrDialogUtils();
        executor = null;
        reloadBalloonShown = false;
        hideLoadingRunnable = new Runnable() {
            @Override
            public void run() {
                // The reload balloon fades over 500 ms and is then set to GONE (8).
                AnimationUtils.fadeOut(menuLayout, 500, null);
                menuLayout.setVisibility(8);
            }
        };
        // The loading timeout: posted 5000 ms after the seek bar is let go.
        pendingRunnable = new Runnable() {
            @Override
            public void run() {
                ReaderActivity.onHandleLoadingTimeout(ReaderActivity.this);
            }
        };
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Simulates a press of the menu key.
                if (dialogManager == null && customView == null) {
                    // Acts only when no loading dialog manager is held and no video is shown. 82
                    // is KeyEvent.KEYCODE_MENU, and 0 and 1 are ACTION_DOWN and ACTION_UP. Both
                    // events are dispatched through the window's decor view, so an unconsumed key
                    // up can reach onKeyUp's menu-key branch.
                    View decorView = ReaderActivity.this.getWindow().getDecorView();
                    decorView.dispatchKeyEvent(new KeyEvent(0, 82));
                    decorView.dispatchKeyEvent(new KeyEvent(1, 82));
                }
            }
        };
        // Callbacks from the purchase dialogs built in showContentBuyDialog. The position is saved
        // before a purchase starts. A successful purchase opens the bought content and finishes
        // this viewer. A price change rebuilds the price button and drops both dialogs through
        // updateBuyState.
        buyRequestInterface = new ContentBuyDlg.RequestInterface() {
            @Override
            public void onPurchaseStart(String contentsID) {
                ReaderActivity.this.saveCurrentPosition();
            }

            @Override
            public void onFinished() {
                ReaderActivity.this.finish();
            }

            @Override
            public void onSuccess(String contentsID, Bundle bundle) {
                openContentAndFinish(contentsID, bundle);
            }

            @Override
            public void onPriceChanged() {
                ReaderActivity.updateBuyState(ReaderActivity.this);
            }

            @Override
            public void onFailed() {}
        };
        // Callbacks from the end-of-book function built in prepareEndFunction. Opening content or
        // finishing first dismisses its dialogs and clears endFunction. Close analytics are sent
        // only when the close button caused the finish.
        endFunctionRequest = new EndFunction.RequestInterface() {
            @Override
            public void notifyContentSelected(String contentId) {
                ReaderActivity.this.saveCurrentPosition();
            }

            @Override
            public void openContent(String newContentId, Bundle parameter) {
                endFunction.dismissDialogs();
                endFunction = null;
                openContentAndFinish(newContentId, parameter);
            }

            @Override
            public void finishViewer(EndFunction.RequestInterface.FinishViewerFromType type) {
                endFunction.dismissDialogs();
                endFunction = null;
                if (type == EndFunction.RequestInterface.FinishViewerFromType.FROM_CLOSE_BUTTON) {
                    sendCloseAnalytics();
                }
                ReaderActivity.this.finish();
            }

            @Override
            public void onCoinPriceChanged() {
                ReaderActivity.updateBuyState(ReaderActivity.this);
            }

            @Override
            public void onPurchaseAborted() {}

            @Override
            public boolean isNovel(String contentId) {
                return false;
            }

            @Override
            public boolean isVerticalScrollable(String contentId) {
                return false;
            }
        };
        // Handed to EpubBookMarkDialog.initializeEpub in initReader. Readiness here only means the
        // page view exists. Bookmark uris come asynchronously from the page view, and no current
        // bookmark is ever offered.
        bookMarkDialogInterface = new EpubBookMarkDialog.EpubBookMarkDialogInterface() {
            @Override
            public boolean isBookReady() {
                return ReaderActivity.this.isBookPageViewReady();
            }

            @Override
            public BookMarkListItem createBookMark(String key) {
                return ReaderActivity.this.createBookMark(key);
            }

            @Override
            public void requestUri(ResultCallback<Uri> callback) {
                bookPageView.requestAcsBookmark(callback);
            }

            @Override
            public BookMarkListItem getCurrentBookMark() {
                return null;
            }
        };
        // Each branch returns the view prepared for one deployment id that initReader added. The
        // content_koukoku_ lookup relies on adItems holding every such id in the deployment list,
        // since the same loop fills both. An unknown id yields null.
        adViewProvider = new AdvertisementViewProvider() {
            @Override
            public View getAdvertisementView(AdvertisementDeployment deployment, int width, int height) {
                String id = deployment.id;
                // The FAN top view is used only when a FAN ad id is set; it falls back to the DFP
                // view itself. Without a FAN id the DFP view is returned.
                if (id.equals("startpage_gdfp_ad")) {
                    if (!TextUtils.isEmpty(currentAdKey)) {
                        return fanAdsTopView;
                    }
                    return dfpAdsView;
                }
                if (id.equals("startpage_ad")) {
                    return primaryAdItem.getView();
                }
                if (id.equals("endpage_ad")) {
                    return bottomAdItem.getView();
                }
                if (id.startsWith("content_koukoku_")) {
                    return ((AdvertisementItem) adItems.get(id)).getView();
                }
                if (id.equals("endpage_five_ad")) {
                    return fiveAdView;
                }
                return null;
            }
        };
    }

	/**
	 * Request code 1 is the series screen opened from the all_tale menu item. Result 4 with a
	 * selected_content_id different from the current one asks the end function to open that
	 * content. Request code 0 is the bookmark screen, and a null result from it is ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			if (resultCode == 4) {
				if (data != null) {
					String contentId = getContentId();
					// The end function is not run when the selected content is the current one.
					String checkTag = data.getStringExtra("selected_content_id");
					if (checkTag != null && !checkTag.equals(contentId)) {
						prepareEndFunction(contentId);
						if (null == endFunction) {
							Log.e("PUBLIS", "ReaderActivity:requestSelectedContents" + " fail to create EndFunctionDialog");
							return;
						}
						endFunction.requestContent(checkTag);
					}
				}
				return;
			}
			return;
		}

		if (requestCode == 0 && data == null) {
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				Intent collectIntent = data;
				final String pageReference = collectIntent.getStringExtra("PageReference");
				// Missing extras read as -2. The work is posted to mainHandler, so it runs after
				// this callback returns and after any work already queued there.
				final int startWord = collectIntent.getIntExtra("StartWord", -2);
				final int startLine = collectIntent.getIntExtra("StartLine", -2);
				final int nextImagePageCount = collectIntent.getIntExtra("NextImagePageCount", -2);
				// For content addressed by page references, a missing reference ends the work
				// here, and a present one moves the page view to it. Other content is not moved
				// here, but its position is still stored below.
				if (BookInfoUtils.usesPageReference(contentsItem)) {
					if (pageReference == null) {
						return;
					} else {
						bookPageView.goPageAtReference(Uri.parse(pageReference), null);
					}
				}
				// Page number -1 is stored, so this resume data identifies the position only
				// through the line, word, image-count and page-reference values.
				final MGDatabaseManager.ResumePageData resumePageData = new MGDatabaseManager.ResumePageData(-1, startLine, startWord, nextImagePageCount, pageReference);
				// Once the viewer is ready, the position goes straight to the database. Before that
				// it is kept as the resume data on the activity.
				if (isViewerReady) {
					ViewerUtil.saveResumePageData(databaseManager, isLookInside, ReaderActivity.this.getContentId(), resumePageData);
				} else {
					ReaderActivity.this.resumePageData = resumePageData;
				}
				// Message 4 refreshes the seek bar and the index selection for the page now shown.
				ReaderActivity.this.mainHandler.sendEmptyMessage(4);
			}
		});
	}


	/**
	 * Back is handled in this order. A quick-start wait ends with a plain back, and an open drawer
	 * is closed. Before contentsItem is known, back does nothing. PPV content with
	 * allowNativeScheme false, an order code and no purchase availability asks before closing.
	 * During a contents-list sync, back does nothing. Otherwise close analytics are sent and the
	 * activity goes back.
	 */
	@Override
	public void onBackPressed() {
		if (finishedFlag) {
			ViewerStarter.isLaunching = false;
			super.onBackPressed();
			return;
		}

		if (isDrawerOpen()) {
			closeDrawerIfOpen();
			return;
		}

		if (contentsItem == null) {
			return;
		}

		getContentId();

		if (isPpvContent && !allowNativeScheme
				&& contentsItem.getOrderCode() != null
				&& !contentsItem.isAvailableForPurchase()) {
			showFinishWarningDialog(new MGDialogManager.TwinBtnAlertDlgListener() {
				@Override
				public void onResult(boolean isPositive) {
					if (!isPositive) {
						return;
					}
					sendCloseAnalytics();
					ReaderActivity.this.finish();
				}
			});
			return;
		}
		if (purchaseContentsManager.isSyncing()) {
			return;
		}
		sendCloseAnalytics();
		super.onBackPressed();
	}


	/**
	 * The index fragment is dropped so showSlideMenu rebuilds it for the new size, the tap
	 * indicator and the top ad refresh, and the page-switch dialog closes. On landscape or
	 * portrait the menu is hidden unless the drawer is open. 120 ms later prepareMainMenu runs if
	 * the menu is still shown, which is the case when the open drawer kept it up.
	 */
	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		indexFragment = null;
		if (tapAreaIndicator != null) {
			tapAreaIndicator.refresh(context);
		}
		if (pageSwitcherDialog != null) {
			pageSwitcherDialog.dismiss();
			pageSwitcherDialog = null;
		}
		if (fanAdsTopView != null) {
			fanAdsTopView.refreshAds();
		}
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE || config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (!isDrawerOpen()) {
				hideMainMenu();
			}
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (isMainMenuShown()) {
						prepareMainMenu();
					}
				}
			}, 120L);
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		String contentId = intent.getStringExtra("CONTENT_ID");

		// A recreated activity writes the extras saved by onSaveInstanceState back into its
		// current intent before super.onCreate, so every later getIntent read sees them. Missing
		// positions restore as -1 and the page reference as an empty string.
		if (savedInstanceState != null && savedInstanceState.getBoolean("NEED_OVERRIDE_INTENT")) {
			Intent newIntent = getIntent();
			newIntent.putExtra("CONTENT_ID", savedInstanceState.getString("CONTENT_ID"));
			newIntent.putExtra("CONTENT_TITLE", savedInstanceState.getString("CONTENT_TITLE"));
			newIntent.putExtra("isLookInside", savedInstanceState.getBoolean("isLookInside"));
			newIntent.putExtra("IS_PPV_CONTENT", savedInstanceState.getBoolean("IS_PPV_CONTENT"));
			newIntent.putExtra("IS_PPV_RENTAL_CONTENT", savedInstanceState.getBoolean("IS_PPV_RENTAL_CONTENT"));
			newIntent.putExtra("IsStreaming", savedInstanceState.getBoolean("IsStreaming"));
			newIntent.putExtra("START_INDEX", savedInstanceState.getString("START_INDEX"));
			newIntent.putExtra("START_POS", savedInstanceState.getInt("START_POS"));
			newIntent.putExtra("CONTENT_KOUKOKU", savedInstanceState.getString("CONTENT_KOUKOKU"));
			newIntent.putExtra("GOOGLE_DFP_PREROLL_ID", savedInstanceState.getString("GOOGLE_DFP_PREROLL_ID"));
			setIntent(newIntent);
			intent = getIntent();
			finishedFlag = false;
			int pageNo = savedInstanceState.getInt("PageNo", -1);
			int startLine = savedInstanceState.getInt("StartLine", -1);
			int startWord = savedInstanceState.getInt("StartWord", -1);
			int nextImagePageCount = savedInstanceState.getInt("NextImagePageCount", -1);
			String pageReference = savedInstanceState.getString("PageReference", "");
			resumePageData = new MGDatabaseManager.ResumePageData(pageNo, startLine, startWord, nextImagePageCount, pageReference);
		} else {
			MGContentsManager.setCurrentContentId(contentId);
			ViewerStarter.isLaunching = false;
			finishedFlag = false;
		}
		super.onCreate(savedInstanceState);

		// The id checked here is the one read from the intent before any restore. Without it the
		// activity finishes before any manager or view is set up.
		if (contentId == null) {
			Log.e("PUBLIS", "ReaderActivity:onCreate cid is null");
			finish();
			return;
		}
		isLookInside = intent.getBooleanExtra("isLookInside", false);
		isPpvContent = intent.getBooleanExtra("IS_PPV_CONTENT", false);

		// Stored in Config so getContentId can still answer while contentsItem is null.
		Config.getInstance().put("CurrentContentId", (Object) contentId);

		context = this;
		application = (PBApplication) getApplication();

		databaseManager = application.getDatabaseManager();
		purchaseContentsManager = application.getPurchaseContentsManager();
		fileManager = application.getFileManager();
		accountManager = application.getAccountManager();
		contentsManager = application.getContentsManager();
		downloadServiceManager = application.getDownloadServiceManager();
		downloadManager = application.getDownloadManager();
		preferenceManager = PublisPreferenceManager.getInstance();
		networkConnection = application.getNetworkConnection();
		ppvManager = application.getPpvManager();
		syncManager = application.getSyncManager();
		coinManager = application.getCoinManager();
		// The current and old device ids become publisherId and bookId, which are passed to the
		// containers and to EndFunctionUtils in initReader.
		publisherId = application.getCurrentDeviceId();
		bookId = application.getOldDeviceId();

		ActivitySettingUtils.applySettings(this);
		orientationController = new ActivityOrientationController(this);

		// registerContentsListItem registers this extended uri action with UriAction, and onStop
		// removes it again.
		this.extendUriAction = new ExtendUriAction(this);
		extendUriAction.setManagers(this.purchaseContentsManager, this.databaseManager, this.downloadManager, this.downloadServiceManager, this.fileManager, this.accountManager, syncManager, coinManager);
		extendUriAction.setExtendActionInterface(new ImplExtendActionInterfaceForActivity(this, purchaseContentsManager, coinManager));

		setContentView(R.layout.reader_activity);

		overlayLayout = (RelativeLayout) findViewById(R.id.main_layout);
		overlayLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
		overlayView = findViewById(R.id.reader_tap_area);
		topAnimator = (ViewAnimator) findViewById(R.id.reader_top_animator);
		bottomAnimator = (ViewAnimator) findViewById(R.id.reader_bottom_animator);
		adFlipper = (ViewAnimator) findViewById(R.id.popup_option_menu_animator);
		menuLayout = (LinearLayout) findViewById(R.id.reload_balloon);
		nextButton = (ImageButton) findViewById(R.id.next_button);
		// The neighbour buttons start out invisible; setupPurchaseButtons attaches their click
		// listeners.
		nextButton.setVisibility(View.INVISIBLE);
		backButton = (ImageButton) findViewById(R.id.before_button);
		backButton.setVisibility(View.INVISIBLE);
		beforeNextAnimator = (ViewAnimator) findViewById(R.id.reader_before_next_animator);
		actionButton = (Button) findViewById(R.id.reader_btn_back_page_history);
		bookPageView = (BookPageView) findViewById(R.id.reader_area);
		progressBar = (ProgressBar) findViewById(R.id.reader_progress_bar);
		progressBarLayout = (CustomProgressBarLayout) findViewById(R.id.reader_prepare_progress);
		pageNumberText = (TextView) findViewById(R.id.reader_title);
		pageSeekBar = (SeekBar) findViewById(R.id.reader_seekbar);
		seekProgressBar = (ProgressBar) findViewById(R.id.reader_seek_progress);
		priceButton = (Button) findViewById(R.id.reader_price);
		adFrame = (FrameLayout) findViewById(R.id.option_menu_button);
		readerFrame = (FrameLayout) findViewById(R.id.end_page_amoad);
		drawerButton = (Button) findViewById(R.id.button_slide_menu);
		drawerLayout = (CustomDrawerLayout) findViewById(R.id.drawer_layout_menu);

		if (finishedFlag) {
			return;
		}

		// openItem holds off on initReader until any running contents-list sync has finished.
		openItem(contentId, intent);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// The generator is built once, on the first call, from the values contentsItem,
		// isLookInside and isPpvContent hold at that moment. onPrepareOptionsMenu uses the same
		// instance.
		if (menuGenerator == null) {
			menuGenerator = new ReaderMenuGenerator(this, contentsItem, isLookInside, isPpvContent);
		}
		return menuGenerator.createOptionsMenu(menu);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		if (bookPageView != null) {
			bookPageView.destroy();
		}
		// Config is emptied here, so values such as CurrentContentId do not carry over to the next
		// viewer.
		Config.getInstance().clear();
		// Unless another content is being opened, the bookmark dialog's shared state is reset to
		// nulls.
		if (!bookmarkDialogShown) {
			EpubBookMarkDialog.initializeEpub(null, null, null, null, null, null, null, null);
		}

		// The download, bookmark, contents-list, PPV, coin and purchase-cancel observers and the
		// content sync observer are all detached. The broadcast receiver is unregistered only if
		// initReader got far enough to register it.
		downloadServiceManager.deleteObserver(downloadObserver);
		purchaseContentsManager.deleteObserver(bookmarkObserver);
		purchaseContentsManager.deleteObserver(contentsListObserver);
		purchaseContentsManager.deleteObserver(ppvObserver);
		purchaseContentsManager.deleteObserver(coinObserver);
		purchaseContentsManager.deleteObserver(purchaseCancelObserver);
		syncManager.removeSyncObserver(syncObserver, SyncConfig.SyncType.CONTENT);
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
		}
		lastPageIndex = -1;
		// Removing flipRunnable keeps a queued menu flip from touching views after the activity is
		// destroyed.
		uiHandler.removeCallbacks(flipRunnable);
		ShareUtils.sharedReadPending = false;
	}


	/**
	 * Back while the option popup is showing, outside look-inside, closes the popup and the main
	 * menu. Otherwise back closes a playing custom video. In both cases the key is consumed, and
	 * super.onKeyDown is not called for it.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// デバイスのバックボタンが押された場合
			if (!isLookInside && isOptionMenuShown()) {
				showNextSwipePage();
				hideMainMenu();
				consumed = true;
			} else if (customView != null) {
				customViewListener.onHideCustomView();
				consumed = true;
			}
			break;
		default:
			break;
		}
		if (!consumed) {
			consumed = super.onKeyDown(keyCode, event);
		}

		return consumed;
	}


	/**
	 * In look-inside mode the menu key does nothing here. Otherwise, with the option popup
	 * showing, the popup closes and the main menu toggles; without it, toggleOverlay steps the
	 * overlay animators. The key still reaches super.onKeyUp, because consumed stays false.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean consumed = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			if (!isLookInside) {
				if (isOptionMenuShown()) {
					showNextSwipePage();
					toggleMainMenu();
				} else {
					toggleOverlay();
				}
			}
			break;
		default:
			break;
		}
		if (!consumed) {
			consumed = super.onKeyUp(keyCode, event);
		}

		return consumed;
	}


	/**
	 * Only a quick start (finishedFlag set) uses the new intent. The content id is read before
	 * setIntent, so it comes from contentsItem, Config or the old intent. The runnable re-posts
	 * itself every 350 ms until the item is ready for streaming, then adopts the intent and opens
	 * the item. A finishing activity stops the polling.
	 */
	@Override
	public void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);

		if (!finishedFlag) {
			Log.w("PUBLIS", "ReaderActivity:onNewIntent() not use start viewer quicly");
			return;
		}

		final String contentId = getContentId();

		// Retry until the viewer start has completed
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (ReaderActivity.this.isFinishing()) {
					Log.e("PUBLIS", "ReaderActivity:onNewIntent() activity is finishing");
					return;
				}

				boolean isStartViewComp = downloadManager.isStreamingReady(MGContentsManager.getOnlineContentsItem(contentId));
				if (isStartViewComp) {
					ReaderActivity.this.setIntent(intent);
					openItem(contentId, intent);
				} else {
					ReaderActivity.this.mainHandler.postDelayed(this, 350L);
				}
			}
		});
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item_) {
        // Every item first closes the option popup, the main menu and the drawer. The method
        // returns false in all cases.
        showNextSwipePage();
        hideMainMenu();
        closeDrawerIfOpen();
        switch (item_.getItemId()) {
            case R.id.reader_reload:
                // Reload is refused with a toast while offline and skipped while this content is
                // already downloading. Otherwise the seek bar is disabled with a spinner, and
                // isReloading stays true until the observer below restores the controls.
                if (MGConnectionManager.isOffline()) {
                    Toast toast = Toast.makeText(context,
                            getString(R.string.connect_error_msg), Toast.LENGTH_SHORT);
                    toast.show();
                    break;
                }
                if (downloadServiceManager.isDownloading(contentsItem.contentsId)) {
                    break;
                }
                progressBarLayout.show();
                seekProgressBar.setVisibility(View.VISIBLE);
                pageSeekBar.setMax(0);
                pageSeekBar.setEnabled(false);
                reinflateMenuView();
                isReloading = true;
                // Stored in downloadObserver so onDestroy can detach it. Notices that are not
                // download notices, or that are for other contents, are ignored. The notice type
                // is read by its ordinal.
                downloadServiceManager.addObserver(downloadObserver = new Observer() {
                    @Override
                    public void update(Observable observable, Object data) {
                        ObserverNotificationInfo info = (ObserverNotificationInfo) data;
                        if (info.type != ObserverNotificationInfo.ObserverType.DOWNLOADING_OBSERVER) {
                            return;
                        }
                        ObserverNotificationInfo.DownloadingInfo downloadingInfo = info.downloadingInfo;
                        ObserverNotificationInfo.DownloadingInfo.NotifyType notifyType = downloadingInfo.notifyType;
                        if (!downloadingInfo.contentId.equals(
                                contentsItem.contentsId)) {
                            return;
                        }
                        // 通知種別は列挙の並び順で判定する
                        switch (notifyType.ordinal()) {
                            case 0:
                                ReaderActivity.this.postDownloadingMessage(7, info.downloadingInfo);
                                break;
                            case 1:
                                // The seek bar, menu and progress layout are restored only through
                                // mainHandler. The postDownloadingMessage call that follows is not
                                // wrapped this way.
                                ReaderActivity.this.mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Example with 10 pages and page 3 shown: the maximum is
                                        // 9, and the progress is 7 right-to-left or 2
                                        // left-to-right. This is the same mapping updateSeekBar
                                        // uses.
                                        int currentPage = getCurrentPageNumber();
                                        int totalPageCount = bookPageView
                                                .getTotalPageCount();
                                        seekProgressBar.setVisibility(View.GONE);
                                        pageSeekBar.setEnabled(true);
                                        pageSeekBar
                                                .setMax(Math.max(0, totalPageCount - 1));
                                        if (ReaderActivity.this.isRightToLeft()) {
                                            pageSeekBar
                                                    .setProgress(totalPageCount - currentPage);
                                        } else {
                                            pageSeekBar.setProgress(currentPage - 1);
                                        }
                                        updatePageIndicator(currentPage);
                                        progressBarLayout.hide();
                                        isReloading = false;
                                    }
                                });
                                ReaderActivity.this.postDownloadingMessage(7, info.downloadingInfo);
                                // The observer removes itself once a downloaded notice reports no
                                // remaining files.
                                if (info.downloadingInfo.remainingCount == 0) {
                                    downloadServiceManager.deleteObserver(this);
                                }
                                break;
                            case 2:
                                ReaderActivity.this.postDownloadingMessage(12, info.downloadingInfo);
                                break;
                            case 3:
                                ReaderActivity.this.postDownloadingMessage(11, info.downloadingInfo);
                                break;
                            default:
                                DebugLogger.logValue("ReaderActivity:error unknown notifyType", notifyType, "PUBLIS");
                                break;
                        }
                    }
                });
                downloadManager.startDownload(contentsItem.contentsId, isLookInside, null, new DownloadPlan(false, false, false, true), false);
                break;
            // Index, bookmark and settings are each refused with a toast while the page view is
            // still analyzing the book.
            case R.id.reader_index:
            case R.id.reader_contents:
                // 目次を開く
                if (bookPageView.isAnalyzing()) {
                    Toast toast = Toast.makeText(context,
                            getString(R.string.bookmark_cannot_save), Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    // The list comes from the first navigation list of the EPUB; a chosen entry
                    // opens like a bookmark.
                    IndexDialog dialog = new IndexDialog(context, contentsItem, new ReaderActivity$EpubIndexListCreator(this), syncManager);
                    dialog.setListener(new ReaderActivity$IndexDialogAdoptionListener(this));
                    // Any of the four listed failures while showing the index closes the viewer.
                    try {
                        dialog.show();
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        closeViewer();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        closeViewer();
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                        closeViewer();
                    } catch (InflateException e) {
                        e.printStackTrace();
                        closeViewer();
                    }
                }
                break;
            case R.id.reader_rot_ctrl:
                // Screen Rotation
                orientationController.toggleRotationLock();
                break;

            case R.id.reader_bookmark:
                // Bookmark
                if (bookPageView.isAnalyzing()) {
                    Toast toast = Toast.makeText(context,
                            getString(R.string.bookmark_cannot_save), Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    // The bookmark screen runs as its own activity under request code 0, and a
                    // chosen position comes back through onActivityResult.
                    Intent intent = new Intent();
                    intent.setPackage(getPackageName());
                    intent.setClass(this, EpubBookMarkDialog.class);
                    try {
                        startActivityForResult(intent, 0);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        closeViewer();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        closeViewer();
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                        closeViewer();
                    } catch (InflateException e) {
                        e.printStackTrace();
                        closeViewer();
                    }
                }
                break;

            case R.id.reader_setting:
                // 設定
                if (bookPageView.isAnalyzing()) {
                    Toast toast = Toast.makeText(context,
                            getString(R.string.bookmark_cannot_save), Toast.LENGTH_SHORT);
                    toast.show();
                    // Unlike the other items, this returns at once, so the main menu is not hidden
                    // a second time below.
                    return false;
                }

                Intent settingIntent = new Intent();

                settingIntent.setClass(this, SettingViewerActivity.class);

                // The settings layout follows the file mode. Plain and each-encrypted EPUB use the
                // novel layout, the fixed-layout and OMF modes use the fixed-layout one, EPUB3
                // chooses by category, and any other mode uses the general viewer layout. For
                // example, FILEMODE_EPUB3 with category NOVEL gets the novel layout.
                EnumSet<BookInfoUtils.FileMode> keyFileModes = EnumSet.of(
                        BookInfoUtils.FileMode.FILEMODE_EPUB,
                        BookInfoUtils.FileMode.FILEMODE_EPUB_EACH_ENC
                );

                BookInfoUtils.FileMode fileMode = BookInfoUtils.getFileMode(contentsItem, contentsItem.readPages);
                if (keyFileModes.contains(fileMode)) {
                    settingIntent.putExtra("data", R.xml.setting_viewer_epub_novel_top);
                } else if (fileMode == BookInfoUtils.FileMode.FILEMODE_EPUB_FIXEDLAYOUT
                        || fileMode == BookInfoUtils.FileMode.FILEMODE_EPUB_OMF
                        || fileMode == BookInfoUtils.FileMode.FILEMODE_EPUB_TEXT_FIXEDLAYOUT
                        || fileMode == BookInfoUtils.FileMode.FILEMODE_EPUB_JPEG_OMF
                        || fileMode == BookInfoUtils.FileMode.FILEMODE_EPUB_JPEG_FIXEDLAYOUT
                        ) {
                    settingIntent.putExtra("data", R.xml.setting_viewer_epub_fixedlayout_top);
                } else if (fileMode == BookInfoUtils.FileMode.FILEMODE_EPUB3) {
                    if (BookInfoUtils.getCategory(contentsItem) == BookInfoUtils.Category.NOVEL) {
                        settingIntent.putExtra("data", R.xml.setting_viewer_epub_novel_top);
                    } else {
                        settingIntent.putExtra("data", R.xml.setting_viewer_epub_fixedlayout_top);
                    }
                } else {
                    settingIntent.putExtra("data", R.xml.setting_viewer_top);
                }

                // The settings screen opens as a dialog with no transition animation. The four
                // listed failures close the viewer; on success the main menu is hidden again.
                settingIntent.putExtra("asDialog", true);
                settingIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                try {
                    startActivity(settingIntent);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    closeViewer();
                    break;
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    closeViewer();
                    break;
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                    closeViewer();
                    break;
                } catch (InflateException e) {
                    e.printStackTrace();
                    closeViewer();
                    break;
                }

                hideMainMenu();
                break;

            case R.id.share:
                // The share text is the start phrase, the title and the end phrase joined, then a
                // newline and the store url that ends with the content id.
                String content_name = this.contentsItem.getTitleFallback();
                Bitmap thumbnail = this.contentsItem.getCoverBitmapNoFallback();
                String url = getString(R.string.share_app_store_url_for_viewer)
                        + contentsItem.contentsId;
                // 文言は固定のものと動的に入れ替わるものとがあるため以下の様に生成する
                String dynamicWord = DebugLogger.join(getString(R.string.share_msg_start),
                        content_name, getString(R.string.share_msg_end));
                String dynamicMsg = DebugLogger.join(dynamicWord, "\n", url);
                final String msgText = dynamicMsg;
                final Context ctx = this;

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // A custom title view replaces the stock title. Its padding of 24, 16, 0 and 16 is
                // scaled by the font density, so 24 becomes 48 pixels at a scaled density of 2.
                TextView shareTitle = new TextView(ctx);

                shareTitle.setText(getString(R.string.series_share_dialog_title_text));
                shareTitle.setTextColor(ContextCompat.getColor(ctx, R.color.dark_text_color_primary));
                shareTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                shareTitle.setPadding((int) (24 * getResources().getDisplayMetrics().scaledDensity)
                        , (int) (16 * getResources().getDisplayMetrics().scaledDensity)
                        , 0
                        , (int) (16 * getResources().getDisplayMetrics().scaledDensity));

                builder.setCustomTitle(shareTitle);

                // The list closes itself after a choice; ReaderActivity$ShareItemClickListener
                // shares in the chosen form.
                builder.setItems(R.array.default_share_sns, new ReaderActivity$ShareItemClickListener(this, ctx, msgText, thumbnail, url));
                AlertDialog alertDialog = builder.show();
                // The platform title divider is looked up by name and tinted only when the dialog
                // theme has one.
                View dividerView = alertDialog.findViewById(alertDialog.getContext().getResources()
                        .getIdentifier("android:id/titleDivider", null, null));
                if (dividerView != null) {
                    dividerView.setBackgroundColor(ContextCompat.getColor(
                            this, R.color.dividers));
                }
                MGDialogManager.setBackKeyHandler(alertDialog);
                MGDialogManager.fitWindow(this, alertDialog.getWindow());

                break;
            case R.id.reader_tweet:
                ShareUtils.shareWithImage(context, "twitter", null, -1);
                hideMainMenu();
                break;
            case R.id.reader_pages:
                showPageSwitcherDialog();
                break;
            case R.id.all_tale:
                // The series screen gets the series title and the work token from the item's extra
                // texts and is told which content it was opened from. PPV content that is not
                // available for purchase is flagged. Request code 1 routes the answer to
                // onActivityResult.
                String seriesTitle = contentsItem.getExtraText1();
                String workToken = contentsItem.getExtraText4();
                Intent listIntent = new Intent();
                listIntent.setClass(this, SeriesScreenActivity.class);
                listIntent.putExtra("title", seriesTitle);
                listIntent.putExtra("KEY_WORK_ID_TOKEN", workToken);
                listIntent.putExtra("from_content_id",
                        contentsItem.contentsId);
                listIntent.putExtra("from_content_title", contentsItem.getTitleFallback());
                listIntent.putExtra("from_viewer", true);
                boolean inPPVContent = isPpvContent;
                if (inPPVContent && !contentsItem.isAvailableForPurchase()) {
                    listIntent.putExtra("viewing_ppv_content", true);
                }
                startActivityForResult(listIntent, 1);

                break;
        }
        return false;
    }


    @Override
    public void onPause() {
        super.onPause();

        // The activity is marked as in the background first, so from here on closeViewer
        // broadcasts but does not finish.
        this.isInBackground = true;

        purchaseContentsManager.onActivityPause();
        networkConnection.pauseMonitoring();
        syncManager.onActivityPause();

        // A quick start that is waiting for onNewIntent skips all the pause work below.
        if (this.finishedFlag) {
            return;
        }
        if (pageSwitcherDialog != null) {
            pageSwitcherDialog.dismiss();
            pageSwitcherDialog = null;
        }

        if (tapAreaIndicator != null) {
            tapAreaIndicator.dismiss();
            tapAreaIndicator = null;
        }

        // The end-function dialog is suspended here and resumed by executeResumeProcess.
        if (endFunction != null) {
            endFunction.suspendDialog();
        }

        // If contentsItem is not set yet, the loading dialog is dismissed on a later loop pass
        // instead. If it is still null then, nothing is done.
        if (contentsItem != null) {
            dismissLoadingDialog();
        } else {
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (contentsItem != null) {
                        dismissLoadingDialog();
                    }
                }
            });
        }

        if (!syncManager.isSyncEnabled(SyncConfig.SyncType.CONTENT)) {
            // ローカルに保存されている作品の場合，ブックマークに不正が無いか確認する。その後保存
            ArrayList<BookMarkListItem> bookmarkList = EpubBookMarkDialog.getBookMarkList();
            if (bookmarkList != null && bookmarkList.size() != 0) {
                // page_pos が -1 のものは存在してはならない
                boolean noMinusOneExist = true;
                for (BookMarkListItem item : bookmarkList) {
                    if (item.getPage() == -1) {
                        noMinusOneExist = false;  // あったらダメ
                    }
                }

                // 以下どこか一つでも不正アリ
                if (!noMinusOneExist) {
                    // Entries with page -1, such as bookmarks made while the book was still
                    // analyzing, are removed from the list in place, and the cleaned list is
                    // stored back.
                    List<BookMarkListItem> remove_list = new ArrayList<>();
                    Iterator<BookMarkListItem> iterator = bookmarkList.iterator();
                    while (iterator.hasNext()) {
                        BookMarkListItem item = iterator.next();
                        boolean evidence = (item.getPage() == -1) ? true : false;
                        if (!evidence) {
                            continue;
                        } else {
                            remove_list.add(item);
                            iterator.remove();
                        }
                    }
                    EpubBookMarkDialog.setBookMarkList(bookmarkList);
                }
            }
        }

        // The reading position is saved on every pause, not only when the activity finishes.
        saveCurrentPosition();

        // shutdownNow interrupts any running download request. Clearing the field makes later
        // getContentsByHttpGet calls only log until updatePageViewSettings creates a new executor.
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }

        synchronized (ReaderActivity.this.historyList) {
            historyList.clear();
        }

        // The network observer is removed here and only added again when updatePageViewSettings
        // runs.
        networkConnection.deleteObserver(networkObserver);

        if (customView != null) {
            customViewListener.onHideCustomView();
        }

        // In the last-read record, isInBookshelf mirrors endReached, and the next content id from
        // endFunctionUtils becomes the record's last field. Ids that start with SHSA and contain
        // PAY or FREE count as episodes; all others count as volumes.
        if (contentsItem != null) {
            boolean isInBookshelf = endReached;
            String nextTokenOfEpisodeType;
            if (endFunctionUtils != null) {
                nextTokenOfEpisodeType = endFunctionUtils.getNextContentId();
            } else {
                nextTokenOfEpisodeType = null;
            }
            final String currentToken = getContentId();

            boolean isEpisodeType = isShsaContentId(currentToken);
            int contentKind = isEpisodeType
                    ? SeriesScreenActivity
                    .ContentKind.EPISODE.getValue()
                    : SeriesScreenActivity
                    .ContentKind.VOLUME.getValue();
            seriesId = databaseManager.getPreference("APPDATA_KEY_WORK_ID_OF_VIEWING_CONTENT");
            // Without the work id of the viewed content, no last-read record is written.
            if (seriesId == null) {
                Log.e("PUBLIS", "ReaderActivity:saveLastReadContentsInfoToDB() workId is null.");
            } else {
                String loginId = nextTokenOfEpisodeType;
                // An episode with no next id falls back to the item's first file name when it has
                // one.
                if (TextUtils.isEmpty(nextTokenOfEpisodeType)
                        && isEpisodeType
                        && contentsItem.getFileNames() != null
                        && 0 < contentsItem.getFileNames().length) {
                    // 次のIDが取得できなかった場合の対応
                    loginId = contentsItem.getFileNames()[0];
                }
                if (isShsaContentId(contentsItem.contentsId)) {
                    // The mono-color flag is true when the item's work token is among
                    // SLIM_CONFIG.keywords. Its text form, "true" or "false", is written to
                    // MONO_COLOR only when it differs from the stored value, while
                    // IS_LAST_WORK_TOKEN_COLOR is written every time.
                    boolean isMonoColor =
                            SLIM_CONFIG.keywords.contains(contentsItem.getExtraText4());
                    String value = isMonoColor + "";
                    if (!value.trim().equals(databaseManager.getPreference("MONO_COLOR"))) {
                        databaseManager.putPreference("MONO_COLOR",
                                value);
                    }
                    contentsItem.getExtraCount();
                    ChapterUtils.lastReadUpdated = true;

                    databaseManager.updateAlreadyReadContents(currentToken,
                            isMonoColor,
                            contentsItem.getExtraCount());
                    databaseManager.putPreference("IS_LAST_WORK_TOKEN_COLOR", value);

                    // For episodes the record is keyed on the work token and is also kept in
                    // ChapterUtils.pendingLastReadInfo. Other content is keyed on seriesId and the
                    // item's own id.
                    ChapterUtils.pendingLastReadInfo = new LastReadContentInfo(
                            contentsItem.getExtraText4(),
                            contentKind,
                            currentToken,
                            isInBookshelf,
                            loginId);
                    databaseManager.updateLastReadContentsSafe2(
                            ChapterUtils.pendingLastReadInfo);
                } else {
                    final LastReadContentInfo lInfo = new LastReadContentInfo(
                            seriesId, contentKind, contentsItem.contentsId, isInBookshelf, loginId);

                    databaseManager.updateLastReadContentsSafe2(lInfo);
                }
            }
        }

        // Everything below runs only when the activity is really leaving, not on an ordinary
        // pause.
        if (this.isFinishing()) {
            ViewerUtil.resetHideAdvertisement(databaseManager);
            dismissLoadingDialog();

            // ダウンロードファイルの削除
            String closingContentsId = getContentId();
            // Look-inside files of items that carry flag 24 are deleted when the viewer closes.
            if (isLookInside && contentsItem != null && contentsItem.hasFlag(24)) {
                downloadManager.deleteDownloadedFiles(closingContentsId);
            }

            // PPV 終了処理
            if (isPpvContent) {
                // On PPV exit the end-function utils are unregistered. For rentals, only a
                // matching cancelled rental id is cleared. For other PPV content, a matching
                // cancelled id also clears the last viewed id and deletes the current PPV rights,
                // ignoring the response. The item status is then reset and its downloaded files
                // removed.
                purchaseContentsManager.setEndFunctionUtils((EndFunctionUtils) null);
                if (allowNativeScheme) {
                    String contentID = ViewerUtil.getCancelledRentalPpvContentId(databaseManager);
                    if (contentID != null && contentID.equals(closingContentsId)) {
                        ViewerUtil.clearCancelledRentalPpvContentId(databaseManager);
                    }
                } else {
                    String contentID = ViewerUtil.getCanceledPpvContentId(databaseManager);
                    if (contentID != null && contentID.equals(closingContentsId)) {
                        ViewerUtil.clearLastViewedContentId(databaseManager);
                        ViewerUtil.clearCanceledPpv(databaseManager);
                        PpvRights ppvRights = ppvManager.getCurrentPpvRights();
                        if (ppvRights != null) {
                            int rightsId = ppvRights.getId();
                            ppvManager.deletePpvRights(rightsId,
                                    new PpvManager.DeletePpvRightsListener() {
                                        @Override
                                        public void onDeletePpvRights(MGConnectionManager.MGResponse response) {

                                        }
                                    });
                        }
                    }
                }
                if (this.contentsItem != null) {
                    this.contentsItem.isAvailableForPurchase();
                    this.contentsItem.resetStatus();
                }
                ViewerUtil.deleteDownloadContents(purchaseContentsManager, closingContentsId);
            }

            for (ImageView iv : imageViewCache.values()) {
                AnimationUtils.resetAnimation(iv);
                ViewUtil.releaseView(iv);
            }
            imageViewCache.clear();
            // 設定画面が静的に保持している参照を解放する
            SettingViewerActivity.currentActivity = null;

            ActivitySettingUtils.releaseSettings(this);

            System.gc();

        }

        // Config is flushed on every pause.
        Config.getInstance().flush();

    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Relies on onCreateOptionsMenu having created menuGenerator first.
        return menuGenerator.prepareOptionsMenu(menu);
    }


    @Override
    public void onResume() {
        super.onResume();
        purchaseContentsManager.onActivityResume();
        networkConnection.resumeMonitoring();
        syncManager.onActivityResume();
        // executeResumeProcess clears isInBackground and resumes any purchase, end-function and
        // enquete dialogs.
        executeResumeProcess();
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {

		// Written so that onCreate can rebuild the intent. The key set matches the one onCreate
		// reads when NEED_OVERRIDE_INTENT is true.
		outState.putBoolean("NEED_OVERRIDE_INTENT",     true);
		outState.putString("CONTENT_ID",                getIntent().getStringExtra("CONTENT_ID"));
		outState.putString("CONTENT_TITLE",             getIntent().getStringExtra("CONTENT_TITLE"));
		outState.putBoolean("isLookInside",             getIntent().getBooleanExtra("isLookInside", false));
		outState.putBoolean("IS_PPV_CONTENT",           getIntent().getBooleanExtra("IS_PPV_CONTENT", false));
		outState.putBoolean("IS_PPV_RENTAL_CONTENT",    getIntent().getBooleanExtra("IS_PPV_RENTAL_CONTENT", false));
		outState.putBoolean("IsStreaming",              getIntent().getBooleanExtra("IsStreaming", false));
		outState.putString("START_INDEX",               getIntent().getStringExtra("START_INDEX"));
		outState.putInt("START_POS",                    getIntent().getIntExtra("START_POS", -1));
		outState.putString("CONTENT_KOUKOKU",           getIntent().getStringExtra("CONTENT_KOUKOKU"));
		outState.putString("GOOGLE_DFP_PREROLL_ID",     getIntent().getStringExtra("GOOGLE_DFP_PREROLL_ID"));	
		
		// 最終ページ情報を保持させる
		if(resumePageData != null) {
			// Without resume data these keys are absent, and onCreate restores -1 and an empty
			// page reference.
			outState.putInt("PageNo", resumePageData.getPageNumber());
			outState.putInt("StartLine", resumePageData.getEx1());
			outState.putInt("StartWord", resumePageData.getEx2());
			outState.putInt("NextImagePageCount", resumePageData.getEx3());
			outState.putString("PageReference", resumePageData.getPageRef());
		}
	}


	@Override
	public void onStart() {
		super.onStart();
		
		if (bookPageView != null) {
			bookPageView.onStart();
		}
		
		purchaseContentsManager.onActivityStart();
		networkConnection.startMonitoring();
        // The contents list is requested again on every start and the extend action registered
        // again, matching its removal in onStop.
        registerContentsListItem();
	}


	@Override
	public void onStop() {
		super.onStop();
		
		if (bookPageView != null) {
			bookPageView.onStop();
		}
		/** インテント転送の場合は onStop で消さない。 */
		if ( finishedFlag == true ) {
			return;
		}
		if (extendUriAction != null) {
			UriAction.extendInterfaces.remove(extendUriAction);
		}
	}


	/**
	 * 購入ボタンの表示を更新し、表示中の購入ダイアログを閉じる。
	 */
	public static void updateBuyState(ReaderActivity activity) {
		// Outside look-inside the price button is hidden. In look-inside, subscribed items show
		// the coin price text through updatePurchaseButton, and other items show the currency
		// label through updateBuyLabel. Both purchase dialogs are then dismissed if showing and
		// forgotten, so the next showContentBuyDialog builds them with current prices.
		if (activity.priceButton != null && activity.getContentId() != null) {
			if (!activity.isLookInside) {
				activity.priceButton.setVisibility(View.GONE);
			} else {
				activity.priceButton.setVisibility(View.VISIBLE);
				if (activity.contentsItem.isSubscribed()) {
					activity.updatePurchaseButton(activity.contentsItem);
				} else {
					activity.updateBuyLabel(activity.contentsItem);
				}
			}
		}
		ContentBuyDlg second = activity.bookBuyDialog;
		if (second != null && second.isDialogShowing()) {
			activity.bookBuyDialog.dismissDialog();
		}
		activity.bookBuyDialog = null;
		ContentBuyDlg first = activity.buyDialog;
		if (first != null && first.isDialogShowing()) {
			activity.buyDialog.dismissDialog();
		}
		activity.buyDialog = null;
	}


	/**
	 * ビューワを閉じたことを解析情報として送信する。
	 */
	public final void sendCloseAnalytics() {
		// Nothing is sent once bookPageView is null. Otherwise the event carries the content id,
		// the title and the smallest visible page number.
		if (bookPageView == null) {
			return;
		}
		AnalyticsConfig.action.sendEvent("viewer", "viewer_action", "close", contentsItem.getContentsId(), contentsItem.getTitle(), String.valueOf(getCurrentPageNumber()), null);
	}


    /**
     * Steps adFlipper once when its current child is the option menu area, moving it off that
     * area.
     */
    public void showNextSwipePage() {
		if (isOptionMenuShown()) {
			adFlipper.showNext();
        }
    }


	/**
	 * オーバーレイの表示更新を行う。
	 */
	public final void updateControlVisibility() {
		// Visibility changes only when it differs from the target, and the drawer button comes
		// back only for V2 color content.
		if(isMainMenuShown()) return;
		if(isLookInside) return;
		
		if(!isSeekBarTracking && !isTopViewShown && !isHeaderShown){
			if (adFrame.getVisibility() == View.GONE) {
				adFrame.setVisibility(View.VISIBLE);
			}
			if (drawerButton.getVisibility() == View.GONE) {
				if (isV2ColorContents(contentsItem)) {
					drawerButton.setVisibility(View.VISIBLE);
				}
			}
		}else{
			if (adFrame.getVisibility() == View.VISIBLE) {
				adFrame.setVisibility(View.GONE);
			}
			if (drawerButton.getVisibility() == View.VISIBLE) {
				drawerButton.setVisibility(View.GONE);
			}
		}
	}

	
	/**
	 * オーバーレイの表示切り替えを行う。
	 */
	public void toggleOverlay() {
		// When the main menu is not shown, this steps the top, bottom and optional before/next
		// animators, the same children flipRunnable steps. When it is shown, it only cancels a
		// queued flip. The popup animator is then stepped if its option area is not the current
		// child.
		if (!isMainMenuShown()) {
			updateControlVisibility();	        
		    topAnimator.showNext();
		    bottomAnimator.showNext();
		    if (hasContentList) {
		    	beforeNextAnimator.showNext();
		    }
		} else {
			uiHandler.removeCallbacks(flipRunnable);
		}
		if (!isOptionMenuShown()) {
			adFlipper.showNext();
		}
	}


    /**
     * 次巻・前巻の購入状態を確認し、購入ボタンを表示するかどうかを決定する
     */
	public void setupPurchaseButtons() {
		//確認済みの場合は処理を行わない
		if(purchaseCheckDone) {
			return;
		}
    	//情報の準備ができていない場合は何もしない
    	if(!endFunctionUtils.isPrepared()) {
    		return;
    	}
		// The neighbours are checked once the end-function data is ready. An unpurchased next or
		// previous id sets its purchase flag and enables the matching stub-menu item, and a
		// missing id hides its button. If either neighbour is already purchased, the flag is reset
		// so a later call checks again. Example: next unpurchased and no previous gives
		// showNextPurchase true, the back button hidden and the check done.
		purchaseCheckDone = true;
    	String next = endFunctionUtils.getNextContentId();
    	if (next == null) next = "";
    	if (next.equals("")) {
    		nextButton.setVisibility(View.INVISIBLE);
    	} else if (MGContentsManager.isPurchased(next)) {
    		//購入済み
    		purchaseCheckDone = false;
    	} else {
    		//未購入
    		showNextPurchase = true;
    		MGFragmentStubMenu menu = fragmentStubMenu;
    		if(menu != null) {
    			menu.setNextEnabled(showNextPurchase);
    		}
    	}
    	String[] previousIds = contentsItem.getPreviousContentIds();
    	if (previousIds.length > 0 && !previousIds[0].equals("")) {
    		if (MGContentsManager.isPurchased(previousIds[0])) {
        		//購入済み
        		purchaseCheckDone = false;
    		} else {
        		//未購入
        		showPreviousPurchase = true;
        		MGFragmentStubMenu menu = fragmentStubMenu;
        		if(menu != null) {
        			menu.setPreviousEnabled(showPreviousPurchase);
        		}
    		}
		} else {
    		backButton.setVisibility(View.INVISIBLE);
		}
    	
    	if (purchaseCheckDone) {
  			purchaseContentsManager.setEndFunctionUtils((EndFunctionUtils) null);
  		}
    	//ボタンタップ時の処理（読み方向によって次巻・前巻が入れ替わる）
        nextButton.setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		// The buttons map to next or previous content by reading direction. Right-to-left,
	    		// the next button asks for the next content and the back button asks for the
	    		// previous one; left-to-right, the two swap.
	    		if (ReaderActivity.this.isRightToLeft()) {
	    			requestNextContents(ReaderActivity.this, contentsItem.getContentsId());
	    		} else {
	    			requestPreviousContents(ReaderActivity.this, contentsItem.getContentsId());
	    		}
	    	}
	    });
        backButton.setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		if (ReaderActivity.this.isRightToLeft()) {
	    			requestPreviousContents(ReaderActivity.this,
	    			contentsItem.getContentsId());
	    		} else {
	    			requestNextContents(ReaderActivity.this,
	    					contentsItem.getContentsId());
	    		}
	    	}
	    });
	}


    /**
     * Message 13 shows the no-such-file error.
     */
    public final void sendRefreshMessage() {
    	mainHandler.sendEmptyMessage(13);
    }


	/**
	 * ページ切り替えダイアログを表示する。
	 */
	public void showPageSwitcherDialog() {
		// Each call builds and shows a new dialog. The dismiss listener, attached after show,
		// clears the field.
		pageSwitcherDialog = new EpubPageSwitcherDialog(this, bookPageView);
		pageSwitcherDialog.show();
		pageSwitcherDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				pageSwitcherDialog = null;
			}
		});
	}

	
	/**
	 * Only the first call after a loading dialog appears does the dialog work. The manager is
	 * dropped, so a later loading timeout can build a new one. The zoom returns to 1.0, and
	 * loadingPending clears when the page view exists. The dismiss broadcast goes out on every
	 * call.
	 */
	public final void dismissLoadingDialog() {
		if(dialogManager != null) {
			dialogManager.dismissProgress();
			dialogManager = null;
			//ローディング終了時に拡縮率を初期化
			if( bookPageView.getScale() != 1.0F) {
				bookPageView.setScale(1.0F);
			}
			if ( isBookPageViewReady() ) {
				loadingPending = false;
			}
		}
		Intent dismissIntent = new Intent(DISMISS_LOADING_DIALOG_ACTION);
		// 自アプリ内に限定して送信する
		dismissIntent.setPackage(getPackageName());
		sendBroadcast(dismissIntent);
	}

	
	/**
	 * 現在表示中のページ番号を取得する。
	 * 複数ページを表示している場合は若いページ番号を返す。
	 * @return ページ番号。情報が取得できない場合は 0 を返す。
	 */
	public final int getCurrentPageNumber() {
		// Example: a spread showing pages 7 and 8 returns 7, and a null array from the page view
		// returns 0.
		int currentPageNumber = 0;
		int[] currentPageNumbers = bookPageView.getCurrentPageNumbers();
		if (currentPageNumbers != null) {
			currentPageNumber = Integer.MAX_VALUE;
			for (int num : currentPageNumbers) {
				currentPageNumber = Math.min(num, currentPageNumber);
			}
		}
		return currentPageNumber;
	}


	/**
	 * コンテンツのファイルの状況から結果を返す。
	 * 空き容量不足は -1000、その他の入出力エラーは -1001。
	 */
	public final int getFileWriteStatus(String contentId) {
		// 0 means the file check ran without an exception. When the check fails, the content file
		// is deleted, and a failure without an exception turns the result into -4. For example, a
		// false result gives -4, while a NoSpaceLeftOnDeviceException gives -1000 and still
		// deletes the file.
		boolean checked = false;
		int result;
		try {
			checked = fileManager.checkContentFile(contentId);
			result = 0;
		} catch (IOException e) {
			if (e instanceof MDUtils.NoSpaceLeftOnDeviceException) {
				result = -1000;
			} else {
				result = -1001;
			}
		}
		if (!checked) {
			MGFileManager.deleteContentFile(contentId);
			if (isIndexZero(result)) {
				result = -4;
			}
		}
		return result;
	}


	public MGOnlineContentsListItem getContentItem() {
		return contentsItem;
	}


    /**
     * ReaderActivityを閉じるための処理。
     */
	public final void closeViewer() {
		// Dismiss is broadcast before close, both limited to this package. The activity finishes
		// itself only while it is in the foreground, not behind the settings screen.
		System.gc();
		Intent closeIntent = new Intent(DISMISS_LOADING_DIALOG_ACTION);
		// 自アプリ内に限定して送信する
		closeIntent.setPackage(getPackageName());
		sendBroadcast(closeIntent);
		Intent intent = new Intent(ACTION_CLOSE_ACTIVITY);
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
		PBApplication application = (PBApplication)getApplication();
	    application.clearViewerState();
	    if(!isInBackground) {
	    	finish();
	    }
	}

	
	/**
	 * 設定メニューのビューを生成し直す。失敗した場合はビューワを閉じる。
	 */
	public final void reinflateMenuView() {
		// The previous contentView is passed back in. Any listed failure while inflating closes the
		// viewer instead of leaving a broken menu.
		try {
			// Puts MATCH_PARENT (-1) in the two slots that updatePageIndicator fills with the page
			// and the total. It is called while the seek bar is disabled during analysis or
			// reload.
			contentView = ViewMenuUtils.createSliderThumb(context,
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT,
					pageSeekBar, contentView);
			pageSeekBar.requestLayout();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			closeViewer();
		} catch (NullPointerException e) {
			e.printStackTrace();
			closeViewer();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
			closeViewer();
		} catch (InflateException e) {
			e.printStackTrace();
			closeViewer();
		}
	}

	
	/**
	 * PageViewの表示設定を更新する。
	 */
	public final void updatePageViewSettings() {
		// Applies the display settings from preferences and Config to the page view and the
		// window. It runs from initReader and again on message 10, so each step sets its value
		// outright.
		MGOnlineContentsListItem item = contentsItem;
    	BookInfoUtils.FileMode filemode = BookInfoUtils.getFileMode(item, item.readPages);
		BookInfoUtils.Category category = BookInfoUtils.getCategory(contentsItem);
		// Vertical-scroll content lays its pages on the vertical axis; all other content lays them
		// horizontally.
		if (ReaderUtils.isVerticalScrollContents(contentsItem)) {
    		bookPageView.getConfiguration().setPageAlignmentDirection(Axis.VERTICAL);
		} else {
    		bookPageView.getConfiguration().setPageAlignmentDirection(Axis.HORIZONTAL);
		}
		// The system CustomConfig is cached in Config under syscfg. The first call loads it for
		// this activity and stores it there.
		Config config = Config.getInstance();
	    CustomConfig customConfig = (CustomConfig)config.getValue( "syscfg", (Object) null );
	    if ( null == customConfig ) {
	    	customConfig = new CustomConfig(); 
	    	customConfig.load(this);
    		config.put( "syscfg", customConfig );
		}
		// Text content gets fixed font families, the chosen face and size, a 5/16 margin set and
		// the configured colors. Image content gets no space between pages and no margins.
		if (ReaderUtils.isTextContents(filemode, category)) {
			com.talbeza.bookreader.Configuration aConfig = bookPageView.getConfiguration();
			aConfig.setHeaderFontFamily("ORyuminPr6N-Regular");
			aConfig.setStandardFontFamily("ORyuminPr6N-Regular");
			aConfig.setSerifFontFamily("ORyuminPr6N-Regular");
			aConfig.setSansSerifFontFamily("OShinGoPr6N-Regular");

			// Font preference values: 2 selects sans-serif, 0 the author's face, and anything else
			// serif. A missing value is replaced by the default and written back, so later reads
			// find it.
			Integer fontType = (Integer)preferenceManager.getValue(R.string.setting_key_font);
			if(fontType == null) {
				fontType = (Integer)preferenceManager.getDefaultValue(R.string.setting_key_font);
				preferenceManager.putValue(R.string.setting_key_font, fontType);
			}
			switch (fontType) {
			case 2:
				aConfig.setFontFace(com.talbeza.bookreader.Configuration.FontFace.SANS_SERIF);
				break;
			case 0:
				aConfig.setFontFace(com.talbeza.bookreader.Configuration.FontFace.AUTHOR);
				break;
			default:
				aConfig.setFontFace(com.talbeza.bookreader.Configuration.FontFace.SERIF);
				break;
			}
			
			Integer percentObj =(Integer)preferenceManager.getValue(R.string.setting_key_fontsize_percent);
			if(percentObj == null) {
				percentObj = (Integer)preferenceManager.getDefaultValue(R.string.setting_key_fontsize_percent);
				preferenceManager.putValue(R.string.setting_key_fontsize_percent, percentObj);
			}
			
			aConfig.setFontSize(percentObj);
			aConfig.setMargin(new MarginSet(5,16,5,16));
			aConfig.setForegroundColor(customConfig.getForegroundColor());
			aConfig.setBackgroundColor(customConfig.getPageBackgroundColor());
		} else {
			com.talbeza.bookreader.Configuration aConfig = bookPageView.getConfiguration();
			aConfig.setInterpageSpace(0);
			aConfig.setMargin(new MarginSet(0,0,0,0));
		}
		// The background choice is copied into Config under background, background_index and
		// bgfile.
		config.put( "background", Integer.valueOf(customConfig.getBackground()) );
		config.put( "background_index", Integer.valueOf(customConfig.getBackgroundIndex()) );
		config.put( "bgfile", customConfig.getBackgroundFile() );
		Config config2 = Config.getInstance();
		// FileMode の序数によってタイトル・見開き表示を切り替える
        switch (filemode.ordinal()) {
	        // Ordinals 4, 6, 7, 9 and 10 hide the title and use adjoined pages with an invisible
	        // gutter. Ordinal 8 does the same unless the category is NOVEL. Every other mode shows
	        // the title without adjoined pages.
	        case 4:
	        case 6:
	        case 7:
	        case 9:
	        case 10:
	        	config2.put("disp_title", false);
	        	config2.put("disp_adjoined", true);
				bookPageView.getConfiguration().setGutterDisplayMode(com.talbeza.bookreader.Configuration.GutterDisplayMode.INVISIBLE);
	        	break;
	        case 8:
				if (category == BookInfoUtils.Category.NOVEL) {
		        	config2.put("disp_title", true);
		        	config2.put("disp_adjoined", false);
				} else {
		        	config2.put("disp_title", false);
		        	config2.put("disp_adjoined", true);
					bookPageView.getConfiguration().setGutterDisplayMode(com.talbeza.bookreader.Configuration.GutterDisplayMode.INVISIBLE);
				}
				break;
			default:
	        	config2.put("disp_title", true);
	        	config2.put("disp_adjoined", false);
				break;
        }
        // hasReadingBonus in Config follows the reader menu type.
        // SettingViewerActivity.currentActivity points at this activity until a finishing pause
        // clears it.
        config.put("hasReadingBonus", Boolean.valueOf(ViewerUtil.getReaderMenuType(contentsItem) == ViewerUtil.ReaderMenuType.READING_BONUS));
        SettingViewerActivity.currentActivity = this;
		if(contentsItem == null) {
			Log.e("PUBLIS", "ReaderActivity:updatePageViewDefaultColor() item is null");
		} else {
			// The page background starts white. Non-EPUB content with usedefaultcolor off uses
			// colorback for the blank space, forced opaque by OR-ing 0xFF000000, so 0x00336699
			// becomes 0xFF336699. Otherwise comics get black blank space and all other content
			// white.
			bookPageView.getConfiguration().setBackgroundColor(Color.WHITE);
			if (!BookInfoUtils.isEpub(contentsItem) && !Config.getInstance().getValue("usedefaultcolor", Boolean.valueOf(true))) {
				bookPageView.getConfiguration().setBlankSpaceColor(0xFF000000 | ((Integer)Config.getInstance().getValue("colorback", (Object) Integer.valueOf(Color.WHITE))).intValue());
			} else if (ReaderUtils.isComic(contentsItem)) {
				bookPageView.getConfiguration().setBlankSpaceColor(Color.BLACK);
			} else {
				bookPageView.getConfiguration().setBlankSpaceColor(Color.WHITE);
			}
			if (BookInfoUtils.isEpub(contentsItem)) {
				item = contentsItem;
				filemode = BookInfoUtils.getFileMode(item, item.readPages);
				// Comic EPUB and FILEMODE_EPUB_EACH_ENC content get a loading image and a loading
				// background color, with a separate color for the two OMF modes. They also get the
				// network observer and a single-thread executor for getContentsByHttpGet.
				if (ReaderUtils.isComic(contentsItem) || filemode == BookInfoUtils.FileMode.FILEMODE_EPUB_EACH_ENC) {
					if (filemode != BookInfoUtils.FileMode.FILEMODE_EPUB_OMF
							&& filemode != BookInfoUtils.FileMode.FILEMODE_EPUB_JPEG_OMF) {
						bookPageView.getConfiguration().setBackgroundColor(context.getResources().getColor(R.color.viewer_epub_loading_image_background));
					} else {
						bookPageView.getConfiguration().setBackgroundColor(context.getResources().getColor(R.color.viewer_omf_background_color));
					}
					bookPageView.getConfiguration().setLoadingImage(BitmapUtils.loadAssetImage(this, "image/loading_middle.png"));
					networkConnection.addObserver(networkObserver);
					executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
						@Override
						public Thread newThread(Runnable runnable) {
							return new Thread(runnable);
						}
					});
				}
				// EPUB3 hides the built-in video control panel with a user style sheet.
				if (filemode == BookInfoUtils.FileMode.FILEMODE_EPUB3) {
					bookPageView.getConfiguration().setUserStyleSheet("video::-webkit-media-controls-panel {display: none}");
				}
			}
		}
		// 見開き設定に基づく設定を行う
		int doubleSpread = ((Integer)preferenceManager.getValue(R.string.setting_key_doublespread)).intValue();
		// A nonzero double-spread preference shows two pages side by side in landscape; zero shows
		// a single scrollable page. The choice is also kept in Config as disp_synthetic_spread.
		boolean isDoubleSpreadOn;
		isDoubleSpreadOn = (doubleSpread != 0);
		Config.getInstance().put("disp_synthetic_spread", Boolean.valueOf(isDoubleSpreadOn));
		if (bookPageView != null) {
			if (isDoubleSpreadOn) {
				bookPageView.getConfiguration().setLandscapeSyntheticSpread(com.talbeza.bookreader.Configuration.LandscapeSyntheticSpread.DOUBLE);
			} else {
				bookPageView.getConfiguration().setLandscapeSyntheticSpread(com.talbeza.bookreader.Configuration.LandscapeSyntheticSpread.SINGLE_SCROLLABLE);
			}
		}
		// ステータスバーの表示設定（全画面モード） 
    	boolean fullScreen = !config.getValue("disp_statusbar", Boolean.valueOf(false));
		// Full screen unless disp_statusbar is true in Config.
		WindowUtil.setFullScreen(getWindow(), fullScreen);
		// 画面輝度とページめくりアニメーションの設定
		ReaderSettingsDlg settings = new ReaderSettingsDlg();
		WindowManager.LayoutParams attr = getWindow().getAttributes();
		float luminance;
		int pageanim, slidespeed;
		// Non-comic content takes the novel brightness and the chosen page animation, with the
		// configured slide speed unless the animation is -1, which gives 0. Comics take the comic
		// brightness, SCROLL for vertical content or the fallback animation otherwise, and a fixed
		// slide speed of 250.
		if(!ReaderUtils.isComic(contentsItem)){
			luminance = config.getValue(getString(R.string.setting_key_novel_brightness), Integer.valueOf(50)).intValue();
			pageanim = settings.toAnimationOrdinal(settings.getPageAnimationButtonId());
			config.put("pageanim", Integer.valueOf(pageanim));
			if (pageanim != -1) {
				slidespeed = config.getValue("slideanimspeed", Integer.valueOf(context.getResources().getInteger(R.integer.viewer_pageanim_speed_normal)));
			}
			else {
				slidespeed = 0;
			}
			
		}else{
			
			luminance = config.getValue(getString(R.string.setting_key_comic_brightness), Integer.valueOf(50)).intValue();
			if (ReaderUtils.isVerticalScrollContents(contentsItem)) {
				pageanim = BookPageView.PageAnimationType.SCROLL.ordinal();
			}
			else {
				pageanim = ReaderSettingsDlg.fallbackPageAnimation;
			}
			slidespeed = 250;
		}
		// Unless brightness follows the system (value 1), the window brightness is the percent
		// divided by 100 and kept above zero. For example, 50 gives 0.5 and 0 gives 0.01.
		if (config.getValue(getString(R.string.setting_key_follow_system_brightness), Integer.valueOf(1)).intValue() != 1) {
			attr.screenBrightness = luminance / 100.0F;
			if (attr.screenBrightness <= 0.0F) {
				attr.screenBrightness = 0.01F;
			}
			getWindow().setAttributes(attr);
		}
		applyPageAnimation(pageanim);
		bookPageView.setSlideAnimationDuration(slidespeed);
	}

    /**
     * 必要なパラメータの設定を行う
     */
    public final void initReader(String contentId, Intent intent) {
        // Reads the launch extras, builds the observers, listeners and container, and opens the
        // book. openItem calls it only once contentsItem is set, which every later step relies on.
        updatePageViewSettings();

        String title = intent.getStringExtra("CONTENT_TITLE");

        // These flags are read again from the intent here, so a restored or new intent decides
        // them.
        isStreaming = intent.getBooleanExtra("IsStreaming", false);
        isLookInside = intent.getBooleanExtra("isLookInside", false);
        isInitialized = true;
        intent.getStringExtra("START_INDEX");
        intent.getIntExtra("START_POS", -1);
        // The hide_advertisement preference switches off the in-book ads and the top ad views
        // built below.
        hideAdvertisement = databaseManager.getBooleanPreference("hide_advertisement", false);
        isPpvContent = intent.getBooleanExtra("IS_PPV_CONTENT", false);
        allowNativeScheme = intent.getBooleanExtra("IS_PPV_RENTAL_CONTENT", false);
        bookUrl = intent.getStringExtra("CONTENT_KOUKOKU");
        // For special items with store ads turned on, the ad ids come from store-top entries. The
        // last entry sets the preroll and click ids, the front entry sets the DFP and FAN top ids,
        // and the second last entry sets the Five id. Other items read the preroll and top ids
        // from the intent and leave the FAN and Five ids unset.
        if (StoreTopAdUtil.adEnabled && contentsItem != null && contentsItem.isSpecial()) {
            MangaAdItem item = StoreTopAdUtil.getMangaAdItem("show_manga_ad_last");
            if (item != null) {
                this.prerollAdId = item.getAdId();
                this.adClickUrl = item.getSecondaryAdId();
            }
            item = StoreTopAdUtil.getMangaAdItem("show_manga_ad_front");
            if (item != null) {
                this.adLinkUrl = item.getAdId();
                this.currentAdKey = item.getSecondaryAdId();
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
        // Content that is neither PPV nor a rental counts as free, and shouldShowPurchaseInfo
        // returns this flag.
        isFreeContent = !isPpvContent && !allowNativeScheme;

        // The reading-bonus menu type has no bottom bar.
        if (ViewerUtil.getReaderMenuType(contentsItem) == ViewerUtil.ReaderMenuType.READING_BONUS) {
            bottomAnimator.setVisibility(View.GONE);
        }

        // While streaming, download notices for this content drive the progress bar through
        // messages 7, 11 and 12, as in the reload observer but without restoring the seek bar.
        if (isStreaming) {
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
                            if (info.downloadingInfo.remainingCount == 0) {
                                downloadServiceManager.deleteObserver(this);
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
            // The bar starts at the item's queue value and is hidden in look-inside mode.
            progressBar.setProgress(contentsItem.getQueueIndexLocked());

            if (isLookInside) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
            // If the item is in none of the downloading or waiting states, the observer is removed
            // again and a downloaded notice at 100 percent with no files remaining is posted, so
            // the progress bar fills and hides.
            boolean isDownloadStatus = contentsItem.checkLocked(new MGOnlineContentsListItem.ContentsStatusCheckable() {
                @Override
                public boolean check(MGOnlineContentsListItem item) {
                    return (item.isDownloadingLocked() || item.isDownloadNotifyWaitingLocked()
                            || item.isDownloadWaitingLocked() || item.isLookinsideDownloadingLocked()
                            || item.isLookinsideDownloadNotifyWaitingLocked());
                }
            });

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

            // Hides the progress bar once this content is purchased and downloaded and no download
            // is running, then removes itself. Notices of other types or for other contents are
            // ignored.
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

                    contentsStatusInfo = info.statusChangedInfo;
                    if (!contentsStatusInfo.contentsId.equals(contentId)) {
                        return;
                    }

                    if (contentsStatusInfo.status == ContentsListStatus.ContentsStatus.PURCHASED_AND_DOWNLOADED
                            && !downloadServiceManager.isDownloading(contentId)) {
                        observable.deleteObserver(this);

                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            };
            purchaseContentsManager.addObserver(purchaseCancelObserver);
        }

        //リスト化のレスポンスが返ってくるまで準備中表示
        if (purchaseContentsManager.isSyncing()) {
            // While the contents list syncs, the preparing overlay stays up until a completed-list
            // notice arrives. The observer then removes itself and hides the overlay on the main
            // thread.
            progressBarLayout.show();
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

                    purchaseContentsManager.deleteObserver(this);

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressBarLayout.hide();
                        }
                    });
                }
            };
            purchaseContentsManager.addObserver(contentsListObserver);
        }

        // Registered by message 5 when the end is reached during a sync. When a completed list
        // arrives it removes itself and, with endReached set, sends message 5 again so the end
        // function can appear.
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
                purchaseContentsManager.deleteObserver(this);

                if (endReached)
                    mainHandler.sendEmptyMessage(5);
            }
        };
        // After a completed contents list, it removes itself and starts preparing the end-function
        // data.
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
                purchaseContentsManager.deleteObserver(this);

                ReaderActivity.prepareEndFunctionUtils(ReaderActivity.this);
            }
        };

        pageNumberText.setText(title);
        lastPageIndex = -1;
        contentsItem.getCoverBitmapNoFallback();

        // During a sync the tap-area indicator is marked as shown, so showTapAreaIndicator does
        // nothing for this activity.
        if (purchaseContentsManager.isSyncing()) {
            tapAreaIndicatorShown = true;
        }

        // A missing content file broadcasts ACTION_DETECT_NO_SUCH_FILE within the package and
        // finishes the viewer.
        contentCheckUtil = new ContentCheckUtil.ContentCheckUtilForViewer(this, fileManager, purchaseContentsManager, contentId);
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
        // The bookmark dialog state starts with an empty list for this content, and loadBookMarks
        // fills it. That happens at once, or, while a content sync runs, on the first sync notice
        // whose state ordinal is 1.
        EpubBookMarkDialog.initializeEpub(contentId,
                mode,
                BookInfoUtils.getCategory(contentsItem),
                new ArrayList<BookMarkListItem>(),
                this.bookMarkDialogInterface,
                purchaseContentsManager,
                databaseManager,
                syncManager);

        if (syncManager.isSyncing(SyncConfig.SyncType.CONTENT)) {
            syncObserver = new Observer() {
                @Override
                public void update(Observable observable, Object o) {
                    SyncNotifyData notifyData = (SyncNotifyData) o;
                    if (notifyData.state.ordinal() != 1) {
                        return;
                    }

                    // このオブザーバは一度通知を処理したら削除する
                    syncManager.removeSyncObserver(this);
                    EpubBookMarkDialog.loadBookMarks(ReaderActivity.this.getContentId());
                }
            };
            syncManager.addSyncObserver(syncObserver, SyncConfig.SyncType.CONTENT);
        } else {
            // 同期中でなければ即しおりを取得する
            EpubBookMarkDialog.loadBookMarks(getContentId());
        }
        // Outside look-inside, both the menu frame and the menu button send a menu key press
        // through clickListener.
        if (!isLookInside) {
            adFrame.setVisibility(View.VISIBLE);
            adFrame.setOnClickListener(this.clickListener);

            findViewById(com.talbeza.android.sh_onepiece.R.id.menu_button).setOnClickListener(this.clickListener);
        }

        // Look-inside shows the price: coin-payable items through updatePurchaseButton, other
        // items through updateBuyLabel. Tapping the button starts the purchase.
        if (isLookInside) {
            priceButton.setVisibility(View.VISIBLE);
            if (contentsItem != null) {
                if (contentsItem.isCoinPayable()) {
                    updatePurchaseButton(contentsItem);
                } else {
                    updateBuyLabel(contentsItem);
                }
            }
            priceButton.setOnClickListener(new ReaderActivity$LookInsidePurchaseClickListener(this));
        }

        // Each run first closes an open option popup, so the popup never stays open while the main
        // menu switches.
        flipRunnable = new Runnable() {
            @Override
            public void run() {
                showNextSwipePage();

                topAnimator.showNext();
                bottomAnimator.showNext();

                if (hasContentList) {
                    beforeNextAnimator.showNext();
                }
            }
        };

        // ページシークの際のイベント
        pageSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Keeps a page between 1 and the total count. With 10 pages, 0 becomes 1 and 12
            // becomes 10.
            public final int clampPage(int newPage) {
                return Math.max(1, Math.min(bookPageView.getTotalPageCount(), newPage));
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                if (isFinishing()) {
                    return;
                }

                // Only drags by the user update the indicator; setProgress calls from
                // updateSeekBar do not.
                if (!fromUser) {
                    return;
                }
                // ページを右から左へ読む場合、進捗バーの位置を反転したページを表示する
                int toPage;
                // Right-to-left with 10 pages, progress 0 is page 10 and progress 9 is page 1;
                // left-to-right, progress 0 is page 1. This is the inverse of updateSeekBar.
                if (isRightToLeft()) {
                    int totalPage = bookPageView.getTotalPageCount();
                    toPage = clampPage(totalPage - progress);
                } else {
                    toPage = clampPage(progress + 1);
                }

                updatePageIndicator(toPage);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (isFinishing()) {
                    return;
                }

                // Touching the bar again cancels a pending loading timeout, so each release starts
                // a fresh 5000 ms wait.
                pageSeekBar.removeCallbacks(pendingRunnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (isFinishing()) {
                    return;
                }
                // Letting go queues the loading timeout and jumps to the chosen page.
                // onHandleLoadingTimeout shows a loading dialog only if the content is still not
                // ready by then.
                pageSeekBar.postDelayed(pendingRunnable, 5000L);
                int toPage;
                if (isRightToLeft()) {
                    int totalPage = bookPageView.getTotalPageCount();
                    toPage = clampPage(totalPage - seekBar.getProgress());
                } else {
                    toPage = clampPage(seekBar.getProgress() + 1);
                }

                bookPageView.goPageAtNumber(toPage, null);
            }
        });

        if (ReaderUtils.isVerticalScrollContents(contentsItem)) {
            pageSeekBar.setVisibility(View.GONE);
            seekProgressBar.setVisibility(View.GONE);
        }

        // Message 2 is queued at once. It hides the main menu unless the drawer is open and
        // updates the overlay controls.
        sendDelayedMessage(0L);

        // ---------------------------------------------------------
        // 描画に関する設定
        // ---------------------------------------------------------

        bookPageView.setAnalysisListener(new ReaderAnalysisListener(this));
        // The page view listeners are set before openBook, so the first analysis and page events
        // reach them.
        bookPageView.setPageChangeListener(new ReaderPageChangeListener(this));
        bookPageView.setEndOfBookListener(new ReaderEndOfBookListener(this));
        bookPageView.setTapEventListener(new ReaderTapEventListener(this));
        bookPageView.setMaxClampedScale(12.0F);

        // リンクエリアをハイライト表示するためのProviderを設定
        bookPageView.setLinkAreaHighlightViewProvider(new ReaderLinkAreaHighlightViewProvider(this));

        bookPageView.setCustomViewListener(customViewListener);

        // Any failure inside this labelled block leaves it with break setupBook and skips the rest
        // of the book setup, including the broadcast receiver. The drawer and advertisement views
        // after the block are still set up.
        setupBook: {
            try {
                BookInfoUtils.FileMode initialFileMode = BookInfoUtils.getFileMode(contentsItem, contentsItem.readPages);

                // Chooses the container by format: a pre-rendered container, a reflowable EPUB
                // that is unpacked to a path first, or the fixed-layout container. Only the first
                // and the last get downloadTargetListener.
                if (ReaderUtils.isPreRendered(contentsItem)) {
                    container = new PublisPreRenderedContainer(purchaseContentsManager, fileManager, publisherId, bookId, initialFileMode, contentId, downloadTargetListener, contentCheckUtil);
                } else if (ReaderUtils.isReflowable(contentsItem)) {
                    String extractedFilePath = ReaderUtils.getReflowableEpubPath(contentId, fileManager, purchaseContentsManager, publisherId, bookId, initialFileMode);
                    ReaderUtils.prepareReflowableEpub(extractedFilePath, contentId, fileManager, purchaseContentsManager, publisherId, bookId, initialFileMode);

                    container = new ReflowableEpubZipContainer(extractedFilePath);
                } else {
                    container = new PublisFixedLayoutEpubContainer(purchaseContentsManager, fileManager, publisherId, bookId, initialFileMode, contentId, downloadTargetListener, contentCheckUtil);
                }
            } catch (IOException e) {
                // A container that cannot be built shows the error with code L10. Confirming or
                // cancelling it closes the viewer.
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
            // Look-inside needs a licence for this content, and its key is kept in currentKey.
            if (isLookInside) {
                // ライセンスが存在しない場合は異常が発生している
                MGContentsManager.MGLicense lic = purchaseContentsManager.getLicense(contentId, MGContentsManager.LoadLicenseSortMode.NONE);
                if (lic == null) {
                    Log.e("PUBLIS", "ReaderActivity:onCreate license is null");
                    ReaderActivity.this.finish();
                    break setupBook;
                }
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
                        // The preview page count comes from an inclusive range, so a range of 1 to
                        // 20 gives 20 pages.
                        final int[] lastPage = ContentPermissionUtil.getEpubLastPageRange(lic);
                        if (lastPage == null) {
                            Log.e("PUBLIS", "ReaderActivity:onCreate nothing epub_last_page in license");
                            ReaderActivity.this.finish();
                            break setupBook;
                        }
                        int nTotalPage = lastPage[1] - lastPage[0] + 1;
                        // プレビューのページ数を設定
                        bookPageView.getConfiguration().setContentsPreviewPageCount(nTotalPage);
                        break;
                    }
                    // Permission ordinal 5 needs no preview setup. Any ordinal without a case
                    // finishes the viewer.
                    case 5:
                        break;
                    default:
                        Log.e("PUBLIS", "ReaderActivity:onCreate nothing permission in license");
                        ReaderActivity.this.finish();
                        break setupBook;
                }
            }

            // 広告を設定する必要があれば設定する。
            boolean needsAdSettings = false;
            // Ads are set up only for pre-rendered content with ads not hidden. Empty tag values
            // are stored in Config as empty strings but treated as absent in this method.
            if (ReaderUtils.isPreRendered(contentsItem) && !hideAdvertisement) {
                Config config = Config.getInstance();
                String startPageUrl = contentsItem.getFirstTagValue(SLIM_CONFIG.TagGroupType.AD_URL_FIRST_PAGE_IN_VIEWER);
                if (startPageUrl == null) {
                    startPageUrl = "";
                }
                config.put("startpage_url", startPageUrl);
                if (startPageUrl.equals("")) {
                    startPageUrl = null;
                }

                config = Config.getInstance();
                String endPageUrl = contentsItem.getFirstTagValue(SLIM_CONFIG.TagGroupType.AD_URL_IN_VIEWER);
                if (endPageUrl == null) {
                    endPageUrl = "";
                }
                config.put("endpage_url", endPageUrl);
                if (endPageUrl.equals("")) {
                    endPageUrl = null;
                }

                // An adLinkUrl equal to the text false counts as no DFP top id.
                if (startPageUrl != null || endPageUrl != null
                        || bookUrl != null
                        || (adLinkUrl != null && !adLinkUrl.equals("false"))
                        || !TextUtils.isEmpty(adTargetUrl)
                        || !TextUtils.isEmpty(currentAdKey)) {

                    needsAdSettings = true;

                    ArrayList<String> adDeploymentList = new ArrayList<String>();
                    // Deployment entries use afterPage 0 for the start entries, -1 for the end
                    // entries and -2 for the Five ad. Numbered entries are placed after that page.
                    if ((adLinkUrl != null && !adLinkUrl.equals("false")) || !TextUtils.isEmpty(currentAdKey)) {
                        adDeploymentList.add("{ID:\"startpage_gdfp_ad\", afterPage:0}");
                    }
                    if (startPageUrl != null) {
                        adDeploymentList.add("{ID:\"startpage_ad\", afterPage:0}");
                        primaryAdItem = new AdvertisementItem(startPageUrl);
                    }

                    if (!TextUtils.isEmpty(bookUrl)) {
                        // 「ページ,URL」を「|」で区切って並べた文字列を解析する
                        String[] urlArray = bookUrl.split(Pattern.quote("|"), 0);
                        // Example: "top,u0|5,u1|end,u2|x,u3" gives content_koukoku_0 after page 0,
                        // content_koukoku_1 after page 5 and content_koukoku_2 at -1, and x fails
                        // to parse and is skipped. Ids keep the entry index, so a skipped entry
                        // leaves a gap in the numbering. An entry without exactly one comma is
                        // skipped as well.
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

                                // Pages below -1 are dropped, as are pages past the spine length.
                                // Novels count as 0 pages here, so only their top and end entries
                                // remain.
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
                        adDeploymentList.add("{ID:\"endpage_five_ad\", afterPage:-2}");
                    }

                    // The list's toString fills in the template. For example, it gives
                    // {version:1,advertisements:[{ID:"startpage_ad", afterPage:0},
                    // {ID:"endpage_ad", afterPage:-1}]}.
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
                // scrollDirection is static, so it applies to every advertisement web view: false
                // for vertical-scroll content and true otherwise.
                if (ReaderUtils.isVerticalScrollContents(contentsItem)) {
                    AdvertisementView.AdvertisementWebView.scrollDirection = false;
                } else {
                    AdvertisementView.AdvertisementWebView.scrollDirection = true;
                }
            }
            Uri startLocation = null;
            // Only the saved page reference is used to open the book; the other resume fields play
            // no part in choosing the start location.
            MGDatabaseManager.ResumePageData resumeData = ViewerUtil.getResumePageData(databaseManager, isLookInside, contentId);

            if (resumeData != null) {
                String ePubPageReferenceForResume = resumeData.getPageRef();
                if (ePubPageReferenceForResume == null
                        || ePubPageReferenceForResume.equals("")) {
                    // レジュームが正しく取得できなかった。先頭からに変更します。
                    startLocation = null;
                } else {
                    startLocation = Uri.parse(ePubPageReferenceForResume);
                }
            }
            try {
                // Running out of memory while opening shows an error whose buttons close the
                // viewer.
                bookPageView.openBook(container, startLocation);
            } catch (OutOfMemoryError e) {
                MGDialogManager.showMessageDialogWithCancel(
                        context,
                        getString(com.talbeza.android.sh_onepiece.R.string.error_oom),
                        getString(com.talbeza.android.sh_onepiece.R.string.reader_ok), true,
                        new OutOfMemoryDialogListener(this));
                break setupBook;
            }

            // The receiver is registered only after the book has opened, and onDestroy unregisters
            // it when it is set.
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.talbeza.android.sh_onepiece.ViewerUtil.ACTION_ONCHANGE_OTHER_APP");
            filter.addAction("com.talbeza.android.sh_onepiece.ViewerUtil.ACTION_RESTART_RENDERING");

            broadcastReceiver = new ReaderBroadcastReceiver(this);
            registerReceiver(broadcastReceiver, filter);
        }

        if (databaseManager != null) {
            seriesId = databaseManager.getPreference("APPDATA_KEY_WORK_ID_OF_VIEWING_CONTENT");
        }

        drawerLayout.addDrawerListener(new ReaderActivityDrawerListener(this));
        // The drawer starts out closed; 5 is Gravity.RIGHT.
        drawerLayout.closeDrawer(5);

        drawerButton.setOnClickListener(new DrawerButtonClickListener(this));

        if (isLookInside) {
            drawerLayout.setVisibility(View.GONE);
            drawerButton.setVisibility(View.GONE);
        }

        drawerLayout.setFocusableInTouchMode(false);

        // Free content gets the preroll ad container inside the end-page frame, which
        // onPageChanged shows and hides around the last page.
        if (shouldShowPurchaseInfo()) {
            dfpAdsContainer = new DFPAdsContainerView(this, mainHandler, prerollAdId,
                                                      new DFPAdsContainerView.AdsViewTapListener() {

                @Override
                public void onTap(MotionEvent e) {
                    showNextSwipePage();
                }
            }, contentsItem, bookPageView, adClickUrl);
            readerFrame.addView(dfpAdsContainer, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }

        // The DFP top view shows its own web view when loading fails and hides it when loading
        // succeeds.
        if (adLinkUrl != null && !adLinkUrl.equals("false") && !hideAdvertisement) {
            dfpAdsView = new DFPAdsView(context, adLinkUrl,
                    new DFPAdsView.OnLoadListener() {
                        @Override
                        public void onError() {
                            dfpAdsView.showWebView();
                        }

                        @Override
                        public void onSuccess() {
                            dfpAdsView.hideWebView();
                        }
                    }, true);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            dfpAdsView.setLayoutParams(layoutParams);
            dfpAdsView.loadPublisherAd();
        }
        // Built only with a FAN id and ads not hidden. It receives dfpAdsView, which is null when
        // no DFP top id was set.
        if (!TextUtils.isEmpty(currentAdKey) && !hideAdvertisement) {
            fanAdsTopView = new FANAdsTopView(this, this.contentsItem, this.currentAdKey, dfpAdsView);
            fanAdsTopView.requestAds();
        }
        // A tap on the Five view closes the option popup and then hides or toggles the main menu.
        if (!TextUtils.isEmpty(adTargetUrl)) {
            fiveAdView = new FiveAdvertisementView(context, adTargetUrl, () -> {
                showNextSwipePage();
                if (isMainMenuShown()) {
                    hideMainMenu();
                } else {
                    toggleMainMenu();
                }
            });
            fiveAdView.loadAd();
        }

        // Ids starting with SHSA that are not V2 color content have no drawer.
        if (isShsaContentId(getContentId()) && !isV2ColorContents(contentsItem)) {
            drawerLayout.setVisibility(View.GONE);
            drawerButton.setVisibility(View.GONE);
        }

        // Once the reload-balloon preference exists, the balloon is never shown again for any
        // content.
        if (databaseManager.getPreference("ALREADY_SHOW_RELOAD_BALLOON") != null) {
            reloadBalloonShown = true;
        }

        // finishedFlag is consumed once. The resume steps run here only when the activity is
        // already in the foreground (onStart and onResume have passed).
        if (finishedFlag) {
            finishedFlag = false;
            if (!isInBackground) {
                registerContentsListItem();
                executeResumeProcess();
            }
        }
    }

    // Puts the index (normal content) or the stub menu (PPV content) into the slide menu.
    public static void showSlideMenu(ReaderActivity activity) {
        // An index fragment that already exists is reused until a configuration change or message
        // 10 clears it. While the book is analyzing, a toast is shown and nothing is placed. For
        // PPV content the stub menu is created only once; later drawer opens leave it as it is.
        if (!activity.isDestroyed() && !activity.isPpvContent) {
            if (activity.indexFragment == null) {
                IndexFragment fragment;
                if (activity.bookPageView.isAnalyzing()) {
                    Toast.makeText(activity.context,
                            activity.getString(com.talbeza.android.sh_onepiece.R.string.bookmark_cannot_save), Toast.LENGTH_SHORT)
                            .show();
                    fragment = null;
                } else {
                    fragment = new IndexFragment();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("hide_index_title", true);
                    fragment.setArguments(bundle);
                    fragment.setListener(new ReaderActivity$IndexFragmentAdoptionListener(activity));
                }
                activity.indexFragment = fragment;
            }
            if (activity.indexFragment != null) {
                activity.getFragmentManager().beginTransaction()
                        .replace(com.talbeza.android.sh_onepiece.R.id.fl_container_navigation_slide_menu,
                        activity.indexFragment, IndexFragment.class.getSimpleName()).commit();
            }
        } else if (!activity.isDestroyed() && activity.fragmentStubMenu == null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("BD_KEY_PPVCONTENT", activity.isPpvContent);
            String contentId = activity.getContentId();
            // Without a content ID no stub menu is created and fragmentStubMenu stays null, so a later
            // call retries. This path also needs contentsItem to be non-null.
            if (contentId != null) {
                bundle.putString("BD_KEY_PPVCONTENT_ID", contentId);
                bundle.putBoolean("BD_KEY_NEXT_CONTENT", activity.hasNextContent);
                bundle.putBoolean("BD_KEY_BEFORE_CONTENT", activity.hasBeforeContent);
                bundle.putInt("BD_KEY_SERIAL_VOLUME", activity.contentsItem.getVolume());
                bundle.putString("BD_KEY_WORK_ID", activity.contentsItem.getExtraText4());
                MGFragmentStubMenu menu = new MGFragmentStubMenu();
                menu.setArguments(bundle);
                activity.fragmentStubMenu = menu;
                activity.fragmentStubMenu.setOnListener(new ReaderActivity$StoryNavigationListener(activity));
                activity.getFragmentManager().beginTransaction()
                        .replace(com.talbeza.android.sh_onepiece.R.id.fl_container_navigation_slide_menu,
                        activity.fragmentStubMenu, MGFragmentStubMenu.class.getName()).commit();
            }
        }
    }


    // Shows the loading dialog when the content is still being prepared after the timeout.
    public static void onHandleLoadingTimeout(ReaderActivity activity) {
        // For comics this only clears booting. For other content, a check-state result of 0 or -1
        // sends the loading broadcast and shows the dialog, whose text depends on the booting
        // flag.
        if (activity.context != null) {
            MGOnlineContentsListItem item = activity.contentsItem;
            if (item == null) {
                Log.e("PUBLIS", "ReaderActivity:onHandleLoadingTimeout() item is null");
            } else if (ReaderUtils.isComic(item)) {
                activity.booting = false;
            } else {
                MGOnlineContentsListItem currentItem = activity.contentsItem;
                BookInfoUtils.FileMode mode = BookInfoUtils.getFileMode(currentItem, currentItem.readPages);
                int state = ReaderUtils.checkContentState(activity.getContentId(), activity.fileManager,
                        activity.purchaseContentsManager, activity.publisherId, activity.bookId, mode);
                if (state == 0 || state == -1) {
                    Intent intent = new Intent(SHOW_LOADING_DIALOG_ACTION);
                    intent.setPackage(activity.getPackageName());
                    activity.sendBroadcast(intent);
                    // The dialog manager is created at most once per activity. It is assigned
                    // before showProgress, so if showing fails the field is still non-null
                    // and later timeouts do not try again.
                    if (activity.dialogManager == null) {
                        String message = activity.booting
                                ? activity.getString(com.talbeza.android.sh_onepiece.R.string.MSG_DURING_BOOT)
                                : activity.getString(com.talbeza.android.sh_onepiece.R.string.MSG_LOADING);
                        activity.dialogManager = new MGDialogManager(activity.context);
                        try {
                            activity.dialogManager.showProgress(null, message, false);
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            activity.closeViewer();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                            activity.closeViewer();
                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                            activity.closeViewer();
                        } catch (InflateException e) {
                            e.printStackTrace();
                            activity.closeViewer();
                        }
                    }
                }
            }
        }
    }


    // Runs once the book has been laid out: hides loading, shows the tap area guide
    // and, for PPV content, the reload balloon the first time.
    public static void onBookLoaded(ReaderActivity activity) {
        // Nothing runs while finishedFlag is set or the page view is still analyzing. A later call has
        // to repeat the work once layout is done.
        if (!activity.finishedFlag && !activity.bookPageView.isAnalyzing()) {
            // Any queued message 2 is dropped before loading ends.
            activity.mainHandler.removeMessages(2);
            activity.dismissLoadingDialog();
            if (ReaderUtils.isVerticalScrollContents(activity.contentsItem)) {
                activity.showTapAreaIndicator(false);
            } else {
                boolean isComic = ReaderUtils.isComic(activity.contentsItem);
                // The indicator flag for each category is read and then set to false in Config, so
                // only the first book of each kind in this Config's lifetime asks for the guide.
                Config config = Config.getInstance();
                boolean showIndicator;
                if (isComic) {
                    showIndicator = config.getValue("comic_show_tap_page_move_area_indicator", Boolean.valueOf(true));
                    config.put("comic_show_tap_page_move_area_indicator", Boolean.valueOf(false));
                } else {
                    showIndicator = config.getValue("novel_show_tap_page_move_area_indicator", Boolean.valueOf(true));
                    config.put("novel_show_tap_page_move_area_indicator", Boolean.valueOf(false));
                }
                activity.showTapAreaIndicator(showIndicator);
                // The balloon is shown at most once per activity through reloadBalloonShown, only
                // for PPV content, and not in look-inside mode. The preference records that it was
                // shown.
                if (!activity.reloadBalloonShown && !activity.isLookInside && activity.isPpvContent) {
                    activity.reloadBalloonShown = true;
                    activity.databaseManager.putPreference("ALREADY_SHOW_RELOAD_BALLOON", "show");
                    activity.menuLayout.setVisibility(View.VISIBLE);
                    // The fade-in takes 500 ms, and hideLoadingRunnable is queued 5000 ms
                    // later on the main handler.
                    AnimationUtils.fadeIn(activity.menuLayout, 500, null);
                    activity.mainHandler.postDelayed(activity.hideLoadingRunnable, 5000L);
                }
            }
        }
    }


    /**
     * A one-shot dialog for PPV content. On page 1 the advertisement dialog is created, and on any
     * other page the request is dropped. Either way shouldShowPpvDialog is cleared.
     */
    public static void showPpvDialogIfNeeded(ReaderActivity activity) {
        if (!activity.isFinishing() && activity.isPpvContent && activity.shouldShowPpvDialog) {
            if (activity.getCurrentPageNumber() != 1) {
                activity.shouldShowPpvDialog = false;
            } else {
                activity.alertDialog = ViewerUtil.createAdDialog(activity, activity.contentsItem, activity.webViewClient,
                        new ReaderActivity$PpvDialogCancelListener(activity));
                activity.shouldShowPpvDialog = false;
            }
        }
    }


    public static void prepareEndFunctionUtils(ReaderActivity activity) {
        // Without endFunctionUtils nothing is prepared. When prepareFinishedListener is already
        // set, only startPrepareNextContent() runs. Otherwise a new listener is attached first, and for PPV
        // content the utils are also registered with the purchase contents manager.
        if (activity.endFunctionUtils != null) {
            if (activity.prepareFinishedListener != null) {
                activity.endFunctionUtils.startPrepareNextContent();
            } else {
                activity.endFunctionUtils.setPrepareFinishedListener(new ReaderActivity$EndFunctionPrepareFinishedListener(activity));
                if (activity.isPpvContent) {
                    activity.purchaseContentsManager.setEndFunctionUtils(activity.endFunctionUtils);
                }
                activity.endFunctionUtils.startPrepareNextContent();
            }
        }
    }


    // Updates the ad and drawer state for the pages now on screen.
    public static void onPageChanged(ReaderActivity activity) {
        // Example with 20 pages: showing page 19 counts as the last page (total minus one) and,
        // for free content with an end ad, opens the end-page container. Showing page 1 with a FAN
        // id or view and ads not hidden marks the front ad as showing.
        int[] currentPageNumbers = activity.bookPageView.getCurrentPageNumbers();
        int totalPageCount = activity.bookPageView.getTotalPageCount();
        activity.frontAdShowing = false;
        boolean isLastPage = false;
        for (int pageNumber : currentPageNumbers) {
            if (pageNumber == totalPageCount - 1) {
                isLastPage = true;
            }
            if (pageNumber == 1 && (activity.currentAdKey != null || activity.fanAdsTopView != null) && !activity.hideAdvertisement) {
                activity.frontAdShowing = true;
            }
            activity.lastAdShowing = !TextUtils.isEmpty(activity.adTargetUrl) && !activity.hideAdvertisement && pageNumber == totalPageCount;
        }
        if (isLastPage) {
            if (activity.shouldShowPurchaseInfo() && ReaderUtils.hasEndAd(activity.contentsItem)) {
                activity.endAdShowing = true;
                activity.readerFrame.setVisibility(View.VISIBLE);
                activity.dfpAdsContainer.showContainer();
            }
        } else {
            activity.endAdShowing = false;
            // Ads are hidden only when the frame was visible, so page changes that never reached
            // the end do not call hideContainer.
            if (activity.readerFrame.getVisibility() == View.VISIBLE) {
                activity.readerFrame.setVisibility(View.GONE);
                activity.dfpAdsContainer.hideContainer();
            }
        }
        // In look-inside mode the drawer's visibility is left as it is. Otherwise it is hidden whenever
        // any ad page is on screen, and shown again only if it was GONE and canShowDrawer allows
        // it.
        if (!activity.isLookInside) {
            if (!activity.endAdShowing && !activity.frontAdShowing && !activity.lastAdShowing) {
                if (activity.drawerLayout.getVisibility() == View.GONE && activity.canShowDrawer(activity.contentsItem)) {
                    activity.drawerLayout.setVisibility(View.VISIBLE);
                }
            } else {
                activity.drawerLayout.setVisibility(View.GONE);
            }
        }
        // This runs in look-inside mode too, so control visibility always follows the flags set above.
        activity.updateControlVisibility();
    }


    @Override
    public void finish() {
        super.finish();
    }

    public boolean isMainMenuShown() {
        // The main menu counts as shown when the top animator's current child is the main menu
        // view.
        View currentView = topAnimator.getCurrentView();
        boolean shown = false;
        if (currentView == null) {
            return false;
        }
        return currentView.getId() == com.talbeza.android.sh_onepiece.R.id.reader_mainmenu ? true : shown;
    }


    public final boolean isDrawerOpen() {
        DrawerLayout drawerLayout = this.drawerLayout;
        // False while the drawer layout has not been found yet.
        return drawerLayout != null && drawerLayout.isDrawerOpen(5);
    }


    public boolean isRightToLeft() {
        // Any direction other than TO_LEFT counts as right-to-left, including null before the
        // analysis sets it.
        return pageDirection != BookInfoUtils.PageDirection.TO_LEFT;
    }


    public boolean isBookPageViewReady() {
        // Only checks that the view exists, not that the book has been analyzed.
        return bookPageView != null;
    }


    public boolean isOptionMenuShown() {
        // The popup is open when the popup animator shows its option area.
        return adFlipper.getCurrentView().getId() == com.talbeza.android.sh_onepiece.R.id.popup_option_menu_area;
    }


    public final boolean isEndFunctionAvailable() {
        // Answers whether the top ad may be shown: never for vertical-scroll content, and
        // otherwise only when a DFP top id (not the text false) or a FAN id exists and ads are not
        // hidden.
        if (ReaderUtils.isVerticalScrollContents(contentsItem)) {
            return false;
        }
        String adLinkUrl = this.adLinkUrl;
        if (adLinkUrl != null && !adLinkUrl.equals("false") || !TextUtils.isEmpty(currentAdKey)) {
            return !hideAdvertisement;
        }
        return false;
    }


    public final void closeDrawerIfOpen() {
        if (isDrawerOpen()) {
            drawerLayout.closeDrawer(5);
        }
    }


    public void hideMainMenu() {
        if (!isMainMenuShown()) {
            return;
        }
        // Removing first leaves at most one pending post of flipRunnable, so an earlier delayed
        // auto-hide cannot run a second time.
        uiHandler.removeCallbacks(flipRunnable);
        uiHandler.post(flipRunnable);
    }


    /**
     * If the menu is already shown, the pending auto-hide is removed and queued again, so it is
     * pushed back by 5000 ms. Otherwise the menu is prepared and flipped in. Message 4 then
     * refreshes the page state.
     */
    public void showMainMenu() {
        if (topAnimator.getCurrentView() == null) {
            return;
        }
        if (isMainMenuShown()) {
            uiHandler.removeCallbacks(flipRunnable);
        } else {
            prepareMainMenu();
            uiHandler.post(flipRunnable);
        }
        // the menu is hidden again after a delay unless the drawer is open
        if (!isDrawerOpen()) {
            uiHandler.postDelayed(flipRunnable, 5000L);
        }
        mainHandler.sendEmptyMessage(4);
    }


    public final boolean saveCurrentPosition() {
        // Nothing is saved while analyzing. Content for which supportsAcsBookmark is false saves a
        // position without a reference. Other content saves the uri the page view returns and
        // ignores a null one. The result is always true.
        if (bookPageView.isAnalyzing()) {
            return true;
        }
        if (!BookInfoUtils.supportsAcsBookmark(contentsItem)) {
            saveResumePageData((String) null);
            return true;
        }
        bookPageView.requestAcsBookmark(new ResultCallback<Uri>() {
            @Override
            public void accept(@Nullable Uri uri) {
                if (uri == null) {
                    return;
                }
                saveResumePageData(uri.toString());
            }
        });
        return true;
    }


    public static final IntentFilter createIntentFilter() {
        // Adds SCREEN_ON to the seven actions declared above, for a receiver of these broadcasts.
        IntentFilter filter = new IntentFilter();
        filter.addAction(SHOW_LOADING_DIALOG_ACTION);
        filter.addAction(DISMISS_LOADING_DIALOG_ACTION);
        filter.addAction(ACTION_CLOSE_ACTIVITY);
        filter.addAction(ACTION_DETECT_EMPTY_SPACE);
        filter.addAction(ACTION_DETECT_BAD_CONTENT);
        filter.addAction(ACTION_DETECT_NO_SUCH_FILE);
        filter.addAction(ACTION_DETECT_UNCERTAIN_ERROR);
        filter.addAction("android.intent.action.SCREEN_ON");
        return filter;
    }


    public final void registerContentsListItem() {
        if (finishedFlag) {
            return;
        }
        // A null id finishes the activity, but the extend action below is still registered in both
        // branches.
        String contentsId = getContentId();
        if (contentsId == null) {
            Log.e("PUBLIS", "ReaderActivity: registerContentsListItemIfNecessary() contentId is null");
            finish();
        } else {
            purchaseContentsManager.requestContentsList(contentsId, new ReaderActivity$ContentsListReceivedListener(this));
        }
        ExtendUriAction extendUriAction = this.extendUriAction;
        if (extendUriAction != null) {
            UriAction.registerExtendInterface(extendUriAction);
        }
    }


    public final void requestOpenViewer(String contentId) {
        // Skips the request if a message 17 carrying the same object is already queued. The queue
        // compares obj by reference, so only repeated calls with the same String instance are
        // merged.
        if (!mainHandler.hasMessages(17, contentId)) {
            Message message = new Message();
            message.what = 17;
            message.obj = contentId;
            mainHandler.sendMessage(message);
        }
    }


    public final void updatePageIndicator(int index) {
        try {
            // The total passed in is never below 0. The four listed failures close the viewer.
            contentView = ViewMenuUtils.createSliderThumb(context, index, Math.max(0, bookPageView.getTotalPageCount()), pageSeekBar, contentView);
            pageSeekBar.requestLayout();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            closeViewer();
        } catch (NullPointerException e) {
            e.printStackTrace();
            closeViewer();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            closeViewer();
        } catch (InflateException e) {
            e.printStackTrace();
            closeViewer();
        }
    }


    public final void saveResumePageData(String bookmarkUri) {
        // The line, word and image fields are -1, so the position rests on the page number and the
        // bookmark uri. Before the viewer is ready, the data is only kept in resumePageData. After
        // that it is saved, and the finish flag is true only when the book was read to the end
        // outside look-inside.
        int[] positions = {-1, -1, -1};
        boolean completed = false;
        MGDatabaseManager.ResumePageData data = new MGDatabaseManager.ResumePageData(getCurrentPageNumber(), positions[0], positions[1], positions[2], bookmarkUri);
        // until saving is allowed the data is only kept in memory
        if (!isViewerReady) {
            resumePageData = data;
            return;
        }
        String contentId = getContentId();
        ViewerUtil.saveResumePageData(databaseManager, isLookInside, contentId, data);
        databaseManager.setFinishReading(contentId, !isLookInside && readFinished ? true : completed);
    }


    public IndexFragment.IndexListCreater createIndexListCreater() {
        // Returns null while analyzing. Entries are added in the order the page view answers, and
        // an entry without a page number is left out. Once all entries are in, the fragment
        // scrolls to the selection for the current page.
        if (bookPageView.isAnalyzing()) {
            return null;
        }
        return new IndexFragment.IndexListCreater() {
            @Override
            public void populate(IndexFragment indexFragment, List<BookMarkListItem> items) {
                EpubNavigationList[] epubNavigationLists = ((EpubPublication) container
                        .getPublication()).getEpubNavigationLists();
                if (epubNavigationLists.length == 0) {
                    return;
                }
                EpubNavigationItem[] navigationItems = epubNavigationLists[0].getItems();
                int totalItems = navigationItems.length;
                int length = navigationItems.length;
                for (int i = 0; i < length; i++) {
                    NavigationItem navigationItem = navigationItems[i];
                    bookPageView
                            .requestPageNumberAtReference(navigationItem.getUri(), new ResultCallback<Integer>() {
                        @Override
                        public void accept(@Nullable Integer pageNumber) {
                            if (pageNumber != null && pageNumber.intValue() != -1) {
                                BookMarkListItem item = new BookMarkListItem();
                                item.setTitle(navigationItem.getCaption());
                                item.setPageRef(navigationItem.getUri().toString());
                                item.setPage(pageNumber.intValue());
                                items.add(item);
                                // the list is shown once every entry has been resolved
                                if (items.size() != totalItems) {
                                    return;
                                }
                                indexFragment.scrollToSelection();
                                indexFragment.updateSelection(getCurrentPageNumber());
                            }
                        }
                    });
                }
            }
        };
    }


    public static void getContentsByHttpGet(ReaderActivity activity, String url) {
        // Jobs run one at a time on the single-thread executor. Without an executor the request is
        // only logged.
        ExecutorService executor = activity.executor;
        if (executor == null) {
            Log.e("PUBLIS", "ReaderActivity:getContentsByHttpGet() mExecutorService is null");
        } else {
            executor.execute(new ReaderActivity$DownloadRequestRunnable(activity, url));
        }
    }


    public String getContentId() {
        // Fallback order: the loaded item's id, then the Config value set in onCreate, then the
        // intent extra.
        MGOnlineContentsListItem item = contentsItem;
        if (item != null) {
            return item.getContentsId();
        }
        String contentId = (String) Config.getInstance().getValue("CurrentContentId", (Object) null);
        if (contentId != null) {
            return contentId;
        }
        return getIntent().getStringExtra("CONTENT_ID");
    }


    public final void notifyDownloadStart(String contentId, String fileName) {
        // Message 12 with START_FILE makes notifyChangeDownloadState tell the container CONNECTED.
        postDownloadingMessage(12, createDownloadingInfo(contentId, fileName, 0, ObserverNotificationInfo.DownloadingInfo.NotifyType.DOWNLOADINGINFO_DOWNLOAD_START_FILE));
    }


    public final void showTapAreaIndicator(boolean showGuide) {
        // Shown at most once per activity, and the guide stays off in look-inside mode. Once the
        // indicator hides itself, the field is cleared, so later refreshes and dismissals skip it.
        if (tapAreaIndicatorShown) {
            return;
        }
        tapAreaIndicatorShown = true;
        if (tapAreaIndicator == null) {
            tapAreaIndicator = new TapAreaIndicator(ReaderUtils.getForwardTapArea(contentsItem), ReaderUtils.getBackwardTapArea(contentsItem), overlayView);
        }
        boolean guideVisible = !isLookInside && showGuide;
        tapAreaIndicator.show(context, true, guideVisible, pageDirection, ReaderUtils.isVerticalScrollContents(contentsItem));
        tapAreaIndicator.setOnAutoHideListener(new TapAreaIndicator.OnAutoHideListener() {
            @Override
            public void onAutoHide() {
                ReaderActivity.this.tapAreaIndicator = null;
            }
        });
    }


    public final boolean isShsaContentId(String contentId) {
        // Example: SHSA12PAY3 and SHSAFREE1 match; SHSA12 does not, because it contains neither
        // PAY nor FREE.
        return contentId.startsWith("SHSA") && (contentId.contains("PAY") || contentId.contains("FREE"));
    }


    public static void requestPreviousContents(ReaderActivity activity, String url) {
        // The url argument is the current content id used to build the end function. The request
        // goes to the first previous id.
        activity.prepareEndFunction(url);
        // prepareEndFunction can leave endFunction null; then the request is only logged.
        if (activity.endFunction == null) {
            Log.e("PUBLIS", "ReaderActivity:requestPreviousContents fail to create EndFunctionDialog");
        } else {
            activity.endFunction.requestContent(activity.contentsItem.getPreviousContentIds()[0]);
        }
    }


    public final void notifyDownloadFinish(String contentId, String fileName, int result) {
        // Message 11 with FINISH_FILE passes the file name to the container and, if the container
        // accepts it, on to the page view.
        postDownloadingMessage(11, createDownloadingInfo(contentId, fileName, result, ObserverNotificationInfo.DownloadingInfo.NotifyType.DOWNLOADINGINFO_DOWNLOAD_FINISH_FILE));
    }


    public final void openViewer(String contentId) {
        // Launches the viewer for that content with an empty bundle of parameters.
        MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(contentId);
        ViewerStarter.launchViewer(this, item, new Bundle(), databaseManager, contentsManager);
    }


    public final void postLinkAnalytics(String uri) {
        runOnUiThread(new ReaderActivity$LinkAnalyticsRunnable(this, uri));
    }


    public static void requestNextContents(ReaderActivity activity, String url) {
        // Asks the end function to read the next content. If building it fails, the failure is
        // only logged.
        activity.prepareEndFunction(url);
        if (activity.endFunction == null) {
            Log.e("PUBLIS", "ReaderActivity:requestNextContents fail to create EndFunctionDialog");
        } else {
            activity.endFunction.performRead();
        }
    }


    public final void handleExtensionScheme(String contentsUrl) {
        // When the package exists, the url goes through ContentToDummyActivity and this viewer
        // finishes. When it needs review, the scheme is handled and the viewer stays, with
        // alertDialog cancelled if asked. Otherwise the scheme is handled and the viewer finishes.
        ExtensionSchemeUtils.doUriAction(this, contentsUrl, new ExtensionSchemeUtils.DoUriActionListener() {
            @Override
            public void onResult(boolean existPackage, boolean needReview, boolean cancelProgressDialog) {
                if (existPackage) {
                    Bundle param = new Bundle();
                    param.putString("url", contentsUrl);
                    Intent intent = new Intent(ReaderActivity.this, ContentToDummyActivity.class);
                    intent.putExtras(param);
                    ReaderActivity.this.startActivity(intent);
                    ReaderActivity.this.finish();
                } else if (needReview) {
                    if (cancelProgressDialog && alertDialog != null) {
                        alertDialog.cancel();
                    }
                    ExtensionSchemeUtils.handleExtensionScheme(ReaderActivity.this, contentsUrl);
                } else {
                    ExtensionSchemeUtils.handleExtensionScheme(ReaderActivity.this, contentsUrl);
                    ReaderActivity.this.finish();
                }
            }
        });
    }


    public final void executeResumeProcess() {
        if (isFinishing()) {
            Log.e("PUBLIS", "ReaderActivity:executeResumeProcess() activity is finishing");
            return;
        }
        // returning from a share: show the dialog and report the share type
        if (ShareUtils.sharedReadPending) {
            MGDialogManager.TwinBtnAlertDlgListenerWithCancel listener = new ReaderActivity$SharedReadDialogListener(this);
            // If the dialog cannot be shown, the listener's cancel runs at once. Share types 7, 8
            // and 9 map to the analytics labels; any other type sends nothing.
            if (MGDialogManager.showTwinButtonDialogWithCancel(this,
                    getString(com.talbeza.android.sh_onepiece.R.string.shared_read_dialog_title_text),
                    getString(com.talbeza.android.sh_onepiece.R.string.reader_ok), null, true, listener) == null) {
                listener.onCancel();
            }
            int shareType = ShareUtils.shareType;
            String label = shareType != 7 ? shareType != 8 ? shareType != 9 ? null : "share_on_line" : "share_on_facebook" : "share_on_twitter";
            if (label != null) {
                AnalyticsConfig.AnalyticsActionInterface analyticsAction = AnalyticsConfig.action;
                MGOnlineContentsListItem item = contentsItem;
                analyticsAction.sendEvent("viewer", "read_more_by_share", label, item.getTitle(), item.getAuthor(), null, null);
            }
            ShareUtils.sharedReadPending = false;
        }
        // From here the activity counts as in the foreground, set before the quick-start check.
        isInBackground = false;
        if (finishedFlag) {
            return;
        }
        // A purchase dialog still showing after its own resume ends the work here, so the end
        // function and the enquete are not resumed behind it.
        ContentBuyDlg buyDialog = this.buyDialog;
        if (buyDialog != null) {
            buyDialog.onResume();
            if (this.buyDialog.isDialogShowing()) {
                return;
            }
        }
        ContentBuyDlg bookBuyDialog = this.bookBuyDialog;
        if (bookBuyDialog != null) {
            bookBuyDialog.onResume();
            if (this.bookBuyDialog.isDialogShowing()) {
                return;
            }
        }
        // The end-function dialog resumes only when hasContentList is false.
        if (endFunction != null && !hasContentList) {
            endFunction.resumeDialog();
        }
        if (enquete != null) {
            enquete.onResume();
        }
    }


    public final void updatePurchaseButton(MGOnlineContentsListItem item) {
        // Code "0" on a completed item shows the free label, and other completed items show the
        // bought label. A null code disables the button with the cannot-purchase text. Anything
        // else shows the coin price with the issue number string.
        if (item.isCompletedLocked() && item.getCodeLocked() != null && item.getCodeLocked().equals("0")) {
            priceButton.setText(getString(com.talbeza.android.sh_onepiece.R.string.MGV_BOOKSELECT_FREE_LABEL));
        } else if (item.isCompletedLocked()) {
            priceButton.setText(getString(com.talbeza.android.sh_onepiece.R.string.MGV_ALREADY_BOUGHT));
        } else if (item.getCodeLocked() == null) {
            priceButton.setText(context.getString(com.talbeza.android.sh_onepiece.R.string.coin_price_impossible_purchase));
            priceButton.setEnabled(false);
        } else {
            priceButton.setText(String.format(getString(com.talbeza.android.sh_onepiece.R.string.coin_price), item.getIssueNumberStringLocked()));
        }
    }

    /**
     * Nothing happens while either dialog is showing. useCoinReceiptDlg picks the slot: buyDialog
     * when true, bookBuyDialog when false. A dialog already in its slot is reused as it was built,
     * with its original content id, until updateBuyState clears it. Coin-payable items purchase
     * with a check or a prompt; others show the default dialog. The listed failures close the
     * viewer.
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

                    ContentBuyDlg dialog = useCoinReceiptDlg ? activity.buyDialog : activity.bookBuyDialog;
                    if (activity.contentsItem.isCoinPayable()) {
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
        // -1 means slide. The SLIDE, CURL and SCROLL ordinals map to their types, and any other
        // value is retried with ReaderSettingsDlg.defaultPageAnimation.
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
            applyPageAnimation(ReaderSettingsDlg.defaultPageAnimation);
        }

    }


    /**
     * ページ送りの位置を更新する
     */
    public void refreshPageState() {
        // Both the seek bar and the index selection, when the index fragment exists, follow the
        // smallest visible page.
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
        // Starts an ACTION_VIEW activity for the uri through the stored context.
        context.startActivity(openIntent);
    }


    /**
     * ページ送りSeekBar更新
     *
     * @param pageNum
     */
    public void updateSeekBar(int pageNum) {
        // Vertical-scroll content has no seek bar. While analyzing, the bar is emptied and
        // disabled with a spinner only once, since a visible spinner means that is already done.
        // After analysis, seekBarLocked keeps the bar as it is.
        if (pageSeekBar == null) {
            return;
        }

        if (ReaderUtils.isVerticalScrollContents(contentsItem)) {
            return;
        } else if (!bookPageView.isAnalyzing()) {
            if (seekBarLocked) {
                return;
            }

            seekProgressBar.setVisibility(View.GONE);
            pageSeekBar.setEnabled(true);
            int totalPageCount = bookPageView.getTotalPageCount();

            pageSeekBar.setMax(Math.max(0, totalPageCount - 1));
            // Example with 10 pages on page 4: the progress is 6 right-to-left and 3
            // left-to-right.
            if (isRightToLeft()) {
                pageSeekBar.setProgress(totalPageCount - pageNum);
            } else {
                pageSeekBar.setProgress(pageNum - 1);
            }

            updatePageIndicator(pageNum);
        } else {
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
        // During a sync the call waits on the purchase manager. The first notification of any type
        // removes the observer and calls openItem again, which waits once more if the sync is
        // still running. Without an online item the activity finishes.
        if (purchaseContentsManager.isSyncing()) {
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
            contentsItem = MGContentsManager.getOnlineContentsItem(contentId);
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
        // A completed item with code "0" is free, and other completed items are bought. Volume 0
        // shows a JPY price from the formatted code, and volume 1 divides the code by 100 into
        // dollars, so 199 gives 1.99. Other volumes show ***.
        if (item.isCompletedLocked() && item.getCodeLocked().equals("0")) {
            priceButton.setText(getString(com.talbeza.android.sh_onepiece.R.string.MGV_BOOKSELECT_FREE_LABEL));
        } else if (item.isCompletedLocked()) {
            priceButton.setText(getString(com.talbeza.android.sh_onepiece.R.string.MGV_ALREADY_BOUGHT));
        } else if (item.getVolumeLocked() == 0) {
            priceButton.setText(String.format(getString(com.talbeza.android.sh_onepiece.R.string.price_format_JPY),
                    item.getCodeFormatted()));
        } else if (1 == item.getVolumeLocked()) {
            // セント単位の価格をドルに換算する
            Float price = Integer.valueOf(item.getCodeLocked()).intValue() / 100.0F;
            priceButton.setText(String.format(getString(com.talbeza.android.sh_onepiece.R.string.MGV_BOOKLIST_LABEL_FORMAT_PRICE_USD),
                    StringUtils.formatPrice(price.floatValue())));
        } else {
            priceButton.setText("***");
        }
    }


    /**
     * 現在位置のしおりを作成する
     */
    public BookMarkListItem createBookMark(String chapterId) {
        // Text content with a chapter id gets the content id, -1 extras and the chapter id as its
        // page reference. Novels store a progress percent: page 5 of 11 gives 5*100/10 = 50, and a
        // one-page book gives 0, kept within 0 to 100. Other content stores the page number. An
        // analyzing book stores -1, which onPause later removes.
        BookMarkListItem item = new BookMarkListItem();
        int currentPage = getCurrentPageNumber();
        if (BookInfoUtils.isTextContent(contentsItem) && chapterId != null) {
            item.setContentId(getContentId());
            item.setEx1(-1);
            item.setEx2(-1);
            item.setEx3(-1);
            item.setPageRef(chapterId);
        }
        if (!bookPageView.isAnalyzing()) {
            if (BookInfoUtils.getCategory(contentsItem) == BookInfoUtils.Category.NOVEL) {
                // 小説は進捗率(0～100)で保存する
                int totalPageCount = bookPageView.getTotalPageCount();
                int percent;
                if (totalPageCount > 1) {
                    percent = currentPage * 100 / (totalPageCount - 1);
                } else {
                    percent = 0;
                }
                if (percent < 0) {
                    percent = 0;
                }
                item.setPage(percent > 100 ? 100 : percent);
            } else {
                item.setPage(currentPage);
            }
        } else {
            item.setPage(-1);
        }
        item.setBookmarkDate(Long.valueOf(new Date().getTime()));
        // The date is set to now and then rounded by ViewerUtil.
        ViewerUtil.roundBookMarkTime(item);
        return item;
    }


    public final ObserverNotificationInfo.DownloadingInfo createDownloadingInfo(
            String argId, String argOrdernumber, int argFinishFlag,
            ObserverNotificationInfo.DownloadingInfo.NotifyType argKind) {
        // Progress is always 100, and the file name is kept in fileName.
        ObserverNotificationInfo.DownloadingInfo downloadItem = new ObserverNotificationInfo.DownloadingInfo();

        downloadItem.contentId = argId;
        downloadItem.fileName = argOrdernumber;
        downloadItem.progress = 100;
        downloadItem.notifyType = argKind;
        // The result code is what notifyChangeDownloadState and message 7 read as the error code.
        downloadItem.errorCode = argFinishFlag;

        return downloadItem;
    }


    /**
     * 終端ページダイアログを作成する
     */
    public final void prepareEndFunction(String contentId) {
        // Returns at once while an end function exists. If the end layers fail to load, the field
        // stays null, which every caller checks. The link url and first author name default to
        // empty strings. The cancel listener clears the field, so the next request builds a new
        // one.
        if (endFunction != null) {
            return;
        }
        EndFunction.EndFunctionDlgInfo dlgInfo = new EndFunction.EndFunctionDlgInfo();
        EndFunction.EnqueteDlgInfo enqueteInfo = new EndFunction.EnqueteDlgInfo();
        if (!endFunctionUtils.loadEndLayers(dlgInfo, enqueteInfo)) {
            return;
        }
        String linkUrl = endFunctionUtils.hasLinkUrl() && endFunctionUtils.getLinkUrl() != null
                ? endFunctionUtils.getLinkUrl() : "";
        String[] authorNames = contentsItem.getAuthorNames();
        String authorName = authorNames != null && authorNames.length > 0 ? authorNames[0] : "";
        dlgInfo.linkUrl = linkUrl;
        dlgInfo.authorName = authorName;
        boolean isSerial = MGContentsManager.isEpisode(contentId);
        endFunction = new EndFunction(this, getContentId(), isSerial, endFunctionOption,
                endFunctionRequest, databaseManager, purchaseContentsManager,
                downloadServiceManager, fileManager, downloadManager, ppvManager,
                coinManager, syncManager, networkConnection, dlgInfo, enqueteInfo, publisherId);
        endFunction.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface di) {
                ReaderActivity.this.onEndFunctionClosed();
                endFunction = null;
            }
        });
    }


    /**
     * UIスレッドでUriを開く
     */
    public final void startViewIntentLater(final Uri uri) {
        // Defers startViewIntent to the main handler, so it runs on the main thread after the work
        // already queued there.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                startViewIntent(uri);
            }
        });
    }


    public final void notifyDownloaded(String contentId, String fileName, int resultCode) {
        // Message 7 with DOWNLOADED updates the progress bar and informs the container.
        postDownloadingMessage(7, createDownloadingInfo(contentId, fileName, resultCode,
                ObserverNotificationInfo.DownloadingInfo.NotifyType.DOWNLOADINGINFO_DOWNLOADED));
    }


    public void setButtonEnabled(boolean enable){
        // Enables or disables the page-history back button; message 19 enables it.
        actionButton.setEnabled(enable);
    }


    public static void requestSelectedContents(ReaderActivity activity, String contentId, String selectedId) {
        // Asks the end function to open the selected content. If building it fails, the failure is
        // only logged.
        activity.prepareEndFunction(contentId);
        if (activity.endFunction == null) {
            Log.e("PUBLIS", "ReaderActivity:requestSelectedContents fail to create EndFunctionDialog");
        } else {
            activity.endFunction.requestContent(selectedId);
        }
    }


    /**
     * ダウンロード進捗状況に合わせたレイアウトにチェンジ
     */
    public static void notifyChangeDownloadState(ReaderActivity activity,
            ObserverNotificationInfo.DownloadingInfo item) {
        // Needs both the item and the container. FINISH_FILE gives FINISH_DOWNLOAD. DOWNLOADED
        // with -11 gives FAIL_CHANGE_REQUEST, any other nonzero code gives DISCONNECT, and 0 gives
        // nothing. START_FILE gives CONNECTED. isConnected follows each case.
        if (activity.contentsItem == null) {
            Log.e("PUBLIS", "ReaderActivity:notifyChangeDownloadState() item is null");
            return;
        } else if (activity.container == null) {
            Log.e("PUBLIS", "ReaderActivity:notifyChangeDownloadState() container is not initialized");
            return;
        }

        FileSystemContainerUtils.DownloadNotifyType type = null;
        if (item.notifyType ==
                ObserverNotificationInfo.DownloadingInfo.NotifyType.DOWNLOADINGINFO_DOWNLOAD_FINISH_FILE) {
            type = FileSystemContainerUtils.DownloadNotifyType.FINISH_DOWNLOAD;
        } else if (item.notifyType ==
                ObserverNotificationInfo.DownloadingInfo.NotifyType.DOWNLOADINGINFO_DOWNLOADED) {
            if (item.errorCode == -11) {
                activity.isConnected = true;
                type = FileSystemContainerUtils.DownloadNotifyType.FAIL_CHANGE_REQUEST;
            }
            else if (!activity.isNormalDownloadStatus(item.errorCode)) {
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

        if (type != null) {
            Container container = activity.container;
            if (container instanceof FileSystemContainerUtils.PublisFileSystemContainerInterface) {
                FileSystemContainerUtils.PublisFileSystemContainerInterface interfaceObj =
                        (FileSystemContainerUtils.PublisFileSystemContainerInterface) container;

                // For a finished file the container is asked first. If it accepts, the page view
                // is told the path without its .enc suffix, so p/001.jpg.enc becomes p/001.jpg.
                if (type == FileSystemContainerUtils.DownloadNotifyType.FINISH_DOWNLOAD &&
                        item.fileName != null &&
                        interfaceObj.handleDownloadNotify(type, item.fileName)){
                    String resultPath = item.fileName;
                    if(resultPath.endsWith(".enc")){
                        //ファイルパス 後ろの「.enc」削除
                        resultPath = resultPath.substring(0, resultPath.length() - 4);
                    }
                    activity.bookPageView.onDownloadFinished(resultPath);
                }

                String targetName = interfaceObj.getTargetName();
                // A downloaded notice with code -7 restarts the download of the container's target
                // when that file is missing under the content folder.
                if (item.notifyType == ObserverNotificationInfo.DownloadingInfo.NotifyType.DOWNLOADINGINFO_DOWNLOADED
                        && item.errorCode == -7) {
                    String contentId = activity.getContentId();
                    if( targetName != null ){
                        StringBuilder sb = new StringBuilder(contentId);
                        sb.append(File.separatorChar).append(targetName);
                        if( !activity.fileManager.exists(sb.toString())){
                            activity.downloadTargetListener.startDownload(targetName);
                        }
                    }
                }
            }
            else {
                // Containers that do not use the file system get message 13 instead.
                activity.sendRefreshMessage();
            }
        }
    }


    public void sendDelayedMessage(long span) {
        // Queues message 2 after the given delay in milliseconds.
        mainHandler.sendEmptyMessageDelayed(2, span);
    }

    public void postDownloadingMessage(int what, ObserverNotificationInfo.DownloadingInfo downloadingInfo) {
        // The same info object is not queued twice for the same code. The check matches obj by
        // reference, so separate objects with equal fields are both sent.
        if (! mainHandler.hasMessages(what, downloadingInfo)) {
            Message msg = Message.obtain(mainHandler, what, downloadingInfo);
            mainHandler.sendMessage(msg);
        }
    }


    public final void animateAndHideView(final View v) {
        if (null == v) {
            return;
        }

        // v must be an ImageView. The set fades in, fades out from the longer offset, and at the
        // end leaves the view transparent, GONE and released.
        final ImageView imageView = (ImageView) v;

        final int shortDelayMs = this.shortDelay;
        final int longDelayMs = this.longDelayMs;
        final int animationDurationMs = this.animationDurationMillis;

        Animation.AnimationListener listener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (null == imageView) {
                    return;
                }

                imageView.setAlpha(0.f);
                imageView.setVisibility(View.GONE);
                ViewUtil.releaseView(imageView);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };
        Animation animationFadeIn = android.view.animation.AnimationUtils.loadAnimation(imageView.getContext(), R.anim.fade_in);
        animationFadeIn.setDuration(AnimationUtils.defaultDuration(shortDelayMs));
        Animation animationFadeOut = android.view.animation.AnimationUtils.loadAnimation(imageView.getContext(), R.anim.fade_out);
        animationFadeOut.setStartOffset(AnimationUtils.defaultDuration(longDelayMs));
        animationFadeOut.setDuration(AnimationUtils.defaultDuration(animationDurationMs));
        final AnimationSet set = new AnimationSet(true);
        set.addAnimation(animationFadeIn);
        set.addAnimation(animationFadeOut);
        AnimationUtils.setAnimationListener(set, listener);

        imageView.startAnimation(set);
    }


    public static boolean isDetectActionIntent(final Intent intent) {
        String action = intent.getAction();

        // A null or empty action is never one of the error actions.
        if (null == action || 0 == action.length()) {
            return false;
        }

        // 該当するアクション文字列が存在するか判定する。
        if (action.equals(ACTION_DETECT_EMPTY_SPACE)) {
            return true;
        }

        if (action.equals(ACTION_DETECT_BAD_CONTENT)) {
            return true;
        }

        if (action.equals(ACTION_DETECT_NO_SUCH_FILE)) {
            return true;
        }

        if (action.equals(ACTION_DETECT_UNCERTAIN_ERROR)) {
            return true;
        }

        return false;
    }


    public static void dispatchUri(final ReaderActivity readerActivity, final Uri uri) {
        // Link analytics are sent only when a content id is known; the jump itself always runs on
        // the UI thread.
        String contentId = readerActivity.getContentId();
        if (null != contentId) {
            readerActivity.postLinkAnalytics(uri.toString());
        }
        readerActivity.runOnUiThread(new ReaderActivity$GoPageAtReferenceRunnable(readerActivity, uri));
    }


    public final void openUri(final Uri u) {
        final String url = u.toString();
        // Analytics for every link are posted to the UI thread before the link is handled.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                String genreId = MGDatabaseManager.getGenre(contentsItem);
                String actionType = MGDatabaseManager.GA_TRACKER_ACTION_TYPE_VIEWER_HYPERLINK;
                String actionLabel = url;
                Object source = this;
                MGDatabaseManager.sendGaTrackerData(context, genreId, actionType, actionLabel, source);
            }
        });

        // page: links jump to that page number, so page:12 goes to page 12. A suffix that is not a
        // number falls through to scheme handling.
        if (url.startsWith("page:")) {
            try {
                int pageId = Integer.parseInt(url.substring(5));
                bookPageView.goPageAtNumber(pageId, null);

                return;
            }
            catch (NumberFormatException e) {
                // nop.
            }
        }

        final String scheme = u.getScheme();

        // Links without a scheme are ignored.
        if (scheme == null) {
            return;
        }

        ExtensionSchemeUtils.ExtensionSchemeListener listener = new ExtensionSchemeUtils.ExtensionSchemeListener() {
            @Override
            public void onCheckConnect(boolean isCheckConnectSuccess) {
                // リンク先を表示する処理。
                if (!isCheckConnectSuccess) {
                    return;
                }

                Intent browser = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browser);
            }
        };

        // Extension schemes are handled for every link that has a scheme. http and https links
        // then also open the browser below.
        ExtensionSchemeUtils.handleExtensionScheme(this, url, contentsItem, isPpvContent, allowNativeScheme, listener);

        // A com-access-browser=true query parameter, checked on the lower-cased url, asks for
        // confirmation before opening; otherwise the browser opens at once. If the dialog cannot
        // be shown, its cancel runs, which does nothing.
        if (scheme.equalsIgnoreCase("http")||scheme.equalsIgnoreCase("https")) {

            boolean useAccessBrowser = false;

            String ss = Uri.parse(url.toLowerCase()).getQueryParameter("com-access-browser");
            if (ss != null) {
                useAccessBrowser = ss.equals("true");
            }

            if (useAccessBrowser) {
                MGDialogManager.TwinBtnAlertDlgListenerWithCancel twinButtonListener = new MGDialogManager.TwinBtnAlertDlgListenerWithCancel() {
                    @Override
                    public void onResult(boolean positiveButton) {
                        // Only the positive button opens the browser.
                        if (!positiveButton) {
                            return;
                        }
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("useExtInterface", true);
                        bundle.putInt("screenOrientation", -1);

                        try {
                            BrowserStarter.open(context, u.toString(), BrowserStarter.BrowserType.DEFAULT, bundle);
                        } catch (OutOfMemoryError ex) {
                            ex.printStackTrace();
                            closeViewer();
                        } catch (NullPointerException ex) {
                            ex.printStackTrace();
                            closeViewer();
                        } catch (Resources.NotFoundException ex) {
                            ex.printStackTrace();
                            closeViewer();
                        } catch (InflateException ex) {
                            ex.printStackTrace();
                            closeViewer();
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                };

                MGDialogManager.TwinBtnAlertDlgListenerWithCancel dismissListener = twinButtonListener;

                String confirmTitle = String.format(
                        context.getString(R.string.reader_move_other_confirm),
                        context.getString(R.string.reader_move_other_confirm_browser)
                );
                if (null == MGDialogManager.showTwinButtonDialogWithCancel(context,
                        confirmTitle,
                        context.getString(R.string.reader_ok) ,
                        context.getString(R.string.reader_cancel),
                        true ,
                        dismissListener
                )) {
                    dismissListener.onCancel();
                }
            } else {
                Bundle bundle = new Bundle();
                bundle.putBoolean("useExtInterface", true);
                bundle.putInt("screenOrientation", -1);

                try {
                    BrowserStarter.open(context, u.toString(), BrowserStarter.BrowserType.DEFAULT, bundle);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    closeViewer();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    closeViewer();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                    closeViewer();
                } catch (InflateException e) {
                    e.printStackTrace();
                    closeViewer();
                }
            }
        }
    }


    public final void openBookMark(final BookMarkListItem item) {
        // The page reference is parsed and dispatched on the main handler, the same way as a link
        // in the book.
        final Uri uri = Uri.parse(item.getPageRef());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                dispatchUri(ReaderActivity.this, uri);
            }
        });
    }


    public final void openContentAndFinish(String s, Bundle params) {
        // The new viewer is launched only when its item is known, but this viewer finishes either
        // way. Setting bookmarkDialogShown keeps onDestroy from resetting the bookmark dialog
        // state that the next viewer uses.
        MGOnlineContentsListItem contentsItem = MGContentsManager.getOnlineContentsItem(s);
        if (null != contentsItem) {
            ViewerStarter.launchViewer(this, contentsItem, params, databaseManager, contentsManager);
        }
        bookmarkDialogShown = true;

        ViewerStarter.isFlagEnabled();

        finish();
    }


    public final void showFinishWarningDialog(MGDialogManager.TwinBtnAlertDlgListener listener) {
        // Asks before leaving; the listener gets true for the finish button.
        MGDialogManager.showTwinButtonDialog(
                this,
                getString(R.string.finish_viewer_warning_dlg_msg),
                getString(R.string.finish_viewer_warning_dlg_finish),
                getString(R.string.dialog_cancel),
                listener);
    }


    public final boolean isV2ColorContents(MGOnlineContentsListItem contentsListItem) {
        // Null items and items without that work token are not V2 color content.
        return null != contentsListItem && ! TextUtils.isEmpty(contentsListItem.getExtraText4())
                && contentsListItem.getExtraText4().equals("ONE_PIECE_V2_COLOR");
    }


    public final boolean isIndexZero(final int layoutIndex) {
        if (0 == layoutIndex) {
            return true;
        }
        else {
            return false;
        }
    }

    // Members below are called by the merged pieces but were written in none of them.

    /** Shows the end function dialog again when one exists. */
    public final void showEndFunctionDialog() {
        if (endFunction != null) {
            endFunction.showDialog();
        }
    }

    /** Called when the end function or enquete dialog is cancelled; a pending request is dropped. */
    public final void onEndFunctionClosed() {
        endFunctionPending = false;
    }

    /** Readies the overlay controls before the main menu is shown. */
    public final void prepareMainMenu() {
        updateControlVisibility();
    }

    /** Hides the main menu when shown, else shows it. */
    public final void toggleMainMenu() {
        if (isMainMenuShown()) {
            hideMainMenu();
        } else {
            showMainMenu();
        }
    }

    /**
     * Whether the drawer may be shown for the item: not in look-inside mode, and for shared paid
     * content only when it is V2 color content (the rules initReader hides the drawer by).
     */
    public final boolean canShowDrawer(MGOnlineContentsListItem item) {
        return !isLookInside && (!isShsaContentId(item.getContentsId()) || isV2ColorContents(item));
    }

    /** Whether purchase information and the end-page advertisement may be shown (free content). */
    public final boolean shouldShowPurchaseInfo() {
        return isFreeContent;
    }

    /** Whether a download result code reports success. */
    public final boolean isNormalDownloadStatus(int errorCode) {
        return errorCode == 0;
    }

    /** Web view client of the advertisement views: a tapped link is opened like a link in the book. */
    public static class ReaderWebViewClient extends WebViewClient {
        public final ReaderActivity activity;

        public ReaderWebViewClient(ReaderActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            activity.openUri(Uri.parse(url));
            return true;
        }
    }

    /** Closes the viewer when the out-of-memory message is confirmed or cancelled. */
    public static class OutOfMemoryDialogListener implements MGDialogManager.SingleBtnAlertDlgListenerWithCancel {
        public final ReaderActivity activity;

        public OutOfMemoryDialogListener(ReaderActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onConfirm() {
            activity.closeViewer();
        }

        @Override
        public void onCancel() {
            activity.closeViewer();
        }
    }

    /** Closes the viewer when the message that the book could not be opened is confirmed or cancelled. */
    public static class ContainerErrorDialogListener implements MGDialogManager.SingleBtnAlertDlgListenerWithCancel {
        public final ReaderActivity activity;

        public ContainerErrorDialogListener(ReaderActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onConfirm() {
            activity.closeViewer();
        }

        @Override
        public void onCancel() {
            activity.closeViewer();
        }
    }

    /**
     * Receives the broadcasts of the viewer's other screens: when one comes to the front the page
     * is dropped, and when rendering is to restart the settings are applied again (message 10).
     */
    public static class ReaderBroadcastReceiver extends BroadcastReceiver {
        public final ReaderActivity activity;

        public ReaderBroadcastReceiver(ReaderActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.talbeza.android.sh_onepiece.ViewerUtil.ACTION_ONCHANGE_OTHER_APP".equals(action)) {
                activity.bookPageView.onStop();
            } else if ("com.talbeza.android.sh_onepiece.ViewerUtil.ACTION_RESTART_RENDERING".equals(action)) {
                activity.mainHandler.sendEmptyMessage(10);
            }
        }
    }

    /** Fills the slide menu each time the drawer opens. */
    public static class ReaderActivityDrawerListener extends DrawerLayout.SimpleDrawerListener {
        public final ReaderActivity activity;

        public ReaderActivityDrawerListener(ReaderActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            ReaderActivity.showSlideMenu(activity);
        }
    }

    /** Opens the right-hand drawer (gravity 5 is Gravity.RIGHT). */
    public static class DrawerButtonClickListener implements View.OnClickListener {
        public final ReaderActivity activity;

        public DrawerButtonClickListener(ReaderActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            activity.drawerLayout.openDrawer(5);
        }
    }

    /**
     * While the book is read the seek bar shows progress; once its pages are known the viewer is
     * ready, positions are saved and the loading screen goes.
     */
    public static class ReaderAnalysisListener implements BookPageView.AnalysisListener {
        public final ReaderActivity activity;

        public ReaderAnalysisListener(ReaderActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAnalysisStarted() {
            activity.refreshPageState();
        }

        @Override
        public void onAnalysisFinished() {
            // The reading direction is known once the book is read; right-to-left is the default.
            if (!((EpubPublication) activity.container.getPublication()).isRightToLeft()) {
                activity.pageDirection = BookInfoUtils.PageDirection.TO_LEFT;
            }
            // The direction is set before refreshPageState, so the seek bar maps pages the right
            // way. isViewerReady is set before onBookLoaded, so positions saved from now on go to
            // the database.
            activity.isViewerReady = true;
            activity.refreshPageState();
            ReaderActivity.onBookLoaded(activity);
        }
    }

    /** Updates the ads, drawer, seek bar and index for the pages now on screen. */
    public static class ReaderPageChangeListener implements BookPageView.PageChangeListener {
        public final ReaderActivity activity;

        public ReaderPageChangeListener(ReaderActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPageChanged() {
            ReaderActivity.onPageChanged(activity);
            activity.refreshPageState();
            ReaderActivity.showPpvDialogIfNeeded(activity);
        }
    }

    /** Marks the book as read to its end and asks for the end function (message 5). */
    public static class ReaderEndOfBookListener implements BookPageView.EndOfBookListener {
        public final ReaderActivity activity;

        public ReaderEndOfBookListener(ReaderActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onEndOfBook() {
            activity.endReached = true;
            activity.readFinished = true;
            activity.mainHandler.sendEmptyMessage(5);
        }
    }

    /**
     * A tap in the left or right page-move area turns the page (messages 26 and 27, whose side
     * follows the reading direction); a tap elsewhere shows or hides the main menu (1 and 2).
     */
    public static class ReaderTapEventListener implements BookPageView.TapEventListener {
        public final ReaderActivity activity;

        public ReaderTapEventListener(ReaderActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onTap(MotionEvent event) {
            // Example: in a right-to-left book a tap in the left area sends 26, which moves LEFT;
            // in a left-to-right book the same tap sends 27, which also moves LEFT. So the page
            // always moves toward the side tapped. Taps elsewhere send 2 when the menu is shown
            // and 1 otherwise.
            boolean isNovel = BookInfoUtils.getCategory(activity.contentsItem) == BookInfoUtils.Category.NOVEL;
            ViewerUtil.TapPageMoveDirection direction = ViewerUtil.getTapPageMoveDirection(activity, event.getX(), event.getY(), isNovel);
            if (direction == ViewerUtil.TapPageMoveDirection.LEFT) {
                activity.mainHandler.sendEmptyMessage(activity.isRightToLeft() ? 26 : 27);
            } else if (direction == ViewerUtil.TapPageMoveDirection.RIGHT) {
                activity.mainHandler.sendEmptyMessage(activity.isRightToLeft() ? 27 : 26);
            } else {
                activity.mainHandler.sendEmptyMessage(activity.isMainMenuShown() ? 2 : 1);
            }
        }
    }

    /** Supplies a translucent view laid over a link area. */
    public static class ReaderLinkAreaHighlightViewProvider implements BookPageView.LinkAreaHighlightViewProvider {
        public final ReaderActivity activity;

        public ReaderLinkAreaHighlightViewProvider(ReaderActivity activity) {
            this.activity = activity;
        }

        @Override
        public View getLinkAreaHighlightView() {
            // A new view is made on every call.
            View view = new View(activity);
            view.setBackgroundColor(0x330000FF);
            return view;
        }
    }
}
