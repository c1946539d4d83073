package com.talbeza.android.sh_onepiece.viewer.ibunko;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.InflateException;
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
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.talbeza.android.ibunko.Config;
import com.talbeza.android.sh_onepiece.ExtendUriAction;
import com.talbeza.android.sh_onepiece.PBApplication;
import com.talbeza.android.sh_onepiece.app.CustomActivity;
import com.talbeza.android.sh_onepiece.common.CoinManager;
import com.talbeza.android.sh_onepiece.common.MGDatabaseManager;
import com.talbeza.android.sh_onepiece.common.MGDialogManager;
import com.talbeza.android.sh_onepiece.common.MGDownloadManager;
import com.talbeza.android.sh_onepiece.common.MGDownloadServiceManager;
import com.talbeza.android.sh_onepiece.common.MGFileManager;
import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_onepiece.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_onepiece.sync.SyncManager;
import com.talbeza.android.sh_onepiece.util.BookInfoUtils;
import com.talbeza.android.sh_onepiece.viewer.common.ContentBuyDlg;
import com.talbeza.android.sh_onepiece.viewer.common.ContentCheckUtil;
import com.talbeza.android.sh_onepiece.viewer.common.EndFunction;
import com.talbeza.android.sh_onepiece.viewer.common.EndFunctionUtils;
import com.talbeza.android.sh_onepiece.viewer.common.IndexFragment;
import com.talbeza.android.sh_onepiece.viewer.common.ViewerUtil;
import com.talbeza.android.sh_onepiece.viewer.ibunko.amoad.DFPAdsContainerView;
import com.talbeza.android.sh_onepiece.viewer.ibunko.amoad.DFPAdsView;
import com.talbeza.android.sh_onepiece.viewer.ibunko.epub.FileSystemContainerUtils;
import com.talbeza.android.sh_onepiece.viewer.ibunko.fivead.FiveAdvertisementView;
import com.talbeza.android.sh_onepiece.viewer.magazine.MGFragmentStubMenu;
import com.talbeza.android.sh_onepiece.widget.CustomDrawerLayout;
import com.talbeza.android.sh_onepiece.widget.CustomProgressBarLayout;
import com.talbeza.android.sh_onepiece.widget.TapAreaIndicator;
import com.talbeza.android.util.AnimationUtils;
import com.talbeza.bookreader.BookPageView;
import com.talbeza.bookreader.CustomViewHiddenCallback;
import com.talbeza.bookreader.container.Container;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observer;

// Static accessors and helpers of the reader screen: slide menu, loading timeout,
// page state and advertisement handling.
public class ReaderActivity extends CustomActivity {
    /**
     * These are created with new String, so each constant is its own instance. Compare actions
     * with equals; Intent action matching already does this.
     */
    public static final String ACTION_SHOW_LOADING_DIALOG = new String("com.talbeza.android.sh_onepieceReaderActivity.ACTION_SHOW_LOADING_DIALOG");
    public static final String ACTION_DISMISS_LOADING_DIALOG = new String("com.talbeza.android.sh_onepieceReaderActivity.ACTION_DISMISS_LOADING_DIALOG");
    public static final String ACTION_CLOSE_ACTIVITY = new String("com.talbeza.android.sh_onepieceReaderActivity.ACTION_CLOSE_ACTIVITY");
    public static final String ACTION_DETECT_EMPTY_SPACE = new String("com.talbeza.android.sh_onepieceReaderActivity.ACTION_DETECT_EMPTY_SPACE");
    public static final String ACTION_DETECT_BAD_CONTENT = new String("com.talbeza.android.sh_onepieceReaderActivity.ACTION_DETECT_BAD_CONTENT");
    public static final String ACTION_DETECT_NO_SUCH_FILE = new String("com.talbeza.android.sh_onepieceReaderActivity.ACTION_DETECT_NO_SUCH_FILE");
    public static final String ACTION_DETECT_UNCERTAIN_ERROR = new String("com.talbeza.android.sh_onepieceReaderActivity.ACTION_DETECT_UNCERTAIN_ERROR");
    public String frontAdUrl;
    public MGFragmentStubMenu stubMenu;
    public Button button;
    public String lastAdUrl;
    public String lastAdId;
    public LinearLayout reloadBalloonLayout;
    public AlertDialog viewerDialog;
    public String adLabel;
    public ImageButton prevContentButton;
    public ImageButton nextContentButton;
    public boolean stopped;
    public ViewAnimator menuAnimator;
    public boolean viewerReady;
    public MGOnlineContentsListItem contentItem;
    public Container container;
    public IndexFragment indexFragment;
    public FrameLayout endAdFrame;
    public PBApplication application;
    public DFPAdsContainerView dfpAdsContainer;
    public MGDatabaseManager databaseManager;
    public DFPAdsView dfpAdsView;
    public MGPurchaseContentsManager purchaseContentsManager;
    public FiveAdvertisementView fiveAdView;
    public MGFileManager fileManager;
    public FANAdsTopView fanAdsTopView;
    public MGDownloadServiceManager downloadServiceManager;
    public MGDownloadManager downloadManager;
    public MGDialogManager loadingDialogManager;
    public SyncManager syncManager;
    public CoinManager coinManager;
    public String contentPath;
    public String contentKey;
    public BookPageView bookPageView;
    public ViewAnimator headerAnimator;
    public ViewAnimator footerAnimator;
    public ViewAnimator toolbarAnimator;
    /**
     * volatile makes single reads and writes visible across threads, but increments such as
     * requestCount++ are not atomic.
     */
    public volatile int requestCount;
    public volatile EndFunctionUtils endFunctionUtils;
    public Runnable pendingRunnable;
    public Context context;
    public ProgressBar loadingProgressBar;
    public View endView;
    public Button reloadButton;
    public CustomViewHiddenCallback customViewHiddenCallback;
    public FrameLayout contentFrame;
    public CustomProgressBarLayout progressBarLayout;
    public ContentCheckUtil.ContentCheckUtilForViewer contentCheckUtil;
    public TextView pageText;
    public SeekBar pageSeekBar;
    public ProgressBar pageProgressBar;
    public BookInfoUtils.PageDirection pageDirection;
    public Observer contentsObserver;
    public Observer purchaseObserver;
    public AdvertisementItem frontAdItem;
    public AdvertisementItem lastAdItem;
    public boolean adShown;
    public String frontAdId;
    public CustomDrawerLayout drawerLayout;
    /**
     * Default durations are in milliseconds. The reload balloon fade below uses its own 500 ms
     * value rather than these fields.
     */
    public int animationDurationMillis = 500;
    public int loadingDelayMillis = 2000;
    public int fadeDurationMillis = 500;
    public RelativeLayout rootLayout = null;
    public View overlayView = null;
    public TapAreaIndicator tapAreaIndicator = null;
    public boolean overlayShown = false;
    public ContentBuyDlg contentBuyDialog = null;
    public ContentBuyDlg nextContentBuyDialog = null;
    public PageSwitcherDialogInterface pageSwitcherDialog = null;
    public boolean overlayLocked = false;
    public boolean ppvContent;
    public boolean lookInside;
    public boolean sampleContent;
    public boolean hasBeforeContent;
    public boolean hasNextContent;
    public boolean downloadCompleted;
    public boolean adFree;
    public boolean endAdShowing;
    public boolean frontAdShowing;
    public boolean lastAdShowing;
    public final Handler mainHandler;
    public final FileSystemContainerUtils.NotifyDownloadTargetInterface downloadTargetNotifier;
    public final Handler workerHandler;
    public View menuView;
    public final HashMap<String, ImageView> imageViewCache;
    public volatile boolean ready;
    public ExtendUriAction extendUriAction;
    public boolean shouldShowPpvDialog;
    public HashMap<String, AdvertisementItem> adViews;
    public String adKey;
    public final WebViewClient adWebViewClient;
    public boolean booting;
    public volatile boolean loaded;
    public volatile boolean closing;
    public volatile boolean loadFailed;
    public volatile EndFunction endFunction;
    public volatile EndFunction.Enquete enquete;
    public boolean enqueteAnswered;
    public boolean endFunctionShowing;
    public EndFunctionUtils.OnPrepareFinishedListener prepareFinishedListener;
    public volatile String currentKey;
    public final ArrayList<String> pendingUrls;
    public boolean reloadBalloonShown;
    public Runnable hideReloadBalloonRunnable;
    public final EndFunction.RequestInterface endFunctionRequest;

    private class AdvertisementItem {
        public AdvertisementView ad = null;
        public final String adUrl;

        public AdvertisementItem(String adUrl) {
            this.adUrl = adUrl;
        }

        // Creates the advertisement view on first use and starts loading its URL.
        public AdvertisementView getView() {
            // The view is built on the first call and kept. Later calls return the same view
            // without loading the URL again.
            if (ad == null) {
                AdvertisementView view = new AdvertisementView(ReaderActivity.getContext(ReaderActivity.this), null);
                view.setWebViewClient(ReaderActivity.getAdWebViewClient(ReaderActivity.this));
                view.setRawWebViewLayout();
                view.setupWebView();
                // -1 by -1 is MATCH_PARENT in both directions, so the ad fills its parent.
                view.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
                // The field is assigned before loadAdUrl, so any call back into getView during
                // loading returns this view rather than building a second one.
                ad = view;
                ad.loadAdUrl(adUrl);
            }
            return ad;
        }
    }

    public static void dismissLoadingDialog(ReaderActivity activity) {
        activity.dismissLoadingDialog();
    }

    public static CustomDrawerLayout getDrawerLayout(ReaderActivity activity) {
        return activity.drawerLayout;
    }

    public static CoinManager getCoinManager(ReaderActivity activity) {
        return activity.coinManager;
    }

    public static void updateControlVisibility(ReaderActivity activity) {
        activity.updateControlVisibility();
    }

    public static ProgressBar getLoadingProgressBar(ReaderActivity activity) {
        return activity.loadingProgressBar;
    }

    // Puts the index (normal content) or the stub menu (PPV content) into the slide menu.
    public static void showSlideMenu(ReaderActivity activity) {
        // For non-PPV content the index is put in the menu. For PPV content the stub menu is used.
        // After destruction nothing is done.
        if (!activity.isDestroyed() && !activity.ppvContent) {
            if (activity.indexFragment == null) {
                IndexFragment fragment;
                // While the page view is analyzing, a toast is shown and indexFragment stays null,
                // so the next call tries to build it again.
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
                    fragment.setOnIndexSelectedListener(new IndexSelectListener(activity));
                }
                activity.indexFragment = fragment;
            }
            if (activity.indexFragment != null) {
                // The replace is committed on every call, even when the fragment already exists.
                // Its tag is the simple class name, while the stub menu below uses the full name,
                // so lookups by tag must use the matching form.
                activity.getFragmentManager().beginTransaction()
                        .replace(com.talbeza.android.sh_onepiece.R.id.fl_container_navigation_slide_menu,
                        activity.indexFragment, IndexFragment.class.getSimpleName()).commit();
            }
        } else if (!activity.isDestroyed() && activity.stubMenu == null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("BD_KEY_PPVCONTENT", activity.ppvContent);
            String contentId = activity.getContentId();
            // Without a content ID no stub menu is created and stubMenu stays null, so a later
            // call retries. This path also needs contentItem to be non-null.
            if (contentId != null) {
                bundle.putString("BD_KEY_PPVCONTENT_ID", contentId);
                bundle.putBoolean("BD_KEY_NEXT_CONTENT", activity.hasNextContent);
                bundle.putBoolean("BD_KEY_BEFORE_CONTENT", activity.hasBeforeContent);
                bundle.putInt("BD_KEY_SERIAL_VOLUME", activity.contentItem.getSerialVolume());
                bundle.putString("BD_KEY_WORK_ID", activity.contentItem.getWorkId());
                MGFragmentStubMenu menu = new MGFragmentStubMenu();
                menu.setArguments(bundle);
                activity.stubMenu = menu;
                activity.stubMenu.setListener(new StubMenuListener(activity));
                activity.getFragmentManager().beginTransaction()
                        .replace(com.talbeza.android.sh_onepiece.R.id.fl_container_navigation_slide_menu,
                        activity.stubMenu, MGFragmentStubMenu.class.getName()).commit();
            }
        }
    }

    public static MGOnlineContentsListItem getContentItem(ReaderActivity activity) {
        return activity.contentItem;
    }

    public static boolean isEndAdShowing(ReaderActivity activity) {
        return activity.endAdShowing;
    }

    public static Container getContainer(ReaderActivity activity) {
        return activity.container;
    }

    public static boolean isFrontAdShowing(ReaderActivity activity) {
        return activity.frontAdShowing;
    }

    public static void sendUpdateMessage(ReaderActivity activity) {
        activity.mainHandler.sendEmptyMessage(13);
    }

    public static void closeDrawerIfOpen(ReaderActivity activity) {
        activity.closeDrawerIfOpen();
    }

    public static boolean isClosing(ReaderActivity activity) {
        return activity.closing;
    }

    public static void sendCloseAnalytics(ReaderActivity activity) {
        activity.sendCloseAnalytics();
    }

    // Shows the loading dialog when the content is still being prepared after the timeout.
    public static void onHandleLoadingTimeout(ReaderActivity activity) {
        // With no context nothing happens at all, including the booting reset for comics.
        if (activity.context != null) {
            MGOnlineContentsListItem item = activity.contentItem;
            // A null item is only logged. The content state cannot be checked without it.
            if (item == null) {
                Log.e("PUBLIS", "ReaderActivity:onHandleLoadingTimeout() item is null");
            } else if (ReaderUtils.isComic(item)) {
                activity.booting = false;
            } else {
                MGOnlineContentsListItem currentItem = activity.contentItem;
                BookInfoUtils.FileMode mode = BookInfoUtils.getFileMode(currentItem, currentItem.format);
                int state = ReaderUtils.checkContentState(activity.getContentId(), activity.fileManager,
                        activity.purchaseContentsManager, activity.contentPath, activity.contentKey, mode);
                // Only states 0 and -1 bring up the loading UI. Any other state from
                // checkContentState leaves the screen unchanged.
                if (state == 0 || state == -1) {
                    Intent intent = new Intent(ACTION_SHOW_LOADING_DIALOG);
                    // setPackage limits delivery of the broadcast to receivers in this app's own
                    // package.
                    intent.setPackage(activity.getPackageName());
                    activity.sendBroadcast(intent);
                    // The dialog manager is created at most once per activity. It is assigned
                    // before showProgressDialog, so if showing fails the field is still non-null
                    // and later timeouts do not try again.
                    if (activity.loadingDialogManager == null) {
                        // The boot message is used while booting is still true. Comic content
                        // clears booting above and never gets this dialog.
                        String message = activity.booting
                                ? activity.getString(com.talbeza.android.sh_onepiece.R.string.MSG_DURING_BOOT)
                                : activity.getString(com.talbeza.android.sh_onepiece.R.string.MSG_LOADING);
                        activity.loadingDialogManager = new MGDialogManager(activity.context);
                        // Any of these failures while inflating or showing the dialog closes the
                        // viewer instead of leaving it without a loading indicator.
                        try {
                            activity.loadingDialogManager.showProgressDialog(null, message, false);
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

    public static boolean isViewerReady(ReaderActivity activity) {
        return activity.viewerReady;
    }

    public static boolean isLoadFailed(ReaderActivity activity) {
        return activity.loadFailed;
    }

    public static MGDatabaseManager getDatabaseManager(ReaderActivity activity) {
        return activity.databaseManager;
    }

    public static MGFileManager getFileManager(ReaderActivity activity) {
        return activity.fileManager;
    }

    public static ProgressBar getPageProgressBar(ReaderActivity activity) {
        return activity.pageProgressBar;
    }

    public static Context getContext(ReaderActivity activity) {
        return activity.context;
    }

    public static WebViewClient getAdWebViewClient(ReaderActivity activity) {
        return activity.adWebViewClient;
    }

    public static boolean isPpvContent(ReaderActivity activity) {
        return activity.ppvContent;
    }

    public static boolean isLookInside(ReaderActivity activity) {
        return activity.lookInside;
    }

    public static View getEndView(ReaderActivity activity) {
        return activity.endView;
    }

    // Runs once the book has been laid out: hides loading, shows the tap area guide
    // and, for PPV content, the reload balloon the first time.
    public static void onBookLoaded(ReaderActivity activity) {
        // Nothing runs while stopped or while the page view is still analyzing. A later call has
        // to repeat the work once layout is done.
        if (!activity.stopped && !activity.bookPageView.isAnalyzing()) {
            activity.mainHandler.removeMessages(2);
            activity.dismissLoadingDialog();
            // Scroll content always hides the indicator and never reaches the reload balloon code.
            if (ReaderUtils.isScrollContent(activity.contentItem)) {
                activity.showTapAreaIndicator(false);
            } else {
                boolean isComic = ReaderUtils.isComic(activity.contentItem);
                Config config = Config.getInstance();
                boolean showIndicator;
                if (isComic) {
                    // Each flag is read and then immediately stored as false. The indicator
                    // therefore appears only the first time a comic, and separately a novel, is
                    // loaded.
                    showIndicator = config.getBoolean("comic_show_tap_page_move_area_indicator", Boolean.valueOf(true));
                    config.putBoolean("comic_show_tap_page_move_area_indicator", Boolean.valueOf(false));
                } else {
                    showIndicator = config.getBoolean("novel_show_tap_page_move_area_indicator", Boolean.valueOf(true));
                    config.putBoolean("novel_show_tap_page_move_area_indicator", Boolean.valueOf(false));
                }
                activity.showTapAreaIndicator(showIndicator);
                // The balloon is shown at most once per activity through reloadBalloonShown, only
                // for PPV content, and not while closing. The preference records that it was
                // shown.
                if (!activity.reloadBalloonShown && !activity.closing && activity.ppvContent) {
                    activity.reloadBalloonShown = true;
                    activity.databaseManager.setPreference("ALREADY_SHOW_RELOAD_BALLOON", "show");
                    activity.reloadBalloonLayout.setVisibility(View.VISIBLE);
                    // The fade-in takes 500 ms, and hideReloadBalloonRunnable is queued 5000 ms
                    // later on the main handler.
                    AnimationUtils.fadeIn(activity.reloadBalloonLayout, 500, null);
                    activity.mainHandler.postDelayed(activity.hideReloadBalloonRunnable, 5000L);
                }
            }
        }
    }

    public static CustomViewHiddenCallback getCustomViewHiddenCallback(ReaderActivity activity) {
        return activity.customViewHiddenCallback;
    }

    public static RelativeLayout getRootLayout(ReaderActivity activity) {
        return activity.rootLayout;
    }

    public static ArrayList getPendingUrls(ReaderActivity activity) {
        return activity.pendingUrls;
    }

    public static LinearLayout getReloadBalloonLayout(ReaderActivity activity) {
        return activity.reloadBalloonLayout;
    }

    public static String getCurrentKey(ReaderActivity activity) {
        return activity.currentKey;
    }

    public static MGPurchaseContentsManager getPurchaseContentsManager(ReaderActivity activity) {
        return activity.purchaseContentsManager;
    }

    public static void showPpvDialogIfNeeded(ReaderActivity activity) {
        if (!activity.isFinishing() && activity.ppvContent && activity.shouldShowPpvDialog) {
            // The PPV dialog appears only when the viewer is on page 1. The flag is cleared either
            // way, so it is offered at most once, and opening on another page skips it for good.
            if (activity.getCurrentPageNumber() != 1) {
                activity.shouldShowPpvDialog = false;
            } else {
                activity.viewerDialog = ViewerUtil.showContentDialog(activity, activity.contentItem, activity.adWebViewClient,
                        new PpvDialogListener(activity));
                activity.shouldShowPpvDialog = false;
            }
        }
    }

    public static MGDownloadServiceManager getDownloadServiceManager(ReaderActivity activity) {
        return activity.downloadServiceManager;
    }

    public static CustomProgressBarLayout getProgressBarLayout(ReaderActivity activity) {
        return activity.progressBarLayout;
    }

    public static boolean isEndFunctionShowing(ReaderActivity activity) {
        return activity.endFunctionShowing;
    }

    public static boolean isStopped(ReaderActivity activity) {
        return activity.stopped;
    }

    public static void prepareEndFunction(ReaderActivity activity) {
        // Without endFunctionUtils nothing is prepared. When prepareFinishedListener is already
        // set, only prepare() runs. Otherwise a new listener is attached first, and for PPV
        // content the utils are also registered with the purchase contents manager.
        if (activity.endFunctionUtils != null) {
            if (activity.prepareFinishedListener != null) {
                activity.endFunctionUtils.prepare();
            } else {
                activity.endFunctionUtils.setOnPrepareFinishedListener(new EndFunctionPrepareListener(activity));
                if (activity.ppvContent) {
                    activity.purchaseContentsManager.registerEndFunction(activity.endFunctionUtils);
                }
                activity.endFunctionUtils.prepare();
            }
        }
    }

    public static void executeAction(ReaderActivity activity, String s, String s1, int i) {
        activity.executeAction(s, s1, i);
    }

    public static SyncManager getSyncManager(ReaderActivity activity) {
        return activity.syncManager;
    }

    public static EndFunction getEndFunction(ReaderActivity activity) {
        return activity.endFunction;
    }

    public static void clearBookmarkCache(ReaderActivity activity) {
        EpubBookMarkDialog.clearCache(activity.getContentId());
    }

    public static SeekBar getPageSeekBar(ReaderActivity activity) {
        return activity.pageSeekBar;
    }

    public static Observer getContentsObserver(ReaderActivity activity) {
        return activity.contentsObserver;
    }

    /**
     * The new key is returned so the assignment can be used inside an expression.
     */
    public static String setCurrentKey(ReaderActivity activity, String currentKey) {
        activity.currentKey = currentKey;
        return currentKey;
    }

    public static ViewAnimator getHeaderAnimator(ReaderActivity activity) {
        return activity.headerAnimator;
    }

    public static boolean hasBeforeContent(ReaderActivity activity) {
        return activity.hasBeforeContent;
    }

    public static ViewAnimator getFooterAnimator(ReaderActivity activity) {
        return activity.footerAnimator;
    }

    public static boolean hasNextContent(ReaderActivity activity) {
        return activity.hasNextContent;
    }

    public static ViewAnimator getMenuAnimator(ReaderActivity activity) {
        return activity.menuAnimator;
    }

    public static ImageButton getNextContentButton(ReaderActivity activity) {
        return activity.nextContentButton;
    }

    public static Runnable getPendingRunnable(ReaderActivity activity) {
        return activity.pendingRunnable;
    }

    public static ImageButton getPrevContentButton(ReaderActivity activity) {
        return activity.prevContentButton;
    }

    public static Handler getWorkerHandler(ReaderActivity activity) {
        return activity.workerHandler;
    }

    public static void closeViewer(ReaderActivity activity) {
        activity.closeViewer();
    }

    public static DFPAdsView getDfpAdsView(ReaderActivity activity) {
        return activity.dfpAdsView;
    }

    public static AlertDialog getViewerDialog(ReaderActivity activity) {
        return activity.viewerDialog;
    }

    public static BookInfoUtils.PageDirection getPageDirection(ReaderActivity activity) {
        return activity.pageDirection;
    }

    public static String getAdLabel(ReaderActivity activity) {
        return activity.adLabel;
    }

    public static int getCurrentPageNumber(ReaderActivity activity) {
        return activity.getCurrentPageNumber();
    }

    public static FANAdsTopView getFanAdsTopView(ReaderActivity activity) {
        return activity.fanAdsTopView;
    }

    public static Observer getPurchaseObserver(ReaderActivity activity) {
        return activity.purchaseObserver;
    }

    public static AdvertisementItem getFrontAdItem(ReaderActivity activity) {
        return activity.frontAdItem;
    }

    public static EndFunctionUtils getEndFunctionUtils(ReaderActivity activity) {
        return activity.endFunctionUtils;
    }

    public static AdvertisementItem getLastAdItem(ReaderActivity activity) {
        return activity.lastAdItem;
    }

    // Updates the ad and drawer state for the pages now on screen.
    public static void onPageChanged(ReaderActivity activity) {
        int[] currentPageNumbers = activity.bookPageView.getCurrentPageNumbers();
        int totalPageCount = activity.bookPageView.getTotalPageCount();
        activity.frontAdShowing = false;
        boolean isLastPage = false;
        for (int pageNumber : currentPageNumbers) {
            // Pages are checked against totalPageCount - 1 here but against totalPageCount for
            // lastAdShowing. With 10 pages and {9, 10} on screen, page 9 marks the end-ad page and
            // page 10 marks the last-ad page.
            if (pageNumber == totalPageCount - 1) {
                isLastPage = true;
            }
            // The front ad counts as showing whenever page 1 is on screen and either a front ad
            // URL or a FAN top view exists, unless the content is ad-free. The flag is reset to
            // false before the loop, so leaving page 1 clears it.
            if (pageNumber == 1 && (activity.frontAdUrl != null || activity.fanAdsTopView != null) && !activity.adFree) {
                activity.frontAdShowing = true;
            }
            // This is overwritten on every pass of the loop, so only the final entry of
            // currentPageNumbers decides it. For a spread of {10, 9} with 10 pages it ends up
            // false.
            activity.lastAdShowing = !TextUtils.isEmpty(activity.lastAdUrl) && !activity.adFree && pageNumber == totalPageCount;
        }
        // On the last page endAdShowing is only set to true, and only when purchase info may be
        // shown and the item has an end ad. Otherwise it keeps its earlier value.
        if (isLastPage) {
            if (activity.shouldShowPurchaseInfo() && ReaderUtils.hasEndAd(activity.contentItem)) {
                activity.endAdShowing = true;
                activity.endAdFrame.setVisibility(View.VISIBLE);
                activity.dfpAdsContainer.startAds();
            }
        } else {
            activity.endAdShowing = false;
            // Ads are stopped only when the frame was visible, so page changes that never reached
            // the end do not call stopAds.
            if (activity.endAdFrame.getVisibility() == View.VISIBLE) {
                activity.endAdFrame.setVisibility(View.GONE);
                activity.dfpAdsContainer.stopAds();
            }
        }
        // While closing, the drawer's visibility is left as it is. Otherwise it is hidden whenever
        // any ad page is on screen, and shown again only if it was GONE and canShowDrawer allows
        // it.
        if (!activity.closing) {
            if (!activity.endAdShowing && !activity.frontAdShowing && !activity.lastAdShowing) {
                if (activity.drawerLayout.getVisibility() == View.GONE && activity.canShowDrawer(activity.contentItem)) {
                    activity.drawerLayout.setVisibility(View.VISIBLE);
                }
            } else {
                activity.drawerLayout.setVisibility(View.GONE);
            }
        }
        // This runs even while closing, so control visibility always follows the flags set above.
        activity.updateControlVisibility();
    }

    public static HashMap getAdViews(ReaderActivity activity) {
        return activity.adViews;
    }

    public static boolean isAdShown(ReaderActivity activity) {
        return activity.adShown;
    }

    public static FiveAdvertisementView getFiveAdView(ReaderActivity activity) {
        return activity.fiveAdView;
    }

    public static int getRequestCount(ReaderActivity activity) {
        return activity.requestCount;
    }

    public static EndFunction.Enquete getEnquete(ReaderActivity activity) {
        return activity.enquete;
    }

    public static void checkEndFunction(ReaderActivity activity) {
        if (!activity.mainHandler.hasMessages(20) && !activity.closing) {
            boolean showing = activity.endFunctionShowing;
        }
    }

    public static EndFunction.RequestInterface getEndFunctionRequest(ReaderActivity activity) {
        return activity.endFunctionRequest;
    }

    public static boolean isReady(ReaderActivity activity) {
        return activity.ready;
    }

    public static void updatePageViewSettings(ReaderActivity activity) {
        activity.updatePageViewSettings();
    }

    /**
     * This always returns true, whatever requestAcsBookmark2 does.
     */
    public static boolean requestAcsBookmark2(ReaderActivity activity) {
        activity.requestAcsBookmark2();
        return true;
    }

    public static DFPAdsContainerView getDfpAdsContainer(ReaderActivity activity) {
        return activity.dfpAdsContainer;
    }

    public static boolean isDownloadCompleted(ReaderActivity activity) {
        return activity.downloadCompleted;
    }

    public static BookPageView getBookPageView(ReaderActivity activity) {
        return activity.bookPageView;
    }

    public static TapAreaIndicator getTapAreaIndicator(ReaderActivity activity) {
        return activity.tapAreaIndicator;
    }

    public static IndexFragment getIndexFragment(ReaderActivity activity) {
        return activity.indexFragment;
    }

    public static boolean isReloadBalloonShown(ReaderActivity activity) {
        return activity.reloadBalloonShown;
    }

    public static ContentCheckUtil.ContentCheckUtilForViewer getContentCheckUtil(ReaderActivity activity) {
        return activity.contentCheckUtil;
    }

    public static Runnable getHideReloadBalloonRunnable(ReaderActivity activity) {
        return activity.hideReloadBalloonRunnable;
    }

    public static boolean isDrawerOpen(ReaderActivity activity) {
        return activity.isDrawerOpen();
    }

    public static boolean isEnqueteAnswered(ReaderActivity activity) {
        return activity.enqueteAnswered;
    }

    public static MGDownloadManager getDownloadManager(ReaderActivity activity) {
        return activity.downloadManager;
    }

    public static HashMap getImageViewCache(ReaderActivity activity) {
        return activity.imageViewCache;
    }

    @Override
    public void finish() {
        super.finish();
    }
}
