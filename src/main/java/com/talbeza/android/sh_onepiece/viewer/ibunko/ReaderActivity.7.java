package com.talbeza.android.sh_onepiece.viewer.ibunko;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.InflateException;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewAnimator;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;

import com.talbeza.android.ibunko.Config;
import com.talbeza.android.sh_onepiece.ExtendUriAction;
import com.talbeza.android.sh_onepiece.UriAction;
import com.talbeza.android.sh_onepiece.analytics.AnalyticsConfig;
import com.talbeza.android.sh_onepiece.app.CustomActivity;
import com.talbeza.android.sh_onepiece.common.MGContentsManager;
import com.talbeza.android.sh_onepiece.common.MGDatabaseManager;
import com.talbeza.android.sh_onepiece.common.MGDialogManager;
import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_onepiece.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_onepiece.common.ObserverNotificationInfo;
import com.talbeza.android.sh_onepiece.main.ExtensionSchemeUtils;
import com.talbeza.android.sh_onepiece.util.BookInfoUtils;
import com.talbeza.android.sh_onepiece.util.DownloadErrDialogUtils;
import com.talbeza.android.sh_onepiece.util.ShareUtils;
import com.talbeza.android.sh_onepiece.viewer.ViewerStarter;
import com.talbeza.android.sh_onepiece.viewer.common.BookMarkListItem;
import com.talbeza.android.sh_onepiece.viewer.common.ContentBuyDlg;
import com.talbeza.android.sh_onepiece.viewer.common.ContentToDummyActivity;
import com.talbeza.android.sh_onepiece.viewer.common.EndFunction;
import com.talbeza.android.sh_onepiece.viewer.common.IndexFragment;
import com.talbeza.android.sh_onepiece.viewer.common.ViewMenuUtils;
import com.talbeza.android.sh_onepiece.viewer.common.ViewerUtil;
import com.talbeza.android.sh_onepiece.widget.CustomDrawerLayout;
import com.talbeza.android.sh_onepiece.widget.TapAreaIndicator;
import com.talbeza.bookreader.BookPageView;
import com.talbeza.bookreader.CustomViewHiddenCallback;
import com.talbeza.bookreader.ResultCallback;
import com.talbeza.bookreader.container.EpubNavigationItem;
import com.talbeza.bookreader.container.EpubNavigationList;
import com.talbeza.bookreader.container.EpubPublication;
import com.talbeza.bookreader.container.NavigationItem;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Reader screen for one book: menu animators, the page view, purchase dialogs and end-of-book
 * flow. The static set and access helpers below let callback classes read or write its members;
 * each setter returns the value it stored.
 */
public class ReaderActivity extends CustomActivity {

    public static final String SHOW_LOADING_DIALOG_ACTION = new String("com.talbeza.android.sh_onepieceReaderActivity.ACTION_SHOW_LOADING_DIALOG");
    public static final String DISMISS_LOADING_DIALOG_ACTION = new String("com.talbeza.android.sh_onepieceReaderActivity.ACTION_DISMISS_LOADING_DIALOG");
    public static final String ACTION_CLOSE_ACTIVITY = new String("com.talbeza.android.sh_onepieceReaderActivity.ACTION_CLOSE_ACTIVITY");
    public static final String ACTION_DETECT_EMPTY_SPACE = new String("com.talbeza.android.sh_onepieceReaderActivity.ACTION_DETECT_EMPTY_SPACE");
    public static final String ACTION_DETECT_BAD_CONTENT = new String("com.talbeza.android.sh_onepieceReaderActivity.ACTION_DETECT_BAD_CONTENT");
    public static final String ACTION_DETECT_NO_SUCH_FILE = new String("com.talbeza.android.sh_onepieceReaderActivity.ACTION_DETECT_NO_SUCH_FILE");
    public static final String ACTION_DETECT_UNCERTAIN_ERROR = new String("com.talbeza.android.sh_onepieceReaderActivity.ACTION_DETECT_UNCERTAIN_ERROR");

    public String endFunctionUrl;
    public AlertDialog alertDialog;
    public ImageButton menuButton;
    public boolean finishedFlag;
    public ViewAnimator subMenuAnimator;
    public boolean resumeSaveEnabled;
    public MGOnlineContentsListItem contentsItem;
    public MGDatabaseManager.ResumePageData resumePageData;
    public IndexFragment indexFragment;
    public MGDatabaseManager databaseManager;
    public MGPurchaseContentsManager purchaseContentsManager;
    public BookPageView bookPageView;
    public ViewAnimator topAnimator;
    public ViewAnimator bottomAnimator;
    public ViewAnimator popupAnimator;
    /**
     * volatile so a value set on one thread is seen by the others without locking.
     */
    public volatile int targetPageNumber;
    public Runnable menuRunnable;
    public Context context;
    public View customView;
    public Button actionButton2;
    private CustomViewHiddenCallback customViewCallback;
    public TextView pageNumberText;
    public SeekBar seekBar;
    public BookInfoUtils.PageDirection pageDirection;
    public boolean contentLoaded;
    public String endFunctionFlag;
    public CustomDrawerLayout drawerLayout;
    public int fadeInDuration = 500;
    public int displayDuration = 2000;
    public int fadeOutDuration = 500;
    public View tapAreaView = null;
    public TapAreaIndicator tapAreaIndicator = null;
    public boolean tapAreaIndicatorShown = false;
    public ContentBuyDlg buyDialog = null;
    public ContentBuyDlg nextBuyDialog = null;
    public PageSwitcherDialogInterface pageSwitcherDialog = null;
    public boolean initialized = false;
    public boolean subMenuEnabled;
    public boolean contentReady;
    public boolean pageTurned;
    public boolean endFunctionSuppressed;
    public boolean layoutPending;
    public final Handler mainHandler;
    public final Handler uiHandler;
    public View pageIndicatorView;
    public volatile boolean isInBackground;
    public ExtendUriAction extendUriAction;
    public volatile boolean isLookInside;
    public volatile EndFunction endFunction;
    public volatile EndFunction.Enquete enquete;
    public boolean endReached;
    public boolean readFinished;
    public final DownloadErrDialogUtils downloadErrDialogUtils;
    public ExecutorService executorService;

    public boolean isMainMenuShown() {
        View currentView = topAnimator.getCurrentView();
        boolean shown = false;
        if (currentView == null) {
            return false;
        }
        return currentView.getId() == com.talbeza.android.sh_onepiece.R.id.reader_mainmenu ? true : shown;
    }

    public final boolean isDrawerOpen() {
        DrawerLayout drawerLayout = this.drawerLayout;
        // Gravity 5 is Gravity.RIGHT, so only the right-hand drawer is checked.
        return drawerLayout != null && drawerLayout.isDrawerOpen(5);
    }

    public boolean isRightToLeft() {
        // Any direction other than TO_LEFT, including null, counts as right-to-left.
        return pageDirection != BookInfoUtils.PageDirection.TO_LEFT;
    }

    public boolean isBookPageViewReady() {
        return bookPageView != null;
    }

    public boolean isOptionMenuShown() {
        return popupAnimator.getCurrentView().getId() == com.talbeza.android.sh_onepiece.R.id.popup_option_menu_area;
    }

    public final boolean isEndFunctionAvailable() {
        if (ReaderUtils.isScrollMode(contentsItem)) {
            return false;
        }
        String endFunctionFlag = this.endFunctionFlag;
        // && binds tighter than ||, so this reads (flag set and not "false") or URL non-empty.
        // Example: flag null and URL "" gives false; flag "true" with an empty URL passes on to
        // the suppression check.
        if (endFunctionFlag != null && !endFunctionFlag.equals("false") || !TextUtils.isEmpty(endFunctionUrl)) {
            return !endFunctionSuppressed;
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
        // Removing first leaves at most one pending post of menuRunnable, so an earlier delayed
        // auto-hide cannot run a second time.
        uiHandler.removeCallbacks(menuRunnable);
        uiHandler.post(menuRunnable);
    }

    public void showMainMenu() {
        if (topAnimator.getCurrentView() == null) {
            return;
        }
        if (isMainMenuShown()) {
            // Already shown: the pending auto-hide is cancelled so the 5 second delay below starts
            // over.
            uiHandler.removeCallbacks(menuRunnable);
        } else {
            prepareMainMenu();
            uiHandler.post(menuRunnable);
        }
        // the menu is hidden again after a delay unless the drawer is open
        if (!isDrawerOpen()) {
            uiHandler.postDelayed(menuRunnable, 5000L);
        }
        mainHandler.sendEmptyMessage(4);
    }

    /**
     * Always returns true. Nothing is saved while the book is still being analyzed. Without ACS
     * bookmark support the position is saved at once with a null URI. Otherwise it is saved later,
     * when the bookmark URI arrives.
     */
    public final boolean saveCurrentPosition() {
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
                // A null bookmark URI means no save happens for this request.
                if (uri == null) {
                    return;
                }
                ReaderActivity.accessApplyBookmarkUri(ReaderActivity.this, uri.toString());
            }
        });
        return true;
    }

    public static void accessOpenBookMark(ReaderActivity activity, BookMarkListItem item) {
        activity.openBookMark(item);
    }

    public static void accessUpdatePageIndicator(ReaderActivity activity, int index) {
        activity.updatePageIndicator(index);
    }

    public static void accessNotifyDownloaded(ReaderActivity activity, String contentId, String fileName, int result) {
        activity.notifyDownloaded(contentId, fileName, result);
    }

    public static boolean setEndReached(ReaderActivity activity, boolean endReached) {
        activity.endReached = endReached;
        return endReached;
    }

    public static final IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(SHOW_LOADING_DIALOG_ACTION);
        filter.addAction(DISMISS_LOADING_DIALOG_ACTION);
        filter.addAction(ACTION_CLOSE_ACTIVITY);
        filter.addAction(ACTION_DETECT_EMPTY_SPACE);
        filter.addAction(ACTION_DETECT_BAD_CONTENT);
        filter.addAction(ACTION_DETECT_NO_SUCH_FILE);
        filter.addAction(ACTION_DETECT_UNCERTAIN_ERROR);
        // SCREEN_ON is a system broadcast. The others are this activity's own actions.
        filter.addAction("android.intent.action.SCREEN_ON");
        return filter;
    }

    public final void registerContentsListItem() {
        if (finishedFlag) {
            return;
        }
        // A null id finishes the activity, but the extend action below still runs in both
        // branches.
        String contentsId = getContentId();
        if (contentsId == null) {
            Log.e("PUBLIS", "ReaderActivity: registerContentsListItemIfNecessary() contentId is null");
            finish();
        } else {
            purchaseContentsManager.requestContentsListItem(contentsId, new ReaderActivity$64(this), false);
        }
        ExtendUriAction extendUriAction = this.extendUriAction;
        if (extendUriAction != null) {
            UriAction.performExtendAction(extendUriAction);
        }
    }

    public final void requestOpenViewer(String contentId) {
        // Handler.hasMessages matches obj by reference, so a request is skipped only when this
        // same String instance is already queued under what 17. An equal but distinct string still
        // queues a second message.
        if (!mainHandler.hasMessages(17, contentId)) {
            Message message = new Message();
            message.what = 17;
            message.obj = contentId;
            mainHandler.sendMessage(message);
        }
    }

    public static void accessOpenViewer(ReaderActivity activity, String contentId) {
        activity.openViewer(contentId);
    }

    public static boolean setContentLoaded(ReaderActivity activity, boolean contentLoaded) {
        activity.contentLoaded = contentLoaded;
        return contentLoaded;
    }

    public static int setTargetPageNumber(ReaderActivity activity, int targetPageNumber) {
        activity.targetPageNumber = targetPageNumber;
        return targetPageNumber;
    }

    public final void updatePageIndicator(int index) {
        try {
            // A negative total page count is clamped to 0. Example: -1 is passed as 0.
            pageIndicatorView = ViewMenuUtils.updateSeekBarMarker(context, index, Math.max(0, bookPageView.getTotalPageCount()), seekBar, pageIndicatorView);
            seekBar.requestLayout();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            handleViewError();
        } catch (NullPointerException e) {
            e.printStackTrace();
            handleViewError();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            handleViewError();
        } catch (InflateException e) {
            e.printStackTrace();
            handleViewError();
        }
    }

    public static void accessOpenContentAndFinish(ReaderActivity activity, String contentId, Bundle bundle) {
        activity.openContentAndFinish(contentId, bundle);
    }

    public static void accessOpenUri(ReaderActivity activity, Uri uri) {
        activity.openUri(uri);
    }

    public static boolean setPageTurned(ReaderActivity activity, boolean pageTurned) {
        activity.pageTurned = pageTurned;
        return pageTurned;
    }

    public final void saveResumePageData(String bookmarkUri) {
        int[] positions = {-1, -1, -1};
        boolean completed = false;
        // Every slot of positions is -1, so the stored data carries only the current position and
        // the bookmark URI.
        MGDatabaseManager.ResumePageData data = new MGDatabaseManager.ResumePageData(getCurrentPosition(), positions[0], positions[1], positions[2], bookmarkUri);
        // until saving is allowed the data is only kept in memory
        if (!resumeSaveEnabled) {
            resumePageData = data;
            return;
        }
        String contentId = getContentId();
        ViewerUtil.saveResumePageData(databaseManager, isLookInside, contentId, data);
        // Marked as read only outside look-inside mode and after readFinished. Example:
        // look-inside with readFinished true still stores false.
        databaseManager.updateReadState(contentId, !isLookInside && readFinished ? true : completed);
    }

    public static PageSwitcherDialogInterface setPageSwitcherDialog(ReaderActivity activity, PageSwitcherDialogInterface pageSwitcherDialog) {
        activity.pageSwitcherDialog = pageSwitcherDialog;
        return pageSwitcherDialog;
    }

    public static void accessShowCustomView(ReaderActivity activity, View view) {
        activity.showCustomView(view);
    }

    public static void accessStartViewIntent(ReaderActivity activity, Uri uri) {
        activity.startViewIntent(uri);
    }

    /**
     * Returns null while the book is still being analyzed; callers get no creator then.
     */
    public IndexFragment.IndexListCreater createIndexListCreater() {
        if (bookPageView.isAnalyzing()) {
            return null;
        }
        return new IndexFragment.IndexListCreater() {
            @Override
            public void populate(IndexFragment indexFragment, List<BookMarkListItem> items) {
                EpubNavigationList[] epubNavigationLists = ((EpubPublication) ReaderActivity.accessContainer(ReaderActivity.this)
                        .getPublication()).getEpubNavigationLists();
                // Only the first navigation list is used. A book with no lists leaves the index
                // empty.
                if (epubNavigationLists.length == 0) {
                    return;
                }
                EpubNavigationItem[] navigationItems = epubNavigationLists[0].getItems();
                int totalItems = navigationItems.length;
                int length = navigationItems.length;
                for (int i = 0; i < length; i++) {
                    NavigationItem navigationItem = navigationItems[i];
                    ReaderActivity.accessBookPageView(ReaderActivity.this)
                            .requestPageNumberAtReference(navigationItem.getUri(), new ResultCallback<Integer>() {
                        @Override
                        public void accept(@Nullable Integer pageNumber) {
                            // Page numbers arrive through callbacks. An entry is added only when
                            // its reference resolves to a real page.
                            if (pageNumber != null && pageNumber.intValue() != -1) {
                                BookMarkListItem item = new BookMarkListItem();
                                item.setTitle(navigationItem.getCaption());
                                item.setUri(navigationItem.getUri().toString());
                                item.setPageNumber(pageNumber.intValue());
                                items.add(item);
                                // the list is shown once every entry has been resolved
                                if (items.size() != totalItems) {
                                    return;
                                }
                                indexFragment.scrollToSelection();
                                indexFragment.updateSelection(ReaderActivity.accessCurrentIndex(ReaderActivity.this));
                            }
                        }
                    });
                }
            }
        };
    }

    public static AlertDialog setAlertDialog(ReaderActivity activity, AlertDialog dialog) {
        activity.alertDialog = dialog;
        return dialog;
    }

    public static void getContentsByHttpGet(ReaderActivity activity, String url) {
        // With no executor the request is logged and dropped, not queued.
        ExecutorService executorService = activity.executorService;
        if (executorService == null) {
            Log.e("PUBLIS", "ReaderActivity:getContentsByHttpGet() mExecutorService is null");
        } else {
            executorService.execute(new ReaderActivity$7(activity, url));
        }
    }

    public final void notifyDownloaded(String contentId, String fileName, int result) {
        ObserverNotificationInfo.DownloadingInfo info = createDownloadingInfo(contentId, fileName, result,
                ObserverNotificationInfo.DownloadingInfo.NotifyType.DOWNLOADINGINFO_DOWNLOADED);
        MGOnlineContentsListItem item = MGContentsManager.findContentsItem(contentId);
        downloadErrDialogUtils.showErrorDialog(context, info, item);
    }

    public static EndFunction.Enquete setEnquete(ReaderActivity activity, EndFunction.Enquete enquete) {
        activity.enquete = enquete;
        return enquete;
    }

    public String getContentId() {
        MGOnlineContentsListItem item = contentsItem;
        if (item != null) {
            return item.getContentsId();
        }
        // Lookup order is the loaded item, then the stored current content id, then the CONTENT_ID
        // intent extra. The result can still be null.
        String contentId = (String) Config.getInstance().getValue("CurrentContentId", (Object) null);
        if (contentId != null) {
            return contentId;
        }
        return getIntent().getStringExtra("CONTENT_ID");
    }

    public static IndexFragment setIndexFragment(ReaderActivity activity, IndexFragment fragment) {
        activity.indexFragment = fragment;
        return fragment;
    }

    public static MGOnlineContentsListItem setContentsItem(ReaderActivity activity, MGOnlineContentsListItem item) {
        activity.contentsItem = item;
        return item;
    }

    public final void notifyDownloadStart(String contentId, String fileName) {
        notifyDownloadingInfo(12, createDownloadingInfo(contentId, fileName, 0, ObserverNotificationInfo.DownloadingInfo.NotifyType.DOWNLOADINGINFO_DOWNLOAD_START_FILE));
    }

    public final void showTapAreaIndicator(boolean showGuide) {
        // Once the flag is set, later calls return early. The indicator is created once and
        // reused.
        if (tapAreaIndicatorShown) {
            return;
        }
        tapAreaIndicatorShown = true;
        if (tapAreaIndicator == null) {
            tapAreaIndicator = new TapAreaIndicator(ReaderUtils.getForwardTapArea(contentsItem), ReaderUtils.getBackwardTapArea(contentsItem), tapAreaView);
        }
        // The guide is never shown in look-inside mode.
        boolean guideVisible = !isLookInside && showGuide;
        tapAreaIndicator.show(context, true, guideVisible, pageDirection, ReaderUtils.isScrollMode(contentsItem));
        tapAreaIndicator.setOnAutoHideListener(new TapAreaIndicator.OnAutoHideListener() {
            @Override
            public void onAutoHide() {
                ReaderActivity.accessHideTapArea(ReaderActivity.this);
            }
        });
    }

    public final boolean isShsaContentId(String contentId) {
        // Needs a non-null id. Example: "SHSA_PAY_1" and "SHSA_FREE" match; "SHSA_1" does not.
        return contentId.startsWith("SHSA") && (contentId.contains("PAY") || contentId.contains("FREE"));
    }

    public static void accessShowTwinButtonDialog(ReaderActivity activity, MGDialogManager.TwinBtnAlertDlgListener listener) {
        activity.showTwinButtonDialog(listener);
    }

    public static View setCustomView(ReaderActivity activity, View customView) {
        activity.customView = customView;
        return customView;
    }

    public static void requestPreviousContents(ReaderActivity activity, String url) {
        activity.createEndFunction(url);
        // createEndFunction can leave endFunction null; then the request is only logged.
        if (activity.endFunction == null) {
            Log.e("PUBLIS", "ReaderActivity:requestPreviousContents fail to create EndFunctionDialog");
        } else {
            activity.endFunction.showPrevious();
        }
    }

    public final void notifyDownloadFinish(String contentId, String fileName, int result) {
        notifyDownloadingInfo(11, createDownloadingInfo(contentId, fileName, result, ObserverNotificationInfo.DownloadingInfo.NotifyType.DOWNLOADINGINFO_DOWNLOAD_FINISH_FILE));
    }

    public final void openViewer(String contentId) {
        MGContentsManager.findContentsItem(contentId);
        ViewerStarter.launch();
    }

    public final void applyBookmarkUri(String uri) {
        // runOnUiThread runs at once on the main thread and posts from any other thread.
        runOnUiThread(new ReaderActivity$45(this, uri));
    }

    public static CustomViewHiddenCallback setCustomViewCallback(ReaderActivity activity, CustomViewHiddenCallback customViewCallback) {
        activity.customViewCallback = customViewCallback;
        return customViewCallback;
    }

    public static void accessNotifyDownloadStart(ReaderActivity activity, String contentId, String fileName) {
        activity.notifyDownloadStart(contentId, fileName);
    }

    /**
     * Top and bottom animators, and the sub menu when enabled, each step once so they stay in
     * step. Nothing happens unless the main menu is the current top view.
     */
    public static void closeMainMenu(ReaderActivity activity) {
        View currentView = activity.topAnimator.getCurrentView();
        if (currentView != null && currentView.getId() == com.talbeza.android.sh_onepiece.R.id.reader_mainmenu) {
            activity.topAnimator.showNext();
            activity.bottomAnimator.showNext();
            if (activity.subMenuEnabled) {
                activity.subMenuAnimator.showNext();
            }
            activity.onMainMenuHidden();
        }
    }

    public static void requestNextContents(ReaderActivity activity, String url) {
        activity.createEndFunction(url);
        if (activity.endFunction == null) {
            Log.e("PUBLIS", "ReaderActivity:requestNextContents fail to create EndFunctionDialog");
        } else {
            activity.endFunction.showNext();
        }
    }

    public void sendRefreshMessage() {
        mainHandler.sendEmptyMessage(3);
    }

    public static void accessNotifyDownloadFinish(ReaderActivity activity, String contentId, String fileName, int result) {
        activity.notifyDownloadFinish(contentId, fileName, result);
    }

    public final void handleExtensionScheme(String contentsUrl) {
        ExtensionSchemeUtils.doUriAction(this, contentsUrl, new ExtensionSchemeUtils.DoUriActionListener() {
            @Override
            public void onResult(boolean existPackage, boolean needReview, boolean cancelProgressDialog) {
                // An existing package hands the URL to ContentToDummyActivity and closes the
                // reader. needReview launches the URI and keeps the reader open. Otherwise it
                // launches and closes.
                if (existPackage) {
                    Bundle param = new Bundle();
                    param.putString("url", contentsUrl);
                    Intent intent = new Intent(ReaderActivity.this, ContentToDummyActivity.class);
                    intent.putExtras(param);
                    ReaderActivity.this.startActivity(intent);
                    ReaderActivity.this.finish();
                } else if (needReview) {
                    if (cancelProgressDialog && ReaderActivity.accessAlertDialog(ReaderActivity.this) != null) {
                        ReaderActivity.accessAlertDialog(ReaderActivity.this).cancel();
                    }
                    ExtensionSchemeUtils.launchUri(ReaderActivity.this, contentsUrl);
                } else {
                    ExtensionSchemeUtils.launchUri(ReaderActivity.this, contentsUrl);
                    ReaderActivity.this.finish();
                }
            }
        });
    }

    public static boolean accessIsValidPage(ReaderActivity activity, int page) {
        return activity.isValidPage(page);
    }

    public final void executeResumeProcess() {
        if (isFinishing()) {
            Log.e("PUBLIS", "ReaderActivity:executeResumeProcess() activity is finishing");
            return;
        }
        // returning from a share: show the dialog and report the share type
        if (ShareUtils.sharedReadPending) {
            MGDialogManager.TwinBtnAlertDlgListenerWithCancel listener = new ReaderActivity$43(this);
            if (MGDialogManager.showAlertDialog(this,
                    getString(com.talbeza.android.sh_onepiece.R.string.shared_read_dialog_title_text),
                    getString(com.talbeza.android.sh_onepiece.R.string.reader_ok), null, true, listener) == null) {
                // If the dialog could not be created, cancel is called directly so the cancel
                // handling still runs.
                listener.onCancel();
            }
            int shareType = ShareUtils.shareType;
            // Share types 7, 8 and 9 map to twitter, facebook and line labels. Any other type
            // sends no analytics event, but the pending flag is still cleared below.
            String label = shareType != 7 ? shareType != 8 ? shareType != 9 ? null : "share_on_line" : "share_on_facebook" : "share_on_twitter";
            if (label != null) {
                AnalyticsConfig.AnalyticsActionInterface analyticsAction = AnalyticsConfig.analyticsAction;
                MGOnlineContentsListItem item = contentsItem;
                analyticsAction.sendEvent("viewer", "read_more_by_share", label, item.contentsName, item.getAuthorName(), null, null);
            }
            ShareUtils.sharedReadPending = false;
        }
        // Cleared before the finishedFlag check, so a finished activity is also marked as
        // foreground.
        isInBackground = false;
        if (finishedFlag) {
            return;
        }
        ContentBuyDlg buyDialog = this.buyDialog;
        if (buyDialog != null) {
            buyDialog.onResume();
            // While a buy dialog is still showing, the later dialogs and the end function are not
            // resumed.
            if (this.buyDialog.isShowing()) {
                return;
            }
        }
        ContentBuyDlg nextBuyDialog = this.nextBuyDialog;
        if (nextBuyDialog != null) {
            nextBuyDialog.onResume();
            if (this.nextBuyDialog.isShowing()) {
                return;
            }
        }
        // The end function is resumed only when the sub menu is disabled.
        if (endFunction != null && !subMenuEnabled) {
            endFunction.onResume();
        }
        if (enquete != null) {
            enquete.onResume();
        }
    }

    public static void accessStartActivityForContent(ReaderActivity activity, String contentId, Intent intent) {
        activity.startActivityForContent(contentId, intent);
    }

    public final void updatePurchaseButton(MGOnlineContentsListItem item) {
        // A purchased item priced "0" shows the free label, and any other purchased item shows the
        // bought label. An unpurchased item with no price is disabled. Only that branch changes
        // the enabled state.
        if (item.isPurchased() && item.getPrice() != null && item.getPrice().equals("0")) {
            actionButton2.setText(getString(com.talbeza.android.sh_onepiece.R.string.MGV_BOOKSELECT_FREE_LABEL));
        } else if (item.isPurchased()) {
            actionButton2.setText(getString(com.talbeza.android.sh_onepiece.R.string.MGV_ALREADY_BOUGHT));
        } else if (item.getPrice() == null) {
            actionButton2.setText(context.getString(com.talbeza.android.sh_onepiece.R.string.coin_price_impossible_purchase));
            actionButton2.setEnabled(false);
        } else {
            actionButton2.setText(String.format(getString(com.talbeza.android.sh_onepiece.R.string.coin_price), item.getCoinPrice()));
        }
    }

    public static boolean setReadFinished(ReaderActivity activity, boolean readFinished) {
        activity.readFinished = readFinished;
        return readFinished;
    }

    public static BookInfoUtils.PageDirection setPageDirection(ReaderActivity activity, BookInfoUtils.PageDirection pageDirection) {
        activity.pageDirection = pageDirection;
        return pageDirection;
    }

    public static MGDatabaseManager.ResumePageData setResumePageData(ReaderActivity activity, MGDatabaseManager.ResumePageData data) {
        activity.resumePageData = data;
        return data;
    }
}
