package com.talbeza.android.sh_onepiece.viewer.ibunko;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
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
import android.widget.ViewAnimator;
import com.talbeza.android.sh_onepiece.ExtendUriAction;
import com.talbeza.android.sh_onepiece.PBApplication;
import com.talbeza.android.sh_onepiece.app.CustomActivity;
import com.talbeza.android.sh_onepiece.common.CoinManager;
import com.talbeza.android.sh_onepiece.common.MGAccountManager;
import com.talbeza.android.sh_onepiece.common.MGContentsManager;
import com.talbeza.android.sh_onepiece.common.MGDatabaseManager;
import com.talbeza.android.sh_onepiece.common.MGDialogManager;
import com.talbeza.android.sh_onepiece.common.MGDownloadManager;
import com.talbeza.android.sh_onepiece.common.MGDownloadServiceManager;
import com.talbeza.android.sh_onepiece.common.MGFileManager;
import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_onepiece.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_onepiece.common.NetworkConnection;
import com.talbeza.android.sh_onepiece.common.PpvManager;
import com.talbeza.android.sh_onepiece.preference.PublisPreferenceManager;
import com.talbeza.android.sh_onepiece.sync.SyncManager;
import com.talbeza.android.sh_onepiece.util.BookInfoUtils;
import com.talbeza.android.sh_onepiece.util.DownloadErrDialogUtils;
import com.talbeza.android.sh_onepiece.viewer.common.ActivityOrientationController;
import com.talbeza.android.sh_onepiece.viewer.common.ContentBuyDlg;
import com.talbeza.android.sh_onepiece.viewer.common.ContentCheckUtil;
import com.talbeza.android.sh_onepiece.viewer.common.EndFunction;
import com.talbeza.android.sh_onepiece.viewer.common.EndFunctionUtils;
import com.talbeza.android.sh_onepiece.viewer.common.IndexFragment;
import com.talbeza.android.sh_onepiece.viewer.ibunko.amoad.DFPAdsContainerView;
import com.talbeza.android.sh_onepiece.viewer.ibunko.amoad.DFPAdsView;
import com.talbeza.android.sh_onepiece.viewer.ibunko.epub.FileSystemContainerUtils;
import com.talbeza.android.sh_onepiece.viewer.ibunko.fivead.FiveAdvertisementView;
import com.talbeza.android.sh_onepiece.viewer.magazine.MGFragmentStubMenu;
import com.talbeza.android.sh_onepiece.widget.CustomDrawerLayout;
import com.talbeza.android.sh_onepiece.widget.CustomProgressBarLayout;
import com.talbeza.android.sh_onepiece.widget.TapAreaIndicator;
import com.talbeza.bookreader.AdvertisementViewProvider;
import com.talbeza.bookreader.BookPageView;
import com.talbeza.bookreader.CustomViewHiddenCallback;
import com.talbeza.bookreader.CustomViewListener;
import com.talbeza.bookreader.container.Container;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observer;
import java.util.concurrent.ExecutorService;

/**
 * Reader screen state, held in public fields. The volatile fields are the ones read or written
 * across threads; the rest carry no visibility guarantee.
 */
public class ReaderActivity extends CustomActivity {

    // Lazily creates the advertisement view for the given url
    private class AdvertisementItem
    {
        public AdvertisementView view = null;
        /**
         * Fixed at construction; a null url reaches loadAd unchanged on first use.
         */
        public final String url;
        
        public AdvertisementItem(String url)
        {
            this.url = url;
        }
        
        /**
         * Later calls return the same cached instance and do not load the url again. Nothing is
         * synchronized, so two threads calling at once could each build a view.
         */
        public AdvertisementView getView()
        {
            if (view == null)
            {
                // Built with the outer activity's context and WebViewClient, so every ad item
                // shares the same client.
                AdvertisementView newView = new AdvertisementView(ReaderActivity.getContext(ReaderActivity.this), null);
                newView.setWebViewClient(ReaderActivity.getWebViewClient(ReaderActivity.this));
                newView.setRawWebViewLayout();
                newView.initialize();
                // Fills whatever parent it is later added to; the caller decides where it is
                // attached.
                newView.setLayoutParams(new ViewGroup.LayoutParams(
                                         ViewGroup.LayoutParams.MATCH_PARENT,
                                         ViewGroup.LayoutParams.MATCH_PARENT));
                // The field is set only after configuration finishes, so no caller ever sees a
                // half-set-up view. It is set before loadAd, so if loadAd throws, later calls
                // return this view without retrying the load.
                view = newView;
                view.loadAd(url);
            }
            
            return view;
        }
    }

    /**
     * Each action is built with new String, so it is a distinct object from an equal literal.
     * Compare received actions with equals, never with ==.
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
    public String bookId;
    public String pageLabel;
    public String publisherId;
    public LinearLayout menuLayout;
    public AlertDialog alertDialog;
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
    public String currentKey;
    public String adLinkUrl;
    public BookPageView bookPageView;
    public ViewAnimator topAnimator;
    public ViewAnimator bottomAnimator;
    public ViewAnimator adFlipper;
    /**
     * Volatile so a value written on one thread is seen by reads on another without locking.
     */
    public volatile int lastPageIndex;
    public volatile EndFunctionUtils endFunctionUtils;
    public Runnable hideLoadingRunnable;
    public Context context;
    public ActivityOrientationController orientationController;
    public ProgressBar progressBar;
    public View customView;
    public Button exitBookButton;
    public CustomViewHiddenCallback customViewCallback;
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
    /**
     * Plain flag with no volatile, so it is only consistent when read and written on one thread.
     */
    public boolean isDirty;
    public Button drawerButton;
    public String contentId;
    public CustomDrawerLayout drawerLayout;
    /**
     * Not final, so each instance can change its delays. Only longDelayMs names its unit in the
     * field name.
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
    public PageSwitcherDialogInterface pageSwitcherDialog = null;
    public boolean isLoadingAdvertisement = false;
    public boolean hasContentList;
    public boolean isPpvContent;
    public boolean allowNativeScheme;
    public boolean adsEnabled;
    public boolean isViewerReady;
    public boolean isPageChanging;
    public boolean isMenuShown;
    public boolean isInitialized;
    public boolean isContentOpened;
    public boolean isFinished;
    /**
     * Final, so it must be assigned exactly once during construction and is never replaced.
     */
    public final Handler uiHandler;
    public final FileSystemContainerUtils.NotifyDownloadTargetInterface downloadTargetListener;
    /**
     * Also final; it cannot be swapped after construction.
     */
    public final Handler mainHandler;
    public View contentView;
    /**
     * Plain HashMap with no locking. A null key or value is accepted, and putting an existing key
     * replaces the earlier entry.
     */
    public final HashMap<String, ImageView> imageViewCache;
    /**
     * Volatile so a cancel set on one thread is seen by a loader running on another.
     */
    public volatile boolean isLoadingCanceled;
    public ExtendUriAction extendUriAction;
    public boolean hasPartialDownload;
    /**
     * Not final, so the whole map can be replaced. Code holding the old map keeps its own
     * reference.
     */
    public HashMap<String, AdvertisementItem> adItems;
    public String currentAdKey;
    public final WebViewClient webViewClient;
    public boolean isAdLoaded;
    /**
     * isOpening and isClosing are separate volatile flags. Reading both is not atomic, so a change
     * can land between the two reads.
     */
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
     * The list reference is final but its contents are not. Adding or clearing entries is still
     * allowed, with no locking.
     */
    public final ArrayList<String> historyList;
    public final DownloadErrDialogUtils downloadErrDialogUtils;
    public ExecutorService executor;
    public boolean drawerOpened;
    public Runnable pendingRunnable;
    public View.OnClickListener clickListener;
    public final ContentBuyDlg.RequestInterface buyRequestInterface;
    public final EndFunction.RequestInterface endFunctionRequest;
    public final EpubBookMarkDialog.EpubBookMarkDialogInterface bookMarkDialogInterface;
    public AdvertisementViewProvider adViewProvider;
}
