/*
 * Runs the app's main screen. A splash image shows first. It is followed by a header (title logo,
 * coin balance, news badge, buttons) over a looping pager whose fragments come from
 * MainPagerFragmentAdapter, and store screens are stacked on top of the pager in a frame layout.
 * onCreate takes the shared managers from the application object, registers observers and requests
 * the startup dialog slots from MainDialogManager; the callbacks either clear a slot's waiting
 * state or skip the slot. The splash ends through scheduleSplashEnd, then checkEulaOnStart, and
 * the tutorial path calls initMainView; the pager's first layout pass then runs onMainViewReady,
 * which queues the remaining dialogs. Daily-episode server callbacks post their view work with
 * runOnUiThread. releaseResources undoes the registrations only once, guarded by mActive.
 */
package com.talbeza.android.sh_onepiece.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.talbeza.android.sh_onepiece.ExtendUriAction;
import com.talbeza.android.sh_onepiece.PBApplication;
import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.UriAction;
import com.talbeza.android.sh_onepiece.analytics.AnalyticsConfig;
import com.talbeza.android.sh_onepiece.coin.CoinAdstirVideo;
import com.talbeza.android.sh_onepiece.coin.CoinBonusEventTools;
import com.talbeza.android.sh_onepiece.coin.CoinInfoView;
import com.talbeza.android.sh_onepiece.common.ChapterUtils;
import com.talbeza.android.sh_onepiece.common.CoinInfo;
import com.talbeza.android.sh_onepiece.common.CoinManager;
import com.talbeza.android.sh_onepiece.common.ContentsInfo;
import com.talbeza.android.sh_onepiece.common.DailyEpisodeSeriesInfo;
import com.talbeza.android.sh_onepiece.common.DailyEpisodeSettingInfo;
import com.talbeza.android.sh_onepiece.common.MGAccountManager;
import com.talbeza.android.sh_onepiece.common.MGConnectionManager;
import com.talbeza.android.sh_onepiece.common.MGContentsManager;
import com.talbeza.android.sh_onepiece.common.MGDownloadedContentsListItem;
import com.talbeza.android.sh_onepiece.common.MGDatabaseManager;
import com.talbeza.android.sh_onepiece.common.MGDialogManager;
import com.talbeza.android.sh_onepiece.common.MGDownloadManager;
import com.talbeza.android.sh_onepiece.common.MGDownloadServiceManager;
import com.talbeza.android.sh_onepiece.common.MGFileManager;
import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_onepiece.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_onepiece.common.MGTaskManager;
import com.talbeza.android.sh_onepiece.common.NetworkConnection;
import com.talbeza.android.sh_onepiece.common.ObserverNotificationInfo;
import com.talbeza.android.sh_onepiece.common.PpvManager;
import com.talbeza.android.sh_onepiece.common.SLIM_CONFIG;
import com.talbeza.android.sh_onepiece.common.TakeoverManager;
import com.talbeza.android.sh_onepiece.common.connect.DailyEpisodeConnect;
import com.talbeza.android.sh_onepiece.common.util.ActivitySettingUtils;
import com.talbeza.android.sh_onepiece.debug_window.DebugWindow;
import com.talbeza.android.sh_onepiece.debug_window.DebugWindowServise;
import com.talbeza.android.sh_onepiece.episode.DailyEpisodeSelectActivity;
import com.talbeza.android.sh_onepiece.episode.EpisodeViewerStarter;
import com.talbeza.android.sh_onepiece.firebase.PublusFirebaseMessagingService;
import com.talbeza.android.sh_onepiece.news.NewsPvListView;
import com.talbeza.android.sh_onepiece.news.RSSItemCache;
import com.talbeza.android.sh_onepiece.news.RssNotification;
import com.talbeza.android.sh_onepiece.pagerview.PagerFragment;
import com.talbeza.android.sh_onepiece.preference.SettingDownloadTargetActivity;
import com.talbeza.android.sh_onepiece.promotion.PublisEnhancedCreateJsonAd;
import com.talbeza.android.sh_onepiece.store.ContentsDetailView;
import com.talbeza.android.sh_onepiece.store.StoreConfig;
import com.talbeza.android.sh_onepiece.store.StoreContentsArrayListCreater;
import com.talbeza.android.sh_onepiece.store.StoreScreenBaseView;
import com.talbeza.android.sh_onepiece.store.StoreUtils;
import com.talbeza.android.sh_onepiece.store.StoreViewBuilder;
import com.talbeza.android.sh_onepiece.store.screen.ContentListLoadingParams;
import com.talbeza.android.sh_onepiece.store.screen.ServerContentListLoader;
import com.talbeza.android.sh_onepiece.store.screen.StoreProductListView;
import com.talbeza.android.sh_onepiece.store.screen.StoreTopView;
import com.talbeza.android.sh_onepiece.store.topscreen.TopUtils;
import com.talbeza.android.sh_onepiece.store.topscreen.chapter.ChapterFragment;
import com.talbeza.android.sh_onepiece.sync.SyncConfig;
import com.talbeza.android.sh_onepiece.sync.SyncManager;
import com.talbeza.android.sh_onepiece.util.DebugUtils;
import com.talbeza.android.sh_onepiece.util.DownloadErrDialogUtils;
import com.talbeza.android.sh_onepiece.util.EulaTools;
import com.talbeza.android.sh_onepiece.util.TutorialTools;
import com.talbeza.android.sh_onepiece.viewer.common.BookMarkListItem;
import com.talbeza.android.sh_onepiece.viewer.common.MGFiveAds;
import com.talbeza.android.sh_onepiece.viewer.common.ViewerUtil;
import com.talbeza.android.util.AnimationUtils;
import com.talbeza.android.util.ImageViewUtil;
import com.talbeza.android.util.ViewUtil;
import com.talbeza.android.widget.AddAndRemoveViewCatchableFrameLayout;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;

/**
 * The Observer interface is served by update(), which receives notifications from the network
 * connection, the download service manager and the purchase contents manager registered in
 * onCreate. Every notification is cast to ObserverNotificationInfo.
 */
public class MainActivity extends AppCompatActivity implements Observer {

    /**
     * Passed to a store screen's setTitlebarState in onMainViewReady; the header's Y position
     * decides which one is used.
     */
    public static final Boolean TITLEBAR_STATE_SHOWN = true;
    public static final Boolean TITLEBAR_STATE_HIDDEN = false;

    /**
     * Static, so it is shared by every instance of the activity. consumeFirstTimeFlag reads it and
     * clears it in one step, and showStoreView builds a screen only when that returns true.
     */
    public static boolean firstTimeFlag = true;

    /**
     * Registered in onCreate and unregistered in releaseResources, which nulls it so a second
     * release does not unregister it again.
     */
    public BroadcastReceiver strageReceiver;
    public BroadcastReceiver otherReceiver;
    public MGDialogManager mDialogManager;
    public View mHeaderView;
    public MGDownloadManager mDownloadManager;
    public DailyEpisodeConnect.GetDailyEpisodeSettingListener mGetDailyEpisodeSettingListener;
    public MGDownloadServiceManager mDownloadServiceManager;
    public DailyEpisodeConnect.SetDailyEpisodeSettingListener mSetDailyEpisodeSettingListener;
    public View mSplashView;
    public DailyEpisodeConnect.GetDailyEpisodeSeriesListener mGetDailyEpisodeSeriesListener;
    /**
     * Wall-clock milliseconds at which the splash was shown, or 0 when the splash is disabled.
     * scheduleSplashEnd uses it to keep the splash up for a total of 2000 ms.
     */
    public long splashStartTime;
    public GetDailyEpisodeItemListener mGetDailyEpisodeItemListener;
    public MGFileManager mFileManager;
    public MGDatabaseManager mDatabaseManager;
    public MGTaskManager mTaskManager;
    public MGPurchaseContentsManager mPurchaseContentsManager;
    public SyncManager mSyncManager;
    public MGAccountManager mAccountManager;
    public CoinManager mCoinManager;
    public PpvManager mPpvManager;
    public EpisodeViewerStarter mEpisodeViewerStarter;
    public LinearLayout mMainView;
    /**
     * The store screen currently stacked over the pager, or null when the pager itself is showing.
     * Back-key handling in dispatchKeyEvent and onKeyDown branches on this.
     */
    public View mCurrentView = null;
    public NetworkConnection mNetworkConnection = null;
    public String mWorkId = null;
    /**
     * Set by the first back press that nothing handles. Any touch, trackball event or other key
     * clears it, so only two back presses in a row finish the activity.
     */
    public boolean backKeyPressed = false;
    /**
     * Set in onCreate when the splash end must wait. If authentication was in progress, update()
     * calls scheduleSplashEnd on AUTH_RESULT, which clears this flag.
     */
    public boolean splashPending = false;
    public Handler mHandler = new Handler();
    public AddAndRemoveViewCatchableFrameLayout mContentLayout = null;
    public View mDrawerView = null;
    public ExtendUriAction mExtendUriAction = null;
    /**
     * Launch URI taken from the application object. It is held until launchPendingUri finds the
     * main view visible and the EULA agreed, and is then cleared.
     */
    public Uri mPendingUri = null;
    public boolean mSdWarningShown = false;
    /**
     * Starts true and is set again on every pause, so touches are swallowed until onResume clears
     * it. onMainViewReady also reads it to decide whether the resume has already happened.
     */
    public boolean mTouchBlocked = true;
    public DownloadErrDialogUtils mDownloadErrDialogUtils = null;
    /**
     * Cleared by the first releaseResources call, so onPause (while finishing) and onDestroy can
     * both call it and the release runs once.
     */
    public boolean mActive = true;
    public AsyncTask<ArrayList<ContentsInfo>, Void, Boolean> mObsoleteCheckTask = null;
    public MainPagerFragmentAdapter mPagerAdapter = null;
    public MainActivityLoopViewPager mLoopViewPager = null;
    /**
     * Header height read once in onMainViewReady; it is added to the pager's height and passed to
     * the store screen as its title-bar height.
     */
    public int mHeaderHeight = 0;
    public boolean mLayoutAdjusted = false;
    /**
     * Set through setKeyBlocked. While true, a back key that reaches this activity is consumed
     * without any action.
     */
    public boolean mKeyBlocked = false;
    public AlertDialog mAlertDialog = null;
    public final RssNotification mRssNotification = new RssNotification();
    public View mBookshelfButton = null;
    /**
     * Intended visibility of the bookshelf button. It is flipped before the fade starts, so a
     * repeated call during the animation does not start a second fade.
     */
    public boolean mBookshelfButtonShown = false;
    public Dialog mPendingDialog = null;
    public ProgressDialog mProgressDialog = null;
    public View mCoinBalanceView = null;
    public TextView mCoinBalanceText = null;
    public CoinInfoView mCoinInfoView = null;
    /**
     * Temporary observer for the content-list data move. It is kept here so that releaseResources
     * can detach it if the activity ends before the move notification arrives.
     */
    public Observer mContentsObserver = null;
    public ProgressBar mProgressBar = null;
    public AlertDialog mSeriesDialog = null;
    /**
     * Filled only when the series request returns -39. The list is passed to the selection
     * activity as an extra when the user chooses another series.
     */
    public List<DailyEpisodeSeriesInfo> mDailyEpisodeSeriesList = new ArrayList<>();
    /**
     * Lets the coin analytics dimensions be sent only on the first successful coin result of each
     * activity instance.
     */
    public boolean mCoinInfoEnabled = true;
    public boolean mSelectSeriesFragment = false;
    /**
     * -1 after a null coin result. Otherwise it is the last coin count for which no bonus event
     * dialog was shown; getCoinBalanceCode exposes it.
     */
    public int mCoinBalanceCode = -1;

    /**
     * Shared callback for both forced and normal coin requests from refreshCoinBalance. It picks
     * the text to show, sizes it, updates the top store view and may show a one-time bonus event
     * dialog.
     */
    public final CoinManager.GetCoinInfoListener mGetCoinInfoListener = new CoinManager.GetCoinInfoListener() {
        @Override
        public void onGetCoinInfo(CoinManager.CoinManagerResponse response, CoinInfo coinInfo) {
            // A null response or null info resets the balance code and leaves the displayed text
            // unchanged.
            if (response == null || coinInfo == null) {
                mCoinBalanceCode = -1;
                Log.e("PUBLIS", "MainActivity::mGetCoinInfoListener onGetCoinInfo null");
                return;
            }
            if (isFinishing()) {
                return;
            }
            String coinBalance;
            // Three outcomes. A result of OK with error code 0 shows the fresh display balance. A
            // failure with no cached info shows the default string resource. A failure while a
            // cache exists still shows the display balance of the info that was passed in.
            if (response.getResult() == CoinManager.CoinManagerResult.RESULT_OK && response.getErrorCode() == 0) {
                coinBalance = coinInfo.getDisplayBalance();
                // custom dimensions are sent only once
                if (mCoinInfoEnabled) {
                    String coin_bonus = String.valueOf(coinInfo.getBonusCoin());
                    String coin_purchase = String.valueOf(coinInfo.getChargedCoin());
                    AnalyticsConfig.action.setCustomDimension(AnalyticsConfig.CustomDimensionIndex.BONUS_FLOWER.getIndex(), coin_bonus);
                    AnalyticsConfig.action.setCustomDimension(AnalyticsConfig.CustomDimensionIndex.PURCHASE_FLOWER.getIndex(), coin_purchase);
                    mCoinInfoEnabled = false;
                }
            } else if (mCoinManager.getCachedCoinInfo() == null) {
                coinBalance = getString(R.string.toppage_default_coin_value);
            } else {
                coinBalance = coinInfo.getDisplayBalance();
            }

            Resources res = getResources();
            // The font size steps down with the string's length, including any separators in the
            // display balance. For example, "950" (3 characters) uses the normal size, "12,345"
            // (6) uses the small size, and "1,234,567" (9) uses the smallest size.
            int coinBallenceStringSize = coinBalance.length();
            float textSize;
            if (coinBallenceStringSize <= 4) {
                textSize = res.getDimension(R.dimen.naruto_top_coin_balance_text_size);
            } else if (coinBallenceStringSize <= 6) {
                textSize = res.getDimension(R.dimen.naruto_top_coin_balance_text_size_small);
            } else {
                textSize = res.getDimension(R.dimen.naruto_top_coin_balance_text_size_more_small);
            }

            // getDimension returns pixels, so the size is set in pixel units rather than the
            // default sp.
            mCoinBalanceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            mCoinBalanceText.setText(coinBalance);
            updateTopStoreCoin(MainActivity.this, coinInfo.getCoinCount());

            // The dialog needs three conditions: the tutorial is finished, the count is at least
            // 245, and no BOUNUS_COIN preference exists. For example, a count of 300 on a fresh
            // install shows the dialog once, and its runnable stores the preference. In that case
            // mCoinBalanceCode keeps its previous value for this call.
            if (!TutorialTools.shouldShowTutorial(MainActivity.this, mDatabaseManager) && coinInfo.getCoinCount() >= 245
                    && TextUtils.isEmpty(mDatabaseManager.getPreference("BOUNUS_COIN"))) {
                String message = String.format(getString(R.string.events_get_coin_completion_initial_install_message),
                        "7");
                CoinBonusEventTools.instance.showEventDialog(MainActivity.this, message, new Runnable() {
                    @Override
                    public void run() {
                        mDatabaseManager.putPreference("BOUNUS_COIN", "true");
                    }
                });
            } else {
                mCoinBalanceCode = coinInfo.getCoinCount();
            }
        }
    };

    public final PublisEnhancedCreateJsonAd.NetAdActionViewController.NetAdActionViewControllerInterface netAdActionListener = new PublisEnhancedCreateJsonAd.NetAdActionViewController.NetAdActionViewControllerInterface() {
    };

    /**
     * On any change in the RSS cache, this requests the coin-notification and notification dialog
     * slots and refreshes the unread badge.
     */
    public final Observer mRssObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            showRssCoinNotification();
            showRssNotification();
            updateNewsBadge();
        }
    };

    /**
     * Static helpers that take the activity as a parameter. They give other classes access to the
     * activity's dialogs, handler and managers.
     */
    public static void dismissAlertDialog(MainActivity activity) {
        AlertDialog dialog = activity.mAlertDialog;
        if (dialog != null && dialog.isShowing()) {
            activity.mAlertDialog.dismiss();
        }
    }

    public static View getCurrentView(MainActivity activity) {
        return activity.mCurrentView;
    }

    public static void setKeyBlocked(MainActivity activity, boolean blocked) {
        activity.mKeyBlocked = blocked;
    }

    public static Handler getHandler(MainActivity activity) {
        return activity.mHandler;
    }

    public static int getCoinBalanceCode(MainActivity activity) {
        return activity.mCoinBalanceCode;
    }

    public static MGDatabaseManager getDatabaseManager(MainActivity activity) {
        return activity.mDatabaseManager;
    }

    public static void showOldDataDeletedDialog(MainActivity activity) {
        MGDialogManager.showMessageDialog(activity, activity.getString(R.string.MSG_DLG_OLD_DATA_DELETED_ON_UPDATE),
                activity.getString(R.string.MGV_DLG_LABEL_OK), null);
    }

    /**
     * Cancels every sync, the purchase manager's tasks and every download, in that order.
     */
    public static void stopSyncAndDownloads(MainActivity activity) {
        activity.mSyncManager.cancelAll();
        activity.mPurchaseContentsManager.cancelTasks();
        activity.mDownloadManager.cancelAll();
    }

    /**
     * True while the content list is being moved or still needs moving. The
     * MOVE_CONTENT_LIST_DATA_TO_NEW_DB slot in onCreate polls this value.
     */
    public static boolean hasContentsOperationPending(MainActivity activity) {
        return activity.mPurchaseContentsManager.isMovingContentListData()
                || activity.mPurchaseContentsManager.needsMoveContentListData();
    }

    /**
     * Shown when the settings request fails with -4 and no series has been chosen yet. OK retries
     * the whole selection flow; cancel does nothing.
     */
    public final void showDailyEpisodeConnectionFailedDialog() {
        final MainDialogManager manager = MainDialogManager.instance;
        MGDialogManager.showMessageDialogWithCancel(this, getString(R.string.daily_episode_connection_failed),
                getString(R.string.MGV_DLG_LABEL_OK), false,
                new MGDialogManager.SingleBtnAlertDlgListenerWithCancel() {
                    @Override
                    public void onConfirm() {
                        // The slot is marked waiting again before it is re-requested, so that
                        // dialogs behind SELECT_SERIES stay held while the retry runs.
                        manager.setDialogWaiting(MainDialogConfig.MainDialogType.SELECT_SERIES, true);
                        requestSelectSeriesDialog(false);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    /**
     * Requests the sequence sign-in bonus slot when the bonus tools report it as available;
     * otherwise it skips that slot.
     */
    public final void showSequenceSigninCoinIfNeeded() {
        CoinBonusEventTools tools = CoinBonusEventTools.instance;
        if (tools.isSequenceSigninBonusAvailable(mDatabaseManager)) {
            requestSequenceSigninCoinDialog(tools);
        } else {
            MainDialogManager.instance.requestSkipDialog(MainDialogConfig.MainDialogType.COIN_FOR_SEQUENCE_SIGNIN);
        }
    }

    /**
     * Queues the first-install bonus. Only after that dialog's completion runnable does it clear
     * the slot and decide on the sequence sign-in bonus, so the two bonus dialogs appear one after
     * the other.
     */
    public final void requestFirstInstallCoinDialog(final CoinBonusEventTools tools) {
        final MainDialogManager manager = MainDialogManager.instance;
        MainDialogManager.ShowDialogInterface dialogInterface = new MainDialogManager.ShowDialogInterface() {
            @Override
            public void show() {
                tools.showFirstInstallBonus(MainActivity.this, mDatabaseManager, new Runnable() {
                    @Override
                    public void run() {
                        manager.setDialogWaiting(MainDialogConfig.MainDialogType.COIN_FOR_FIRST_INSTALL, false);
                        showSequenceSigninCoinIfNeeded();
                    }
                });
            }
        };
        manager.requestShowDialog(MainDialogConfig.MainDialogType.COIN_FOR_FIRST_INSTALL, dialogInterface);
    }

    /**
     * Once the slot is shown, this builds fresh settings and series listeners and sends one
     * request carrying both. withoutProgress only controls whether the spinner appears. Each
     * listener hides the spinner when its result arrives.
     */
    public void requestSelectSeriesDialog(final boolean withoutProgress) {
        MainDialogManager.instance.requestShowDialog(MainDialogConfig.MainDialogType.SELECT_SERIES,
                new MainDialogManager.ShowDialogInterface() {
                    @Override
                    public void show() {
                        if (!withoutProgress) {
                            mProgressBar.setVisibility(View.VISIBLE);
                        }
                        prepareGetDailyEpisodeSettingListener();
                        prepareGetDailyEpisodeSeriesListener();
                        DailyEpisodeConnect.getInstance().requestDailyEpisodeSetting(mAccountManager, mWorkId,
                                mGetDailyEpisodeSettingListener, mGetDailyEpisodeSeriesListener);
                    }
                });
    }

    /**
     * With reselectSeries true, OK reopens the series choice dialog and the slot stays waiting.
     * With false, OK clears the slot so the queue is not held.
     */
    public final void showConnectErrorDialog(final boolean reselectSeries) {
        final MainDialogManager manager = MainDialogManager.instance;
        MGDialogManager.showMessageDialog(this, getString(R.string.connect_error_msg),
                getString(R.string.MGV_DLG_LABEL_OK),
                new MGDialogManager.SingleBtnAlertDlgListener() {
                    @Override
                    public void onConfirm() {
                        if (reselectSeries) {
                            showSelectSeriesDialog();
                        } else {
                            manager.setDialogWaiting(MainDialogConfig.MainDialogType.SELECT_SERIES, false);
                        }
                    }
                });
    }

    /**
     * For a back key-down: a stacked store screen counts as handled, and so does a current
     * fragment whose consumeBackKey returns true. When neither applies, the first press shows a
     * guard toast and the second press finishes. A handled press resets the guard, is swallowed
     * when keys are blocked, and otherwise goes on to super, which reaches onKeyDown. The debug
     * key handler sees only events that super did not consume.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            boolean handled;
            if (mCurrentView == null) {
                MainPagerFragmentAdapter adapter = mPagerAdapter;
                if (adapter != null) {
                    PagerFragment fragment = adapter.getCurrentFragment();
                    if (fragment != null && fragment.consumeBackKey()) {
                        handled = true;
                    } else {
                        isDrawerMenuOpened();
                        handled = false;
                    }
                } else {
                    handled = false;
                }
            } else {
                handled = true;
            }
            if (!handled) {
                // the first back key only shows a guard message
                if (!backKeyPressed) {
                    backKeyPressed = true;
                    Toast.makeText(this, R.string.backkey_guard_message, Toast.LENGTH_SHORT).show();
                    return true;
                }
                finish();
                return true;
            }
            backKeyPressed = false;
            if (mKeyBlocked) {
                return true;
            }
        }
        // Any non-back key breaks a pending double back press.
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            backKeyPressed = false;
        }
        if (super.dispatchKeyEvent(event)) {
            return true;
        }
        return DebugUtils.handleDebugKey(this, mPurchaseContentsManager, mNetworkConnection, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        backKeyPressed = false;

        if (mTouchBlocked) {
            return true;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent ev) {
        backKeyPressed = false;
        return super.dispatchTrackballEvent(ev);
    }

    public final boolean isDrawerMenuOpened() {
        if (mMainView != null && mDrawerView != null) {
            return false;
        }
        Log.e("PUBLIS", "MainActivity::isDrawerMenuOpened drawer menu has not been initialized yet.");
        return false;
    }

    /**
     * Builds the series callback. An empty list only clears the slot. Result 0 clears the slot and
     * replaces the series table row by row. Result -39 empties both the setting and series tables
     * and keeps the list in memory for the selection activity; it leaves the slot for the other
     * callbacks to clear. Any other result is logged and clears the slot. The database writes run
     * on the callback's thread; only view and slot changes are posted.
     */
    public final void prepareGetDailyEpisodeSeriesListener() {
        final MainDialogManager manager = MainDialogManager.instance;
        mGetDailyEpisodeSeriesListener = new DailyEpisodeConnect.GetDailyEpisodeSeriesListener() {
            @Override
            public void onSuccess(int result, List<DailyEpisodeSeriesInfo> list) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressBar.setVisibility(View.GONE);
                    }
                });
                if (list.size() == 0) {
                    Log.w("PUBLIS",
                            "MainActivity::prepareGetDailyEpisodeSeriesListener() onGetDailyEpisodeSeries() data size is 0.");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            manager.setDialogWaiting(MainDialogConfig.MainDialogType.SELECT_SERIES, false);
                        }
                    });
                    return;
                }
                if (result == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            manager.setDialogWaiting(MainDialogConfig.MainDialogType.SELECT_SERIES, false);
                        }
                    });
                    mDatabaseManager.clearDailyEpisodeTableData2("DAILY_EPISODE_SERIES");
                    for (DailyEpisodeSeriesInfo info : list) {
                        mDatabaseManager.insertDailyEpisodeSeries(info.seriesId, info.workIdToken, info.title, info.totalEpisodeCount,
                                info.imageUrl);
                    }
                } else if (result == -39) {
                    mDatabaseManager.clearDailyEpisodeTableData2("DAILY_EPISODE_SETTING");
                    mDatabaseManager.clearDailyEpisodeTableData2("DAILY_EPISODE_SERIES");
                    mDailyEpisodeSeriesList.clear();
                    mDailyEpisodeSeriesList.addAll(list);
                } else {
                    Log.w("PUBLIS",
                            "MainActivity::prepareGetDailyEpisodeSeriesListener() onGetDailyEpisodeSeries() invalid response: "
                                    + result);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            manager.setDialogWaiting(MainDialogConfig.MainDialogType.SELECT_SERIES, false);
                        }
                    });
                }
            }

            // A failed series request hides the spinner and shows the connect error with reselect
            // off, so its OK clears the slot.
            @Override
            public void onError(int errorCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressBar.setVisibility(View.GONE);
                        showConnectErrorDialog(false);
                    }
                });
            }
        };
    }

    /**
     * Builds the settings callback. Every success first hides the spinner and clears the slot. An
     * empty list stops there. Otherwise the setting table is replaced, and the logo and daily
     * items are refreshed on the UI thread.
     */
    public final void prepareGetDailyEpisodeSettingListener() {
        final MainDialogManager manager = MainDialogManager.instance;
        mGetDailyEpisodeSettingListener = new DailyEpisodeConnect.GetDailyEpisodeSettingListener() {
            @Override
            public void onSuccess(int result, List<DailyEpisodeSettingInfo> list) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressBar.setVisibility(View.GONE);
                        manager.setDialogWaiting(MainDialogConfig.MainDialogType.SELECT_SERIES, false);
                    }
                });
                if (list.size() == 0) {
                    Log.w("PUBLIS",
                            "MainActivity::prepareGetDailyEpisodeSettingListener() onGetDailyEpisodeSetting() data size is 0.");
                    return;
                }
                mDatabaseManager.clearDailyEpisodeTableData2("DAILY_EPISODE_SETTING");
                for (DailyEpisodeSettingInfo info : list) {
                    mDatabaseManager.insertDailyEpisodeSetting(info.workIdToken, info.startDate, info.startEpisode,
                            info.deliveryState, info.currentDownloadableEpisode);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        changeSelectedLogoForNavigationBar();
                        loadDailyEpisodeItems();
                    }
                });
                // The first setting's work id is recorded as the analytics dimension only while
                // the FIRST_TIME_START_APP preference is missing or "true". For example, on a
                // fresh install the preference is null, the dimension is taken from list.get(0),
                // and the preference becomes "false", so later calls skip this block.
                String firstTime = mDatabaseManager.getPreference("FIRST_TIME_START_APP");
                if (firstTime == null || firstTime.equals(String.valueOf(true))) {
                    String workId = list.get(0).workIdToken;
                    AnalyticsConfig.action.setCustomDimension(AnalyticsConfig.CustomDimensionIndex.DAILY_SERIES_ID.getIndex(), workId);
                    mDatabaseManager.putPreference("FIRST_TIME_START_APP", String.valueOf(false));
                }
            }

            @Override
            public void onError(final int errorCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressBar.setVisibility(View.GONE);
                        String selectedSeries = mDatabaseManager.getWorkIdToken();
                        if (errorCode != -24) {
                            if (errorCode != -4) {
                                String errorText = MGConnectionManager.getErrorCodeString(errorCode);
                                MGDialogManager.showMessageDialog(MainActivity.this,
                                        String.format(getString(R.string.daily_episode_connection_general_failure),
                                                errorText),
                                        getString(R.string.MGV_DLG_LABEL_OK),
                                        null).setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        manager.setDialogWaiting(MainDialogConfig.MainDialogType.SELECT_SERIES, false);
                                    }
                                });
                            } else if (selectedSeries == null) {
                                showDailyEpisodeConnectionFailedDialog();
                            } else {
                                manager.setDialogWaiting(MainDialogConfig.MainDialogType.SELECT_SERIES, false);
                            }
                        } else {
                            MGDialogManager.showMaintenanceDialog(MainActivity.this, null)
                                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            manager.setDialogWaiting(MainDialogConfig.MainDialogType.SELECT_SERIES, false);
                                        }
                                    });
                        }
                    }
                });
            }
        };
    }

    /**
     * Request code 1 re-checks overlay permission on M and later. Without the permission, debug is
     * turned off and the method returns. With it, the debug window starts and the series check
     * below still runs.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
                DebugUtils.enabled = false;
                return;
            }
            startDebugWindow();
        }

        // The selection activity's result code 2 reopens the series choice dialog and resets the
        // flag that would otherwise reload items on resume. Any other result only clears the slot.
        if (requestCode == DailyEpisodeSelectActivity.FragmentKind.SERIES_SELECT.ordinal()) {
            if (resultCode == 2) {
                mSelectSeriesFragment = false;
                showSelectSeriesDialog();
            } else {
                MainDialogManager.instance.setDialogWaiting(MainDialogConfig.MainDialogType.SELECT_SERIES, false);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When debug is on and overlay drawing is not allowed, a two-button dialog with a fixed
        // message leads to the permission flow; the answer returns through onActivityResult with
        // request code 1.
        if (DebugUtils.enabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
                MGDialogManager.showTwinButtonDialogWithCancel(this,
                        "\u30c7\u30d0\u30c3\u30b0\u30a6\u30a3\u30f3\u30c9\u30a6\u3092\u8868\u793a\u3059\u308b\u5834\u5408\u306f\u3001\u4ed6\u306e\u30a2\u30d7\u30ea\u4e0a\u306b\u91cd\u306d\u3066\u63cf\u753b\u3059\u308b\u3053\u3068\u3092\u8a31\u53ef\u3057\u3066\u304f\u3060\u3055\u3044\u3002",
                        getString(R.string.MGV_DLG_LABEL_OK), getString(R.string.MGV_DLG_LABEL_CANCEL),
                        true, new MainActivity$DebugOverlayPermissionListener(this));
            } else {
                startDebugWindow();
            }
        }
        MGFiveAds.initFiveAds(this);

        // setStatusBarColor takes effect only with the translucent-status flag cleared and
        // system-bar background drawing enabled, so both flags are set first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar_color));
        }

        // The shared managers come from the application object. Everything below, and every later
        // callback, reads these fields, so they must be assigned before anything else in onCreate
        // uses them.
        PBApplication application = (PBApplication) getApplication();

        mDatabaseManager = application.getDatabaseManager();
        mFileManager = application.getFileManager();
        mPurchaseContentsManager = application.getPurchaseContentsManager();
        mDownloadManager = application.getDownloadManager();
        mDownloadServiceManager = application.getDownloadServiceManager();
        mNetworkConnection = application.getNetworkConnection();
        mTaskManager = application.getTaskManager();
        mSyncManager = application.getSyncManager();
        mAccountManager = application.getAccountManager();
        mWorkId = application.getWorkId();
        mCoinManager = application.getCoinManager();
        mPpvManager = application.getPpvManager();

        mEpisodeViewerStarter = new EpisodeViewerStarter(this);

        // Startup stops with an exception when the Crashlytics component is missing, instead of
        // running with reporting silently absent.
        FirebaseCrashlytics crashlytics = FirebaseApp.getInstance().get(FirebaseCrashlytics.class);
        if (crashlytics == null) {
            throw new NullPointerException("FirebaseCrashlytics component is not present.");
        }
        crashlytics.setCrashlyticsCollectionEnabled(true);

        // The launch URI is read before the URI action handler is built. ExtendUriHandler then
        // sends detail, search, sequel and tag-group actions to this activity's store screens, and
        // progress and storage requests to its dialog helpers.
        loadPendingUri();
        mExtendUriAction = new ExtendUriAction(this);
        mExtendUriAction.setManagers(mPurchaseContentsManager, mDatabaseManager, mDownloadManager,
                mDownloadServiceManager, mFileManager, mAccountManager, mSyncManager, mCoinManager);
        mExtendUriAction.setExtendActionInterface(new MainActivity$ExtendUriHandler(MainActivity.this) {
            @Override
            public void openContentsDetailScreen(String contentId) {
                MainActivity.this.showContentsDetail(contentId);
            }

            @Override
            public void openSearchResultScreen(String keyword, String fromPage) {
                MainActivity.this.showExtendedSearchResult(keyword, fromPage);
            }

            @Override
            public void openSequelContentsScreen(String listKey, String fromPage) {
                MainActivity.this.showNotifiedSequelContents(listKey, fromPage);
            }

            @Override
            public void openTagGroupScreen(String tagGroup, String tag, String fromPage) {
                MainActivity.this.showTagGroupProductList(tagGroup, tag, fromPage);
            }

            public void showProgress(String message, boolean cancelable, DialogInterface.OnCancelListener listener) {
                showProgressDialog(MainActivity.this, message, cancelable, listener);
            }

            public void dismissProgress() {
                dismissProgressDialog();
            }

            public void requestStorageSetting(Context context) {
                startSettingDownloadTarget(context);
            }
        });

        LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The splash view is always inflated, but it is only set as content when the boolean
        // resource allows it. Otherwise it stays hidden and the splash start time is 0.
        mSplashView = mInflater.inflate(R.layout.splash, null);

        if (getResources().getBoolean(R.bool.enable_start_splash_screen)) {
            setContentView(mSplashView);
            mSplashView.setVisibility(View.VISIBLE);

            // nextInt(4) yields 0 to 3, and each value picks one of four splash images. The chosen
            // drawable id is also stored in the static MGDialogManager.errorCode.
            Random rand = new Random();
            int i = rand.nextInt(4);
            switch (i) {
                case 0:
                    ((ImageView) mSplashView).setImageResource(R.drawable.splash_f);
                    MGDialogManager.errorCode = R.drawable.splash_f;
                    break;
                case 1:
                    ((ImageView) mSplashView).setImageResource(R.drawable.splash_g);
                    MGDialogManager.errorCode = R.drawable.splash_g;
                    break;
                case 2:
                    ((ImageView) mSplashView).setImageResource(R.drawable.splash_h);
                    MGDialogManager.errorCode = R.drawable.splash_h;
                    break;
                case 3:
                    ((ImageView) mSplashView).setImageResource(R.drawable.splash_i);
                    MGDialogManager.errorCode = R.drawable.splash_i;
                    break;
            }
            splashStartTime = System.currentTimeMillis();
        } else {
            mSplashView.setVisibility(View.GONE);
            splashStartTime = 0;
        }

        // A missing or empty count counts as 0 and is then incremented. For example, a stored "4"
        // becomes "5".
        String appLaunchCountString = mDatabaseManager.getPreference("key_app_launch_count");
        int appLaunchCount = ((appLaunchCountString == null) || (appLaunchCountString.isEmpty())) ? 0 : Integer.parseInt(appLaunchCountString);
        appLaunchCount += 1;
        mDatabaseManager.putPreference("key_app_launch_count", String.valueOf(appLaunchCount));

        // Dialog slots are requested in this order: tutorial, content-list data move, forced
        // sign-in (skipped), and token registration. Further slots are added later by the EULA
        // check and onMainViewReady.
        MainDialogManager.instance.requestShowDialog(MainDialogConfig.MainDialogType.TUTORIAL, new MainDialogManager.ShowDialogInterface() {
            @Override
            public void show() {
                showTutorialIfNeeded(MainActivity.this);
            }
        });

        // With nothing pending, the slot clears at once. Otherwise a spinner shows, and after 500
        // ms the pending state is checked again. If the move is still running, an observer on the
        // purchase manager waits for the move notification, then detaches itself, dismisses the
        // spinner and clears the slot.
        MainDialogManager.instance.requestShowDialog(MainDialogConfig.MainDialogType.MOVE_CONTENT_LIST_DATA_TO_NEW_DB, new MainDialogManager.ShowDialogInterface() {
            @Override
            public void show() {
                if (!hasContentsOperationPending(MainActivity.this)) {
                    MainDialogManager.instance.setDialogWaiting(MainDialogConfig.MainDialogType.MOVE_CONTENT_LIST_DATA_TO_NEW_DB, false);
                    return;
                }

                String mMessage = MainActivity.this.getString(R.string.moving_content_list_data_to_new_db);
                final ProgressDialog progressDialog = MGDialogManager.createCancelableProgressDialog(MainActivity.this, mMessage, false, null);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();

                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        if (MainActivity.this.isFinishing()) {
                            return;
                        }

                        if (!hasContentsOperationPending(MainActivity.this)) {
                            progressDialog.dismiss();
                            MainDialogManager.instance.setDialogWaiting(MainDialogConfig.MainDialogType.MOVE_CONTENT_LIST_DATA_TO_NEW_DB, false);
                            return;
                        }

                        mContentsObserver = new Observer() {
                            @Override
                            public void update(Observable observable, Object data) {
                                // If the activity is finishing when the observer fires, it only
                                // detaches itself; the spinner and slot are left alone.
                                if (isFinishing()) {
                                    mPurchaseContentsManager.deleteObserver(this);
                                    mContentsObserver = null;
                                    return;
                                }
                                if (data instanceof ObserverNotificationInfo) {
                                    ObserverNotificationInfo info = (ObserverNotificationInfo) data;
                                    if (info.type != ObserverNotificationInfo.ObserverType.MOVE_CONTENT_LIST_DATA_TO_NEW_DB_OBSERVER) {
                                        return;
                                    }
                                    mPurchaseContentsManager.deleteObserver(this);
                                    mContentsObserver = null;

                                    progressDialog.dismiss();
                                    MainDialogManager.instance.setDialogWaiting(MainDialogConfig.MainDialogType.MOVE_CONTENT_LIST_DATA_TO_NEW_DB, false);
                                }
                            }
                        };
                        mPurchaseContentsManager.addObserver(mContentsObserver);
                    }
                }, 500);
            }
        });

        // No sign-in is forced at start; the slot is skipped so it does not hold the dialogs after it.
        MainDialogManager.instance.requestSkipDialog(MainDialogConfig.MainDialogType.FORCE_SIGNIN);

        // Token registration slot. When the force flag is set, a new token is requested and this
        // code does not clear the slot. Otherwise any stored token is registered, and the slot
        // clears whether or not a token was stored.
        MainDialogManager.instance.requestShowDialog(MainDialogConfig.MainDialogType.FCM_TOKEN, new MainDialogManager.ShowDialogInterface() {
            @Override
            public void show() {
                PublusFirebaseMessagingService.initialize(MainActivity.this);

                SharedPreferences preference = getSharedPreferences("FCM_TOKEN", Context.MODE_PRIVATE);
                boolean isForceGetToken = preference.getBoolean("IS_FORCE_GET_FCM_TOKEN", false);
                if (isForceGetToken) {
                    PublusFirebaseMessagingService.requestToken(MainActivity.this);
                } else {
                    String pendingToken = preference.getString("FCM_TOKEN", null);
                    if (pendingToken != null) {
                        PublusFirebaseMessagingService.registerToken(MainActivity.this, mAccountManager, mDatabaseManager, mWorkId, pendingToken);
                    }
                    MainDialogManager.instance.setDialogWaiting(MainDialogConfig.MainDialogType.FCM_TOKEN, false);
                }

            }
        });

        // The cache is loaded for this work id, and mRssObserver is attached so that a finished
        // load refreshes the notifications and the badge.
        RSSItemCache.getInstance();
        RSSItemCache.load(mWorkId, this);
        RSSItemCache.addObserver(mRssObserver);

        // update() receives notifications from these three sources; releaseResources detaches all
        // three.
        mNetworkConnection.addObserver(this);
        mDownloadServiceManager.addObserver(this);
        mPurchaseContentsManager.addObserver(this);

        MGPurchaseContentsManager purchaseContentsManager = mPurchaseContentsManager;
        if (purchaseContentsManager != null) {
            purchaseContentsManager.setActivity(this);
        }

        CoinManager coinManager = mCoinManager;
        if (coinManager != null) {
            coinManager.setActivity(this);
        }

        TakeoverManager takeoverManager = TakeoverManager.instance;
        if (takeoverManager != null) {
            takeoverManager.setActivity(this);
        }

        mDownloadErrDialogUtils = new DownloadErrDialogUtils();

        // The storage receiver is registered before the storage check, so it is in place even when
        // onCreate returns early below.
        strageReceiver = new CustomReceiver();
        registerReceiver(strageReceiver, MGFileManager.createStorageIntentFilter());

        mActive = true;

        // When storage is not ready, the splash end is not scheduled here and the work id
        // dimension is not set.
        if (!mFileManager.isStorageReady()) {
            return;
        }

        if (!isFinishing()) {
            // While authentication is still running, the splash end waits for update()'s
            // AUTH_RESULT branch, which checks splashPending.
            splashPending = true;
            if (!mNetworkConnection.isAuthenticating()) {
                scheduleSplashEnd();
            }
        }

        if (mDatabaseManager.getWorkIdToken() != null) {
            AnalyticsConfig.action.setCustomDimension(
                    AnalyticsConfig.CustomDimensionIndex.DAILY_SERIES_ID.getIndex(), mDatabaseManager.getWorkIdToken());
        }
    }

    /**
     * Clears the static chapter state so a new instance starts without it. releaseResources does
     * nothing here if onPause already ran it while finishing.
     */
    @Override
    public void onDestroy() {
        ChapterUtils.isChapterShown = false;
        ChapterFragment.instance = null;
        releaseResources();
        DebugUtils.releaseDebugWindow();
        super.onDestroy();
    }

    /**
     * Only back keys are handled here, and all of them are consumed, so the platform's default
     * back action never runs. A stacked screen steps back inside itself if it can, or is removed.
     * With no stacked screen, the current fragment gets onBackKeyDown. This also happens after
     * consumeBackKey already returned true in dispatchKeyEvent.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        if (mKeyBlocked) {
            return true;
        }
        View currentView = mCurrentView;
        if (currentView != null) {
            StoreScreenBaseView view;
            if (currentView instanceof StoreScreenBaseView && (view = (StoreScreenBaseView) currentView).canGoBack()) {
                view.goBack();
            } else {
                removeCurrentView();
            }
            return true;
        }
        isDrawerMenuOpened();
        MainPagerFragmentAdapter adapter = mPagerAdapter;
        if (adapter == null) {
            return true;
        }
        PagerFragment fragment = adapter.getCurrentFragment();
        if (fragment != null) {
            fragment.onBackKeyDown();
        }
        return true;
    }

    /**
     * The pending URI is re-read from the application object, not from the new intent. onResume
     * then tries to launch it.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        loadPendingUri();
    }

    /**
     * Dismisses the storage error dialog, blocks touches until the next resume, and pauses the
     * managers, network monitoring and any detail screen. When finishing, resources are released
     * here so that no later callback works on a closing activity.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mPendingDialog != null) {
            mPendingDialog.dismiss();
            mPendingDialog = null;
        }

        mTouchBlocked = true;
        mPurchaseContentsManager.onActivityPause();

        mSyncManager.onActivityPause();
        this.mNetworkConnection.pauseMonitoring();
        if (mCurrentView != null && mCurrentView instanceof ContentsDetailView) {
            ContentsDetailView v = (ContentsDetailView) mCurrentView;
            v.onPause();
        }

        if (isFinishing()) {
            this.releaseResources();
        }
    }

    /**
     * Order matters here. Touches are unblocked and the dialog queue refreshed first. Daily items
     * are reloaded after a return from series selection or when TopUtils asks for it. Then the
     * storage state decides whether to continue at all.
     */
    @Override
    public void onResume() {
        super.onResume();
        mTouchBlocked = false;
        MainDialogManager.instance.refreshDialogQueue();
        changeSelectedLogoForNavigationBar();
        if (mSelectSeriesFragment || TopUtils.needsRefresh) {
            loadDailyEpisodeItems();
            mSelectSeriesFragment = false;
            TopUtils.needsRefresh = false;
        }

        MGFileManager.StorageUpdateResult updateResult;
        updateResult = mFileManager.updateStorage(true);
        boolean ret;
        // ERROR shows a dialog whose OK finishes the activity. SETTING_REQUEST opens the
        // download-target setting. Both stop the rest of onResume. Any other result continues.
        if (updateResult == MGFileManager.StorageUpdateResult.ERROR) {
            String message = getString(R.string.end_application_because_fail_to_access_storage);

            if (mPendingDialog != null) {
                mPendingDialog.dismiss();
                mPendingDialog = null;
            }

            mPendingDialog = MGDialogManager.showMessageDialog(this, message, getString(R.string.MGV_DLG_LABEL_OK), new MGDialogManager.SingleBtnAlertDlgListener() {
                @Override
                public void onConfirm() {
                    finish();
                }
            });

            ret = false;
        } else if (updateResult != MGFileManager.StorageUpdateResult.SETTING_REQUEST) {
            ret = true;
        } else {
            startSettingDownloadTarget((Context) this);
            ret = false;
        }

        if (!ret) {
            return;
        }

        // After an out-of-memory report, both OK and cancel finish the activity, and the rest of
        // the resume work is skipped.
        if (((PBApplication) getApplication()).isOutOfMemoryOccurred()) {
            MGDialogManager.showMessageDialogWithCancel(this, getString(R.string.outofmemory_finish_message),
                    getString(R.string.reader_ok), true, new MGDialogManager.SingleBtnAlertDlgListenerWithCancel() {
                        @Override
                        public void onConfirm() {
                            finish();
                        }

                        @Override
                        public void onCancel() {
                            onConfirm();
                        }
                    });
            return;
        }

        // The coin refresh is forced when the static rewardGranted flag was set; the flag is
        // consumed here so the next resume uses the normal path.
        if (isMainViewVisible()) {
            showEulaIfNeeded();
            if (CoinAdstirVideo.rewardGranted) {
                CoinAdstirVideo.rewardGranted = false;
                refreshCoinBalance(true);
            } else {
                refreshCoinBalance(false);
            }
        }
        mPurchaseContentsManager.setCurrentContents((ContentsInfo) null);
        mPurchaseContentsManager.onActivityResume();
        mNetworkConnection.resumeMonitoring();
        mSyncManager.onActivityResume();
        PublisEnhancedCreateJsonAd.NetAdActionViewController.NetAdActionViewControllerInterface netAdActionListener = this.netAdActionListener;
        // Auth is checked only after the EULA is agreed.
        if (!EulaTools.needsEulaAgreement(this, mDatabaseManager)) {
            checkAuth();
        }
        updateNewsBadge();
        // RSS is reloaded only when no load is running, the device is online and no authentication
        // is in progress.
        if (!RSSItemCache.isLoading() && !MGConnectionManager.isOffline() && !mNetworkConnection.isAuthenticating()) {
            RSSItemCache.load(((PBApplication) getApplication()).getWorkId(), this);
        }
        if (mCurrentView != null && mCurrentView instanceof ContentsDetailView) {
            ((ContentsDetailView) mCurrentView).onResume();
        }
        launchPendingUri();
        mDownloadManager.resume();

        long freeSize = MGFileManager.getFreeSpace();
        // Shows the low free-space warning when getFreeSpace returns 500000 or less.
        // mSdWarningShown limits it to once per activity instance.
        if (freeSize <= 500000 && !mSdWarningShown) {
            mSdWarningShown = true;
            Log.e("PUBLIS", "MainActivity::### SD free area is not enough. SD free size=" + freeSize);
            MGDialogManager.showMessageDialogWithCancel(this, getString(R.string.sd_free_size_unavailable),
                    getString(R.string.dialog_ok), true, null);
        }

        // A one-shot debug option reloads the top store view when the first pager child is a
        // StoreTopView.
        if (DebugUtils.debugOption) {
            DebugUtils.debugOption = false;
            if ((mLoopViewPager != null) && (mLoopViewPager.getChildAt(0) != null) && (mLoopViewPager.getChildAt(0) instanceof StoreTopView)) {
                StoreTopView sv = (StoreTopView) mLoopViewPager.getChildAt(0);
                sv.loadContent((String) null);
            }
        }
    }

    /**
     * Makes sure the install has a store account, then signs it in; called once the EULA is
     * agreed. -120 shows the unsupported-device dialog, which finishes on OK or cancel. A failed
     * check returns quietly, and onAuthError declines every retry.
     */
    public final void checkAuth() {
        mAccountManager.checkAuth(new MGAccountManager.AccountManagerAuthListener() {
            @Override
            public void onAuthResult(boolean success, int errorCode, String message) {
                if (errorCode == -120) {
                    MGDialogManager.showMessageDialogWithCancel(MainActivity.this,
                            getString(R.string.unsupported_device_dialog_msg),
                            getString(R.string.dialog_ok),
                            false, new MGDialogManager.SingleBtnAlertDlgListenerWithCancel() {
                                @Override
                                public void onConfirm() {
                                    finish();
                                }

                                @Override
                                public void onCancel() {
                                    onConfirm();
                                }
                            });
                    return;
                }
                if (!success) {
                    return;
                }
                mNetworkConnection.startAuth();
            }

            @Override
            public boolean onAuthError(int errorCode, String message) {
                return false;
            }
        });
    }

    /**
     * The URI action handler is registered while the activity is started; onStop removes it from
     * UriAction's list, so URI actions reach this activity only between onStart and onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (mCurrentView != null && mCurrentView instanceof ContentsDetailView) {
            ContentsDetailView rs = (ContentsDetailView) mCurrentView;
            rs.onStart();
        }

        mNetworkConnection.startMonitoring();

        UriAction.registerExtendInterface(mExtendUriAction);
        mPurchaseContentsManager.onActivityStart();
    }

    @Override
    public void onStop() {
        UriAction.extendInterfaces.remove(mExtendUriAction);
        super.onStop();
    }

    /**
     * Adds the main layout on top of the splash content. The layout stays INVISIBLE until
     * onMainViewReady shows it and removes the splash.
     */
    public final void initMainView() {
        if (isFinishing()) {
            return;
        }

        if (!isFinishing()) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            mMainView = (LinearLayout) inflater.inflate(R.layout.main_activity, null);
            addContentView(mMainView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            changeSelectedLogoForNavigationBar();

            mProgressBar = (ProgressBar) findViewById(R.id.main_progressbar);
            mProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.dialog_color), PorterDuff.Mode.SRC_ATOP);
            mLoopViewPager = (MainActivityLoopViewPager) mMainView.findViewById(R.id.main_pager);
            // The listener removes itself on the first layout pass and posts onMainViewReady. That
            // method then runs once, after the pager and header have real sizes to read.
            mLoopViewPager.setOnLayoutListener(new MainActivityLoopViewPager.OnLayoutListener() {
                @Override
                public void onLayout() {
                    mLoopViewPager.setOnLayoutListener(null);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onMainViewReady(MainActivity.this);
                        }
                    });
                }
            });
            mContentLayout = (AddAndRemoveViewCatchableFrameLayout) mMainView.findViewById(R.id.main_layout);

            mContentLayout.getChildCount();

            // Selecting another page removes the current fragment's sub view.
            MainPagerFragmentAdapter.PagerListener pagerListener = new MainPagerFragmentAdapter.PagerListener() {
                @Override
                public void onPageSelected(int position) {
                    removePagerSubView(MainActivity.this);
                }
            };
            mHeaderView = findViewById(R.id.main_header);
            findViewById(R.id.main_mypage).setOnClickListener(new MainActivity$MyPageClickListener(this));
            mPagerAdapter = new MainPagerFragmentAdapter(
                    this
                    , getSupportFragmentManager()
                    , this.mDownloadManager
                    , this.mDownloadServiceManager
                    , this.mDatabaseManager
                    , this.mFileManager
                    , this.mPurchaseContentsManager
                    , this.mTaskManager
                    , this.mAccountManager
                    , this.mSyncManager
                    , this.mCoinManager
                    , this.mNetworkConnection
                    , this.mWorkId
                    , this.mContentLayout
                    , MainConfig.pagerInfoList
                    , new MainActivity$BookshelfButtonScrollListener(this));
            mPagerAdapter.setPagerListener(pagerListener);

            mLoopViewPager.setAdapter(mPagerAdapter);
            // The adapter must be set before selectDefaultPagerPosition, which moves the pager and
            // tells the adapter which page is selected.
            this.selectDefaultPagerPosition();

            View newsBox = findViewById(R.id.main_news_box);
            newsBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showNewsList();
                }
            });
            updateNewsBadge();
            View storeButton = findViewById(R.id.main_store);
            storeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSeriesList();
                }
            });

            findViewById(R.id.main_bookshelf).setOnClickListener(new MainActivity$BookshelfClickListener(this));

            mMainView.setVisibility(View.INVISIBLE);
            mCoinBalanceView = mMainView.findViewById(R.id.top_page_coin_balance);
            mCoinBalanceText = (TextView) mCoinBalanceView.findViewById(R.id.coin_balance_value);
            mCoinBalanceView.setVisibility(View.VISIBLE);
            // The text view is assigned just above, so this first refresh is not dropped by
            // refreshCoinBalance's null check. Tapping the balance forces a new request.
            refreshCoinBalance(false);

            mCoinBalanceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshCoinBalance(true);
                }
            });
        }
    }

    /**
     * Sets the default series token with value 1 and sends an analytics event. On success, the
     * spinner hides, the slot clears and ALREADY_SET_DAILY_EPISODE is stored, even for an empty
     * list. A non-empty list replaces the setting table, notifies the item listener and reloads
     * the items.
     */
    public final void requestSetRecommendSeriesSetting() {
        final MainDialogManager manager = MainDialogManager.instance;
        mProgressBar.setVisibility(View.VISIBLE);
        mSetDailyEpisodeSettingListener = new DailyEpisodeConnect.SetDailyEpisodeSettingListener() {
            @Override
            public void onSuccess(int result, List<DailyEpisodeSettingInfo> list) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressBar.setVisibility(View.GONE);
                        manager.setDialogWaiting(MainDialogConfig.MainDialogType.SELECT_SERIES, false);
                    }
                });
                mDatabaseManager.putPreference("ALREADY_SET_DAILY_EPISODE", Boolean.TRUE.toString());
                if (list.size() == 0) {
                    Log.w("PUBLIS",
                            "MainActivity::requestSetRecommendSeriesSetting() onSetDailyEpisodeSetting() data size is 0.");
                    return;
                }
                mDatabaseManager.clearDailyEpisodeTableData2("DAILY_EPISODE_SETTING");
                for (DailyEpisodeSettingInfo info : list) {
                    mDatabaseManager.insertDailyEpisodeSetting(info.workIdToken, info.startDate, info.startEpisode,
                            info.deliveryState, info.currentDownloadableEpisode);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        changeSelectedLogoForNavigationBar();
                        if (mGetDailyEpisodeItemListener != null) {
                            mGetDailyEpisodeItemListener.onDailyEpisodeSettingUpdated();
                        }
                        loadDailyEpisodeItems();
                    }
                });
            }

            @Override
            public void onError(final int errorCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressBar.setVisibility(View.GONE);
                        if (errorCode == -39) {
                            MGDialogManager.showMessageDialog(MainActivity.this,
                                    getString(R.string.invalid_episode_is_set),
                                    getString(R.string.MGV_DLG_LABEL_OK),
                                    new MGDialogManager.SingleBtnAlertDlgListener() {
                                        @Override
                                        public void onConfirm() {
                                            showSelectSeriesDialog();
                                        }
                                    });
                        } else if (errorCode == -24) {
                            MGDialogManager.showMaintenanceDialog(MainActivity.this, null)
                                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            manager.setDialogWaiting(MainDialogConfig.MainDialogType.SELECT_SERIES, false);
                                        }
                                    });
                        } else if (errorCode == -19) {
                            MGDialogManager.showMessageDialog(MainActivity.this,
                                    getString(R.string.reached_limit_of_changing_series),
                                    getString(R.string.MGV_DLG_LABEL_OK),
                                    new MGDialogManager.SingleBtnAlertDlgListener() {
                                        @Override
                                        public void onConfirm() {
                                            showSelectSeriesDialog();
                                        }
                                    });
                        } else if (errorCode == -5 || errorCode == -4) {
                            showConnectErrorDialog(true);
                        } else {
                            String errorText = MGConnectionManager.getErrorCodeString(errorCode);
                            MGDialogManager.showMessageDialog(MainActivity.this,
                                    String.format(getString(R.string.daily_episode_connection_general_failure),
                                            errorText),
                                    getString(R.string.MGV_DLG_LABEL_OK),
                                    null).setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    manager.setDialogWaiting(MainDialogConfig.MainDialogType.SELECT_SERIES, false);
                                }
                            });
                        }
                    }
                });
            }
        };
        DailyEpisodeConnect.getInstance().requestSetDailyEpisodeSetting(mAccountManager, mWorkId, "MAINICHI_HANAYORIDANGO_COLOR", 1, mSetDailyEpisodeSettingListener);
        AnalyticsConfig.action.sendEvent("daily_episode_select", "daily_episode", "select_default_daily_episode",
                "MAINICHI_HANAYORIDANGO_COLOR", null, null, null);
    }

    /**
     * When the coin notification closes, the slot clears, the coin balance is refreshed and the
     * badge is updated, because the notification may have changed both.
     */
    public final void showRssCoinNotification() {
        final MainDialogManager manager = MainDialogManager.instance;
        MainDialogManager.ShowDialogInterface dialogInterface = new MainDialogManager.ShowDialogInterface() {
            @Override
            public void show() {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        manager.setDialogWaiting(MainDialogConfig.MainDialogType.RSS_GET_COIN_NOTIFICATION, false);
                        refreshCoinBalance(false);
                        updateNewsBadge();
                    }
                };
                mRssNotification.showCoinNotification(MainActivity.this, runnable);
            }
        };
        manager.requestShowDialog(MainDialogConfig.MainDialogType.RSS_GET_COIN_NOTIFICATION, dialogInterface);
    }

    public final void showRssNotification() {
        final MainDialogManager manager = MainDialogManager.instance;
        MainDialogManager.ShowDialogInterface dialogInterface = new MainDialogManager.ShowDialogInterface() {
            @Override
            public void show() {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        manager.setDialogWaiting(MainDialogConfig.MainDialogType.RSS_NOTIFICATION, false);
                    }
                };
                mRssNotification.showNotification(MainActivity.this, runnable);
            }
        };
        manager.requestShowDialog(MainDialogConfig.MainDialogType.RSS_NOTIFICATION, dialogInterface);
    }

    /**
     * A null launch URI keeps any URI already pending instead of clearing it.
     */
    public final void loadPendingUri() {
        String uri = ((PBApplication) getApplication()).getLaunchUri();
        if (uri == null) {
            return;
        }
        mPendingUri = Uri.parse(uri);
    }

    /**
     * AUTH_RESULT and UPDATE_CONTENTS_RESULT show the version-up dialog for -17, or else pass the
     * info to the network error dialog helper. Only AUTH_RESULT with code 0 also forces a coin
     * refresh. AUTH_RESULT also ends a splash that was waiting for authentication.
     */
    @Override
    public void update(Observable observable, Object data) {
        final ObserverNotificationInfo info = (ObserverNotificationInfo) data;
        ObserverNotificationInfo.ObserverType type = info.type;
        if (type == ObserverNotificationInfo.ObserverType.NETWORK_CONNECTION_OBSERVER) {
            ObserverNotificationInfo.NetworkConnectionInfo networkConnectioninfo = info.networkConnectionInfo;
            ObserverNotificationInfo.NetworkConnectionInfo.NotifyType notifyType = networkConnectioninfo.notifyType;
            if (notifyType == ObserverNotificationInfo.NetworkConnectionInfo.NotifyType.AUTH_RESULT) {
                if (networkConnectioninfo.errorCode == -17) {
                    MGDialogManager.showVersionUpDialog((Context) this, (MGDialogManager.SingleBtnAlertDlgListener) null);
                } else {
                    MGDialogManager.showNetworkErrorDialog(this, networkConnectioninfo);
                }
                // A signed-in account has a balance to show.
                if (networkConnectioninfo.errorCode == 0) {
                    refreshCoinBalance(true);
                }
                if (splashPending) {
                    scheduleSplashEnd();
                }
            } else if (notifyType == ObserverNotificationInfo.NetworkConnectionInfo.NotifyType.UPDATE_CONTENTS_RESULT) {
                if (networkConnectioninfo.errorCode == -17) {
                    MGDialogManager.showVersionUpDialog((Context) this, (MGDialogManager.SingleBtnAlertDlgListener) null);
                } else {
                    MGDialogManager.showNetworkErrorDialog(this, networkConnectioninfo);
                }
            } else if (notifyType == ObserverNotificationInfo.NetworkConnectionInfo.NotifyType.NETWORK_CONNECTED) {
                // A regained connection forces a coin refresh and lets the purchase manager resume
                // its network work.
                refreshCoinBalance(true);
                mPurchaseContentsManager.onNetworkConnected();
            }
        } else if (type == ObserverNotificationInfo.ObserverType.DOWNLOADING_OBSERVER
                && info.downloadingInfo.notifyType == ObserverNotificationInfo.DownloadingInfo.NotifyType.DOWNLOADINGINFO_DOWNLOADED) {
            // The download error dialog is posted to mHandler, which was created on the thread
            // that built the activity, so the dialog is built there and not on the notifying
            // thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mDownloadErrDialogUtils.showErrorDialog(MainActivity.this, info.downloadingInfo, MGContentsManager.getOnlineContentsItem(info.downloadingInfo.contentId));
                }
            });
        }
    }

    /**
     * Finds the index of the first pager entry whose title resource is the store-top string. For
     * entries [A, top, B], the loop breaks at position 1. Without a match, the position is -1 and
     * only an error is logged.
     */
    public final void selectDefaultPagerPosition() {
        if (mLoopViewPager == null) {
            Log.e("PUBLIS", "MainActivity::setPagerViewDefaultPosition mLoopViewPager is null");
            return;
        }
        Iterator<MainConfig.PagerInfo> iterator = MainConfig.pagerInfoList.iterator();
        int position = 0;
        while (true) {
            if (!iterator.hasNext()) {
                position = -1;
                break;
            }
            if (iterator.next().stringResId == R.string.store_toolbar_top) {
                break;
            }
            position++;
        }

        if (position == -1) {
            Log.e("PUBLIS", "MainActivity::setPagerViewDefaultPosition position is nothing");
            return;
        }
        this.mLoopViewPager.setCurrentItem(position);
        if (mPagerAdapter == null) {
            Log.e("PUBLIS", "MainActivity::setPagerViewDefaultPosition mPagerAdapter is null");
            return;
        }
        mPagerAdapter.selectPage(position);
    }

    /**
     * When the EULA is needed, the slot's observer detaches itself and clears the slot. If the
     * main view is already visible, nothing more happens. Otherwise a refusal finishes the
     * activity, and an agreement posts the auth check, the pending URI launch and the store
     * version check. When the EULA is not needed, the slot is skipped.
     */
    public final void showEulaIfNeeded() {
        final MainDialogManager manager = MainDialogManager.instance;
        if (!isFinishing() && EulaTools.needsEulaAgreement(this, mDatabaseManager)) {
            manager.requestShowDialog(MainDialogConfig.MainDialogType.EULA, new MainDialogManager.ShowDialogInterface() {
                @Override
                public void show() {
                    final EulaTools eulaTools = EulaTools.getInstance();
                    eulaTools.addObserver(new Observer() {
                        @Override
                        public void update(Observable observable, Object data) {
                            eulaTools.deleteObserver(this);
                            manager.setDialogWaiting(MainDialogConfig.MainDialogType.EULA, false);
                            boolean flg = (Boolean) data;
                            if (isMainViewVisible()) {
                                return;
                            }

                            if (!flg) {
                                finish();
                            } else {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        checkAuth();
                                        launchPendingUri();
                                        checkGooglePlayVersion();
                                    }
                                });
                            }
                        }
                    });
                    eulaTools.showEula(MainActivity.this, mDatabaseManager, null);
                }
            });
            return;
        }
        manager.requestSkipDialog(MainDialogConfig.MainDialogType.EULA);
    }

    /**
     * Runs on the UI thread. If the dialog is already showing, the request only clears the slot,
     * so a second one never stacks. A positive answer opens the selection activity and sets
     * mSelectSeriesFragment so that onResume reloads the items. A negative answer applies the
     * default series. Cancel clears the slot.
     */
    public final void showSelectSeriesDialog() {
        final MainDialogManager manager = MainDialogManager.instance;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mSeriesDialog != null && mSeriesDialog.isShowing()) {
                    manager.setDialogWaiting(MainDialogConfig.MainDialogType.SELECT_SERIES, false);
                    return;
                }
                String message = getString(R.string.select_first_series);
                String otherSeriesLabel = getString(R.string.select_other_series);
                String firstEpisodeLabel = getString(R.string.read_first_episode);
                mSeriesDialog = MGDialogManager.showTwinButtonDialogWithImage(MainActivity.this, R.drawable.icon, message,
                        otherSeriesLabel, firstEpisodeLabel, false, true, new MGDialogManager.TwinBtnAlertDlgListenerWithCancel() {
                            @Override
                            public void onResult(boolean positive) {
                                if (positive) {
                                    Intent intent = new Intent(MainActivity.this, DailyEpisodeSelectActivity.class);
                                    intent.putExtra("KEY_ADD_FRAGMENT", DailyEpisodeSelectActivity.FragmentKind.SERIES_SELECT);
                                    intent.putExtra("KEY_SERIES_INFO", (Serializable) mDailyEpisodeSeriesList);
                                    startActivityForResult(intent,
                                            DailyEpisodeSelectActivity.FragmentKind.SERIES_SELECT.ordinal());
                                    mSelectSeriesFragment = true;
                                    AnalyticsConfig.action.sendEvent("daily_episode_select", "daily_episode", "select_another_series", null,
                                            null, null, null);
                                } else {
                                    requestSetRecommendSeriesSetting();
                                }
                            }

                            @Override
                            public void onCancel() {
                                manager.setDialogWaiting(MainDialogConfig.MainDialogType.SELECT_SERIES, false);
                            }
                        });
            }
        });
    }

    /**
     * Test-and-clear: returns true only for the first call after the flag was set.
     */
    public static boolean consumeFirstTimeFlag() {
        if (firstTimeFlag) {
            firstTimeFlag = false;
            return true;
        }
        return false;
    }

    public final void showNewsList() {
        StoreViewBuilder.BuildViewInfo info = new StoreViewBuilder.BuildViewInfo(this, mDownloadManager, this.mFileManager, mDatabaseManager, mPurchaseContentsManager, mDownloadServiceManager, mTaskManager, mNetworkConnection, mAccountManager, mSyncManager, mCoinManager);
        info.setNewsPvListType(NewsPvListView.NewsPvListType.NEWS_LIST);
        showStoreView(info, StoreConfig.StoreScreenType.NEWS_PV_LIST_VIEW);
    }

    public final void finishForStorageNotMounted() {
        Toast.makeText(this, R.string.MGV_DLG_MSG_STORAGENOTMOUNTED, Toast.LENGTH_LONG).show();
        finish();
    }

    public final boolean isMainViewVisible() {
        LinearLayout mainView = this.mMainView;
        return mainView != null && mainView.getVisibility() == View.VISIBLE;
    }

    /**
     * Does nothing until a listener is registered. A null work id gives an empty list. For each
     * listed work id, the matching PAY id is appended when its FREE id is absent; for example,
     * "NARUTO_V2_MONO" without "SHSA_XM07FREE08000101_57" gets "SHSA_XM07PAY008000101_57". Other
     * ids leave the list unchanged.
     */
    public void loadDailyEpisodeItems() {
        if (mGetDailyEpisodeItemListener == null) {
            return;
        }
        // The cast needs the database manager to return an actual ArrayList, since an id may be
        // appended below.
        ArrayList<String> list = (ArrayList) mDatabaseManager.getCurrentDownloadableContentIds();
        String workId = mDatabaseManager.getWorkIdToken();
        if (workId == null) {
            Log.e("PUBLIS", "MainActivity::getDailyEpidodeCidList() work id is null.");
            list = new ArrayList<>();
        } else if (workId.equals("MAINICHI_HANAYORIDANGO_MONO")) {
            if (!list.contains("SHSA_XM07FREE01000101_57")) {
                list.add("SHSA_XM07PAY001000101_57");
            }
        } else if (workId.equals("MAINICHI_HANAYORIDANGO_COLOR")) {
            if (!list.contains("SHSA_XM07FREE02000101_57")) {
                list.add("SHSA_XM07PAY002000101_57");
            }
        } else if (workId.equals("MAINICHI_CATSTREET_MONO")) {
            if (!list.contains("SHSA_XM07FREE03000101_57")) {
                list.add("SHSA_XM07PAY003000101_57");
            }
        } else if (workId.equals("MAINICHI_CATSTREET_COLOR")) {
            if (!list.contains("SHSA_XM07FREE04000101_57")) {
                list.add("SHSA_XM07PAY004000101_57");
            }
        } else if (workId.equals("MAINICHI_MATSURISPECIAL_MONO")) {
            if (!list.contains("SHSA_XM07FREE06000101_57")) {
                list.add("SHSA_XM07PAY006000101_57");
            }
        } else if (workId.equals("MAINICHI_MATSURISPECIAL_COLOR")) {
            if (!list.contains("SHSA_XM07FREE07000101_57")) {
                list.add("SHSA_XM07PAY007000101_57");
            }
        } else if (workId.equals("NARUTO_V2_MONO")) {
            if (!list.contains("SHSA_XM07FREE08000101_57")) {
                list.add("SHSA_XM07PAY008000101_57");
            }
        } else if (workId.equals("MAINICHI_TORATOOOKAMI_MONO") && !list.contains("SHSA_XM07FREE05000101_57")) {
            list.add("SHSA_XM07PAY005000101_57");
        }
        final ArrayList<String> contentIds = list;
        // Items are fetched at minimum thread priority and registered with MGContentsManager in
        // the background. The listener is checked again on the UI thread because it can be cleared
        // while the fetch runs.
        new AsyncTask<Void, Void, List<MGOnlineContentsListItem>>() {
            @Override
            public List<MGOnlineContentsListItem> doInBackground(Void... params) {
                Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
                ArrayList<MGOnlineContentsListItem> items = mPurchaseContentsManager.getOnlineContentsItems(contentIds);
                if (items != null) {
                    for (MGOnlineContentsListItem item : items) {
                        MGContentsManager.addContents(item);
                    }
                }
                return items;
            }

            @Override
            public void onPostExecute(List<MGOnlineContentsListItem> items) {
                if (mGetDailyEpisodeItemListener == null) {
                    return;
                }
                mGetDailyEpisodeItemListener.onGetDailyEpisodeItems(items);
            }
        }.execute(new Void[0]);
    }

    /**
     * The delay is the part of the 2000 ms splash time still remaining, never negative. For
     * example, a splash shown at 10000 with a call at 10600 waits 1400 ms. A disabled splash has a
     * start of 0, so the delay is 0. The flag is cleared even when the activity is finishing.
     */
    public final void scheduleSplashEnd() {
        if (!isFinishing()) {
            long pendingTime = (splashStartTime + 2000) - System.currentTimeMillis();
            if (pendingTime < 0) {
                pendingTime = 0;
            }

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkEulaOnStart(MainActivity.this);
                }
            }, pendingTime);
        }
        splashPending = false;
    }

    /**
     * Removes the stacked screen, releases the images it held when it is a view group, and returns
     * the activity to the pager.
     */
    public final void removeCurrentView() {
        View currentView = this.mCurrentView;
        if (currentView == null) {
            return;
        }
        mContentLayout.removeView(currentView);
        View removedView = this.mCurrentView;
        if (removedView instanceof ViewGroup) {
            ImageViewUtil.releaseImages((ViewGroup) removedView);
        }
        this.mCurrentView = null;
    }

    /**
     * The URI is kept until all three conditions hold, then handled once and cleared. onResume,
     * the EULA acceptance and onMainViewReady each retry it.
     */
    public final void launchPendingUri() {
        if (mPendingUri == null) {
            return;
        }

        if (!isMainViewVisible()) {
            return;
        }

        if (EulaTools.needsEulaAgreement(this, mDatabaseManager)) {
            return;
        }

        ExtensionSchemeUtils.handleExtensionScheme(this, mPendingUri.toString());
        mPendingUri = null;
    }

    /**
     * Joins the obsolete format names, each followed by a comma; for example, ["a","b"] becomes
     * "a,b,". onMainViewReady reads this back with contains() to decide whether the check must run
     * again.
     */
    public final void saveCheckedObsoleteFormatList() {
        String[] ObsoleteFormatList = SLIM_CONFIG.emptyValues;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ObsoleteFormatList.length; i++) {
            sb.append(ObsoleteFormatList[i]);
            sb.append(",");
        }
        mDatabaseManager.putPreference("CHECKED_OBSOLETE_FORMAT_LIST", sb.toString());
    }

    public final void showAuthorsList() {
        showStoreView(new StoreViewBuilder.BuildViewInfo(this, mDownloadManager, mFileManager, mDatabaseManager, mPurchaseContentsManager, mDownloadServiceManager, mTaskManager, mNetworkConnection, mAccountManager, mSyncManager, mCoinManager),
                StoreConfig.StoreScreenType.STORE_SERVER_SEARCH_AUTHORS_LIST_VIEW_WITH_TABS);
    }

    /**
     * Below O the overlay window is shown directly. From O on, a service is started; if
     * startService throws IllegalStateException because the app may not start a service then,
     * debug is turned off.
     */
    public final void startDebugWindow() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            DebugWindow.instance.show();
            return;
        }
        Intent intent = new Intent(getApplication(), DebugWindowServise.class);
        try {
            startService(intent);
        } catch (IllegalStateException e) {
            DebugUtils.enabled = false;
        }
    }

    /**
     * Without a tutorial, the slot clears and the main view is built if it is not visible yet.
     * Otherwise the weakly held TutorialTools is reused, or replaced once it has been collected.
     * An end observer is attached, and when the tutorial dialog appears its show listener builds
     * the main view behind it.
     */
    public static void showTutorialIfNeeded(final MainActivity activity) {
        if (!activity.isFinishing()) {
            final MainDialogManager manager = MainDialogManager.instance;
            if (!TutorialTools.shouldShowTutorial(activity, activity.mDatabaseManager)) {
                manager.setDialogWaiting(MainDialogConfig.MainDialogType.TUTORIAL, false);
                if (!activity.isMainViewVisible()) {
                    activity.initMainView();
                }
            } else {
                WeakReference<TutorialTools> toolsRef = TutorialTools.instance;
                TutorialTools cachedTools;
                if (toolsRef == null || (cachedTools = toolsRef.get()) == null) {
                    cachedTools = new TutorialTools();
                    TutorialTools.instance = new WeakReference<>(cachedTools);
                }
                final TutorialTools tools = cachedTools;
                tools.addObserver(new MainActivity$TutorialEndObserver(activity, tools, manager));
                DialogInterface.OnShowListener listener = !activity.isMainViewVisible() ? new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        activity.initMainView();
                    }
                } : null;
                tools.show(activity, activity.mDatabaseManager, listener);
            }
        }
    }

    /**
     * Logs and does nothing when the adapter or its current fragment is missing.
     */
    public static void removePagerSubView(MainActivity activity) {
        MainPagerFragmentAdapter adapter = activity.mPagerAdapter;
        if (adapter == null) {
            Log.e("PUBLIS", "MainActivity::removePagerSubView mPagerAdapter is null");
        } else {
            PagerFragment fragment = adapter.getCurrentFragment();
            if (fragment == null) {
                Log.e("PUBLIS", "MainActivity::removePagerSubView fail to get current selected fragment");
            } else {
                fragment.removeSubView();
            }
        }
    }

    public final void showSeriesList() {
        showStoreView(new StoreViewBuilder.BuildViewInfo(this, mDownloadManager, mFileManager, mDatabaseManager, mPurchaseContentsManager, mDownloadServiceManager, mTaskManager, mNetworkConnection, mAccountManager, mSyncManager, mCoinManager),
                StoreConfig.StoreScreenType.STORE_SERVER_SEARCH_SERIES_LIST_VIEW_WITH_TABS);
    }

    /**
     * After the sequence sign-in bonus dialog closes, the slot clears and the balance is
     * force-refreshed to include the bonus.
     */
    public final void requestSequenceSigninCoinDialog(final CoinBonusEventTools tools) {
        final MainDialogManager manager = MainDialogManager.instance;
        MainDialogManager.ShowDialogInterface dialogInterface = new MainDialogManager.ShowDialogInterface() {
            @Override
            public void show() {
                tools.showSequenceSigninBonus(MainActivity.this, mDatabaseManager, new Runnable() {
                    @Override
                    public void run() {
                        manager.setDialogWaiting(MainDialogConfig.MainDialogType.COIN_FOR_SEQUENCE_SIGNIN, false);
                        refreshCoinBalance(true);
                    }
                });
            }
        };
        manager.requestShowDialog(MainDialogConfig.MainDialogType.COIN_FOR_SEQUENCE_SIGNIN, dialogInterface);
    }

    /**
     * Does nothing before initMainView has assigned the text view. A null coin manager shows the
     * default text at the base size. Otherwise force picks requestCoinInfo over getCoinInfo, and
     * both report to mGetCoinInfoListener.
     */
    public final void refreshCoinBalance(boolean force) {
        if (mCoinBalanceText == null) {
            return;
        }
        CoinManager coinManager = this.mCoinManager;
        if (coinManager == null) {
            Log.e("PUBLIS", "MainActivity::CoinManager is null.");
            mCoinBalanceText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimension(R.dimen.top_coin_balance_text_size));
            mCoinBalanceText.setText(R.string.toppage_default_coin_value);
            return;
        }
        if (force) {
            coinManager.requestCoinInfo(mGetCoinInfoListener);
        } else {
            coinManager.getCoinInfo(mGetCoinInfoListener);
        }
    }

    public final void dismissProgressDialog() {
        ProgressDialog dialog = mProgressDialog;
        if (dialog == null) {
            return;
        }
        dialog.dismiss();
        mProgressDialog = null;
    }

    /**
     * The hide and show helpers flip the flag before fading over 400 ms and set the final
     * visibility only when the animation ends. A call that matches the current flag does nothing.
     */
    public static void hideBookshelfButtonIfNecessary(final MainActivity activity) {
        View view = activity.mBookshelfButton;
        if (view == null) {
            Log.e("PUBLIS", "MainActivity::hideBookshelfButtonIfNecessary bookshelf button has not been initialized.");
        } else if (activity.mBookshelfButtonShown) {
            activity.mBookshelfButtonShown = false;
            AnimationUtils.fadeOut(view, 400, new AnimationUtils.AnimationEndListener() {
                @Override
                public void onAnimationEnd() {
                    activity.mBookshelfButton.setVisibility(View.GONE);
                }
            });
        }
    }

    public static void showBookshelfButtonIfNecessary(final MainActivity activity) {
        View view = activity.mBookshelfButton;
        if (view == null) {
            Log.e("PUBLIS", "MainActivity::showBookshelfButtonIfNecessary bookshelf button has not been initialized.");
        } else if (!activity.mBookshelfButtonShown) {
            activity.mBookshelfButtonShown = true;
            AnimationUtils.fadeIn(view, 400, new AnimationUtils.AnimationEndListener() {
                @Override
                public void onAnimationEnd() {
                    activity.mBookshelfButton.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Returns quietly before the main layout exists. Counts above 99 show "99" with the plus icon;
     * for example, 150 shows "99+". A count of 5 shows "5" without the plus icon. A count of 0
     * hides both.
     */
    public final void updateNewsBadge() {
        int unreadCount = RSSItemCache.getUnreadCount();
        TextView badgeView = (TextView) findViewById(R.id.main_news_box_badge_view);
        ImageView plusIconView = (ImageView) findViewById(R.id.main_news_box_plus_icon_view);
        if (badgeView == null) {
            return;
        }
        if (unreadCount > 99) {
            badgeView.setText(String.valueOf(99));
            badgeView.setVisibility(View.VISIBLE);
            plusIconView.setVisibility(View.VISIBLE);
        } else if (unreadCount > 0) {
            badgeView.setText(String.valueOf(unreadCount));
            badgeView.setVisibility(View.VISIBLE);
            plusIconView.setVisibility(View.INVISIBLE);
        } else {
            badgeView.setVisibility(View.INVISIBLE);
            plusIconView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A store app package with versionCode 80230010 or higher returns silently. A lower version,
     * or a missing package, shows the old-version message.
     */
    public final void checkGooglePlayVersion() {
        try {
            try {
                if (getPackageManager().getPackageInfo("com.android.vending", 0).versionCode >= 80230010) {
                    return;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {
            MGDialogManager.showMessageDialog(this,
                    getString(R.string.subscription_google_play_old_version),
                    getString(R.string.dialog_ok), null);
            throw e;
        }
        MGDialogManager.showMessageDialog(this,
                getString(R.string.subscription_google_play_old_version),
                getString(R.string.dialog_ok), null);
    }

    /**
     * Runs once after the first pager layout. It removes the splash, shows the main view, runs the
     * obsolete-format check, fixes the pager height, links the header to the store screen, then
     * queues the latest-viewed, coin bonus and series slots and finally the pending URI.
     */
    public static void onMainViewReady(final MainActivity activity) {
        if (!activity.isFinishing()) {
            View splashView = activity.mSplashView;
            if (splashView != null) {
                splashView.setVisibility(View.GONE);
                ViewUtil.releaseView(activity.mSplashView);
                activity.mSplashView = null;
            }
            activity.mMainView.setVisibility(View.VISIBLE);
            final ArrayList<ContentsInfo> list = new ArrayList<>();
            int contentsCount = activity.mDatabaseManager.loadContentsInfo(list, null);
            String checkedFormats = activity.mDatabaseManager.getPreference("CHECKED_OBSOLETE_FORMAT_LIST");
            String[] obsoleteFormats = SLIM_CONFIG.emptyValues;
            // a check is needed when an obsolete format has not been checked yet
            boolean needsFormatCheck;
            // For example, formats ["x","y"] with a saved list of "x," need a check because "y" is
            // missing, while a saved list of "x,y," does not. With no stored content, or an empty
            // first format entry, no check runs and the list is saved as checked.
            if (obsoleteFormats[0] != null && contentsCount != 0) {
                if (checkedFormats != null && checkedFormats.split(",", 0)[0] != null) {
                    needsFormatCheck = false;
                    for (String format : obsoleteFormats) {
                        if (!checkedFormats.contains(format)) {
                            needsFormatCheck = true;
                            break;
                        }
                    }
                } else {
                    needsFormatCheck = true;
                }
            } else {
                needsFormatCheck = false;
            }
            if (needsFormatCheck) {
                activity.mDialogManager = new MGDialogManager(activity);
                activity.mDialogManager.showProgress(null,
                        activity.getString(R.string.MSG_DLG_OLD_DATA_DELETING_ON_UPDATE),
                        false);
                if (activity.isSyncIdle()) {
                    activity.startObsoleteCheckTask(list);
                } else {
                    // stop sync and downloads, and run the check once they have settled
                    final Observer observer = new MainActivity$ObsoleteCheckObserver(activity, list);
                    activity.mSyncManager.addSyncObserver(observer);
                    activity.mPurchaseContentsManager.addObserver(observer);
                    activity.mDownloadServiceManager.addObserver(observer);
                    // The observers fire only on a later change. This posted manual update (after
                    // stopping sync and downloads) covers the case where everything went idle before
                    // they were registered. The observer removes itself from all three sources
                    // before it starts the task.
                    activity.mHandler.post(new MainActivity$ObsoleteCheckUpdateRunnable(activity, observer));
                }
            } else {
                activity.saveCheckedObsoleteFormatList();
            }
            // Done once per activity. The pager grows by the header's height; for example, a 1000
            // px pager with a 120 px header becomes 1120 px, so moveHeader can slide both up by
            // the header height and still fill the screen.
            if (!activity.mLayoutAdjusted) {
                activity.mHeaderHeight = activity.mHeaderView.getHeight();
                ViewGroup pager = activity.mLoopViewPager;
                pager.setLayoutParams(new LinearLayout.LayoutParams(pager.getWidth(),
                        activity.mLoopViewPager.getHeight() + activity.mHeaderHeight));
                activity.mLayoutAdjusted = true;
            }
            // The current fragment's content view must be a StoreScreenBaseView. Its messages
            // carry the header offset in arg1, and the title-bar state starts as hidden when the
            // header already sits above 0.
            PagerFragment fragment = activity.mPagerAdapter.getCurrentFragment();
            if (fragment != null) {
                StoreScreenBaseView view = (StoreScreenBaseView) fragment.getContentView();
                view.setHandler(new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        moveHeader(activity, msg.arg1);
                    }
                });
                view.setTitlebarHeight(activity.mHeaderHeight);
                if (activity.mHeaderView.getY() < 0.0F) {
                    view.setTitlebarState(TITLEBAR_STATE_HIDDEN);
                } else {
                    view.setTitlebarState(TITLEBAR_STATE_SHOWN);
                }
            }
            // A pending URI that opens the viewer skips the latest-viewed prompt. Otherwise the
            // content id is chosen in this order: the cancelled rental id, then the cancelled PPV
            // id, then the last viewed id. isResume is true only for the rental case.
            Uri uri = activity.mPendingUri;
            if (uri == null ? false : ExtensionSchemeUtils.willHandleViewerUri(activity, uri.toString())) {
                MainDialogManager.instance.requestSkipDialog(MainDialogConfig.MainDialogType.LATEST_VIEWED_CONTENT);
            } else {
                String contentId = activity.mDatabaseManager.getPreference("last_viewed_content_id");
                String episodeId = ViewerUtil.getCanceledPpvContentId(activity.mDatabaseManager);
                String resumeContentId = ViewerUtil.getCancelledRentalPpvContentId(activity.mDatabaseManager);
                final boolean isResume = resumeContentId != null;
                if (resumeContentId != null) {
                    contentId = resumeContentId;
                } else if (episodeId != null) {
                    contentId = episodeId;
                }
                if (contentId == null) {
                    MainDialogManager.instance.requestSkipDialog(MainDialogConfig.MainDialogType.LATEST_VIEWED_CONTENT);
                } else {
                    // The prompt needs at least one valid content file in the content's folder.
                    // Without one, the slot is skipped and all three stored ids are cleared, so
                    // the same stale prompt is not tried again.
                    boolean hasContents = false;
                    String contentsPath = MGFileManager.toFullPath(contentId, false);
                    if (MGFileManager.exists(contentsPath)) {
                        File[] files = new File(contentsPath).listFiles();
                        if (files != null) {
                            for (File file : files) {
                                if (MGFileManager.isValidContentsFile(file.getAbsolutePath(), false)) {
                                    hasContents = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (!hasContents) {
                        MainDialogManager.instance.requestSkipDialog(MainDialogConfig.MainDialogType.LATEST_VIEWED_CONTENT);
                        ViewerUtil.clearCanceledPpv(activity.mDatabaseManager);
                        ViewerUtil.clearCancelledRentalPpvContentId(activity.mDatabaseManager);
                        ViewerUtil.clearLastViewedContentId(activity.mDatabaseManager);
                    } else {
                        final MainDialogManager manager = MainDialogManager.instance;
                        final String latestContentId = contentId;
                        manager.requestShowDialog(MainDialogConfig.MainDialogType.LATEST_VIEWED_CONTENT,
                                new MainDialogManager.ShowDialogInterface() {
                                    // The slot clears before the dialog is shown. When no online
                                    // item is found for the id, no dialog appears.
                                    @Override
                                    public void show() {
                                        ArrayList<String> contentIds = new ArrayList<>();
                                        contentIds.add(latestContentId);
                                        ArrayList<MGOnlineContentsListItem> items = activity.mPurchaseContentsManager.getOnlineContentsItems(contentIds);
                                        manager.setDialogWaiting(MainDialogConfig.MainDialogType.LATEST_VIEWED_CONTENT, false);
                                        if (items != null && !items.isEmpty()) {
                                            activity.showLatestViewedContentDialog(items.get(0), isResume);
                                        }
                                    }
                                });
                    }
                }
            }
            // The first-install bonus leads into the sequence sign-in check through its completion
            // callback; without that bonus, the sequence check runs right away.
            CoinBonusEventTools tools = CoinBonusEventTools.instance;
            if (tools.isFirstInstallBonusAvailable(activity.mDatabaseManager)) {
                activity.requestFirstInstallCoinDialog(tools);
            } else {
                MainDialogManager.instance.requestSkipDialog(MainDialogConfig.MainDialogType.COIN_FOR_FIRST_INSTALL);
                activity.showSequenceSigninCoinIfNeeded();
            }
            // With no series chosen yet, the selection flow starts with a spinner. Otherwise the
            // slot is skipped and the daily items load.
            if (activity.mDatabaseManager.getWorkIdToken() == null) {
                activity.requestSelectSeriesDialog(false);
            } else {
                MainDialogManager.instance.requestSkipDialog(MainDialogConfig.MainDialogType.SELECT_SERIES);
                activity.loadDailyEpisodeItems();
            }
            // Touches are still blocked when no resume has happened yet; in that case onResume
            // launches the URI instead.
            if (!activity.mTouchBlocked) {
                activity.launchPendingUri();
            }
        }
    }

    /**
     * Runs only once. Observers are detached from each source before that source is released where
     * both happen. The storage receiver and the other receiver are unregistered and nulled.
     */
    public final void releaseResources() {
        if (!mActive) {
            return;
        }
        mActive = false;
        MainDialogManager.instance.release();
        mTaskManager.release();
        mPurchaseContentsManager.release();
        mNetworkConnection.deleteObserver(this);
        mNetworkConnection.release();
        mDownloadServiceManager.deleteObserver(this);
        mPurchaseContentsManager.deleteObserver(this);
        Observer observer = mContentsObserver;
        if (observer != null) {
            mPurchaseContentsManager.deleteObserver(observer);
            mContentsObserver = null;
        }
        RSSItemCache.getInstance();
        RSSItemCache.deleteObserver(mRssObserver);
        BroadcastReceiver receiver = strageReceiver;
        if (receiver != null) {
            unregisterReceiver(receiver);
            strageReceiver = null;
        }
        CoinManager coinManager = this.mCoinManager;
        if (coinManager != null) {
            coinManager.release();
        }
        BroadcastReceiver otherReceiver = this.otherReceiver;
        if (otherReceiver != null) {
            unregisterReceiver(otherReceiver);
            this.otherReceiver = null;
        }
    }

    public final void showContentsDetail(String contentId) {
        StoreViewBuilder.BuildViewInfo info = new StoreViewBuilder.BuildViewInfo(this, mDownloadManager, mFileManager, mDatabaseManager, mPurchaseContentsManager, mDownloadServiceManager, mTaskManager, mNetworkConnection, mAccountManager, mSyncManager, mCoinManager);
        info.setContentsId(contentId);
        showStoreView(info, StoreConfig.StoreScreenType.CONTENTS_DETAIL_VIEW);
    }

    /**
     * Idle means none of these is running: the content, user-dependent list, main shelf or
     * download-all sync, the download manager, or the purchase manager's sync.
     */
    public final boolean isSyncIdle() {
        if (mSyncManager.isSyncing(SyncConfig.SyncType.CONTENT)) {
            return false;
        } else if (mSyncManager.isSyncing(SyncConfig.SyncType.CONTENTSLIST_USER_DEPEND)) {
            return false;
        } else if (mSyncManager.isSyncing(SyncConfig.SyncType.MAIN_SHELF)) {
            return false;
        } else if (mDownloadManager.isDownloading()) {
            return false;
        } else if (mPurchaseContentsManager.isSyncing()) {
            return false;
        }
        return !mSyncManager.isSyncing(SyncConfig.SyncType.DOWNLOAD_CONTENT_ALL);
    }

    /**
     * Opens a titled content list of notified sequels for the given list key, with the configured
     * exclude list applied.
     */
    public final void showNotifiedSequelContents(String listKey, String fromPage) {
        StoreViewBuilder.BuildViewInfo info = new StoreViewBuilder.BuildViewInfo(this, mDownloadManager, mFileManager, mDatabaseManager, mPurchaseContentsManager, mDownloadServiceManager, mTaskManager, mNetworkConnection, mAccountManager, mSyncManager, mCoinManager);
        info.setListCreateType(StoreContentsArrayListCreater.ListCreateType.NOTIFIED_SEQUEL_CONTENTS);
        info.setParentContentsId(listKey);
        info.setFromPage(fromPage);
        info.setExcludeList(StoreUtils.getExclude(StoreConfig.getExcludeIds(), StoreConfig.getExcludeTarget()));
        showStoreView(info, StoreConfig.StoreScreenType.CONTENTS_LIST_VIEW_WITH_TITLE);
    }

    /**
     * Header and pager move by the same offset over 200 ms, so the pager stays directly below the
     * header. For example, an arg1 of -120 slides both up by 120 px.
     */
    public static void moveHeader(MainActivity activity, int offset) {
        ViewPropertyAnimator animator = activity.mHeaderView.animate();
        float translation = offset;
        animator.translationY(translation).setDuration(200L).alpha(1.0F).start();
        activity.mLoopViewPager.animate().translationY(translation).setDuration(200L).alpha(1.0F).start();
    }

    /**
     * Updates the meter only when the pager's first child is the top store view; otherwise the
     * coin count is not shown there.
     */
    public static void updateTopStoreCoin(MainActivity activity, int coin) {
        ViewGroup pager = activity.mLoopViewPager;
        if (pager != null && pager.getChildAt(0) != null && activity.mLoopViewPager.getChildAt(0) instanceof StoreTopView) {
            ((StoreTopView) activity.mLoopViewPager.getChildAt(0)).setChakraMeterRight(coin);
        }
    }

    public void updateCoinBalance(boolean force) {
        refreshCoinBalance(force);
    }

    /**
     * SINGLE_TOP with REORDER_TO_FRONT reuses an existing setting screen instead of stacking
     * another copy.
     */
    public final void startSettingDownloadTarget(Context context) {
        Intent intent = new Intent(context, SettingDownloadTargetActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * Runs on the task's background thread. For each format and each stored content, the license
     * format is compared. A match saves the content's bookmarks with mode 2, then removes its
     * download record, its downloaded files and its content file. A missing license skips that
     * content. The checked list is saved even when nothing matched.
     */
    public final boolean checkFormatAndDeleteIfNeeded(ArrayList<ContentsInfo> list) {
        String[] obsoleteFormats = SLIM_CONFIG.emptyValues;
        boolean deleted = false;
        for (String format : obsoleteFormats) {
            for (ContentsInfo info : list) {
                MGContentsManager.MGLicense license = mPurchaseContentsManager.getLicense(info.contentId, MGContentsManager.LoadLicenseSortMode.NONE);
                if (license == null) {
                    Log.e("PUBLIS",
                            "## MainActivity::CheckFormatAndDeleteIfNeeded: skip process because license is null.");
                    continue;
                }
                if (MGContentsManager.toContentFormatString(license.format).equals(format)) {
                    ArrayList<BookMarkListItem> bookMarks = new ArrayList<>();
                    mDatabaseManager.loadBookMarks((List) bookMarks, info.contentId);
                    mDatabaseManager.saveBookMarks(2, bookMarks);
                    mDatabaseManager.removeDownload(info.contentId);
                    mDownloadManager.deleteDownloadedFiles(info.contentId);
                    MGFileManager.deleteContentFile(info.contentId);
                    deleted = true;
                }
            }
        }
        saveCheckedObsoleteFormatList();
        return deleted;
    }

    /**
     * Any existing stacked screen is removed first, so at most one stacked screen exists. The new
     * one is added as the top child of the content frame.
     */
    public final void showStoreView(StoreViewBuilder.BuildViewInfo info, StoreConfig.StoreScreenType type) {
        // Builds a view only while the static firstTimeFlag is true. The successful call clears
        // the flag until the view's transition ends, so taps during the transition show nothing.
        if (consumeFirstTimeFlag()) {
            removeCurrentView();
            View view = StoreViewBuilder.instance.buildView(type, info);
            new LinearLayout.LayoutParams(-1, -2).weight = 1.0F;
            AddAndRemoveViewCatchableFrameLayout contentLayout = this.mContentLayout;
            contentLayout.addView(view, contentLayout.getChildCount(), new FrameLayout.LayoutParams(-1, -1));
            mCurrentView = view;
            // Starts invisible and becomes visible when the cross-fade from the bottom child ends;
            // keys are blocked during the fade, and its end lets the next view be shown.
            mCurrentView.setVisibility(View.INVISIBLE);
            AnimationUtils.crossFade(this.mContentLayout.getChildAt(0), mCurrentView, 300, new MainActivity$StoreViewFadeListener(this));
            view.bringToFront();
        }
    }

    /**
     * Reached when the splash ends. When the EULA is needed, its slot is requested. Otherwise the
     * slot is skipped, and the store version check runs if the main view is not visible yet.
     */
    public static void checkEulaOnStart(MainActivity activity) {
        if (!activity.isFinishing() && EulaTools.needsEulaAgreement(activity, activity.mDatabaseManager)) {
            activity.showEulaIfNeeded();
        } else {
            MainDialogManager.instance.requestSkipDialog(MainDialogConfig.MainDialogType.EULA);
            if (!activity.isMainViewVisible()) {
                activity.checkGooglePlayVersion();
            }
        }
    }

    /**
     * Detaches the obsolete-check observer from all three sources it was registered with in
     * onMainViewReady.
     */
    public static void removeObsoleteCheckObserver(MainActivity activity, Observer observer) {
        activity.mSyncManager.removeSyncObserver(observer);
        activity.mPurchaseContentsManager.deleteObserver(observer);
        activity.mDownloadServiceManager.deleteObserver(observer);
    }

    public final void showExtendedSearchResult(String keyword, String fromPage) {
        StoreViewBuilder.BuildViewInfo info = new StoreViewBuilder.BuildViewInfo(this, mDownloadManager, mFileManager, mDatabaseManager, mPurchaseContentsManager, mDownloadServiceManager, mTaskManager, mNetworkConnection, mAccountManager, mSyncManager, mCoinManager);
        info.setSearchCondition((Object) keyword);
        info.setFromPage(fromPage);
        showStoreView(info, StoreConfig.StoreScreenType.STORE_SERVER_EXNTENDED_SEARCH_RESULT_VIEW);
    }

    /**
     * The viewer starts only after the PPV status check reports back.
     */
    public static void checkPpvAndStartViewer(final MainActivity activity, final MGOnlineContentsListItem item) {
        activity.mPpvManager.checkPpvStatus(new PpvManager.PpvStatusListener() {
            @Override
            public void onPpvStatusChecked() {
                activity.startViewer(item);
            }
        });
    }

    /**
     * An unknown tag group name ends the call without opening a screen. STORE_FRONT with a tag
     * equal to "new" in any letter case uses the new-arrival sort orders; every other case uses
     * the default orders.
     */
    public final void showTagGroupProductList(String tagGroup, String tag, String fromPage) {
        SLIM_CONFIG.TagGroupType type;
        try {
            type = SLIM_CONFIG.TagGroupType.fromName(tagGroup);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        ServerContentListLoader.SortOrder[] defaultOrders = StoreConfig.DEFAULT_SORT_ORDERS;
        ServerContentListLoader.SortOrder[] orders = type.equals(SLIM_CONFIG.TagGroupType.STORE_FRONT)
                && tag.equalsIgnoreCase("New") ? StoreConfig.NEW_ARRIVAL_SORT_ORDERS : defaultOrders;
        StoreViewBuilder.BuildViewInfo info = new StoreProductListView.StoreProductListViewBuildInfo(this, mDownloadManager, mFileManager, mDatabaseManager, mPurchaseContentsManager,
                this.mDownloadServiceManager, mTaskManager, mNetworkConnection, mAccountManager, mSyncManager, mCoinManager, new ContentListLoadingParams(type, tag, null, null, orders, 50));
        info.setListCreateType(StoreContentsArrayListCreater.ListCreateType.TAGGROUP);
        info.setSearchCondition(type);
        info.setFromPage(fromPage);
        showStoreView(info, StoreConfig.StoreScreenType.PROGRESSIVE_PRODUCT_LIST_VIEW);
    }

    /**
     * After the background check finishes, the progress dialog is dismissed. If anything was
     * deleted, the deletion dialog shows and the content list is refreshed. Authentication starts
     * in either case.
     */
    public final void startObsoleteCheckTask(ArrayList<ContentsInfo> list) {
        mObsoleteCheckTask = new AsyncTask<ArrayList<ContentsInfo>, Void, Boolean>() {
            @Override
            public Boolean doInBackground(ArrayList<ContentsInfo>... lists) {
                return checkFormatAndDeleteIfNeeded(lists[0]);
            }

            @Override
            public void onPostExecute(Boolean deleted) {
                mDialogManager.dismissProgress();
                if (deleted) {
                    showOldDataDeletedDialog(MainActivity.this);
                    mPurchaseContentsManager.refreshContentsList(null);
                }
                mNetworkConnection.startAuth();
            }
        };
        mObsoleteCheckTask.execute(new ArrayList[]{list});
    }

    public void setGetDailyEpisodeItemListener(GetDailyEpisodeItemListener listener) {
        this.mGetDailyEpisodeItemListener = listener;
    }

    /**
     * The flag is true only on the rental-resume path. The warning text is added under the
     * conditions explained below.
     */
    public final void showLatestViewedContentDialog(final MGOnlineContentsListItem item, boolean latestLicenseDeliveryFlag) {
        final String contentId = item.contentsId;
        final boolean fGuardWarning = MGContentsManager.isPpvContents(contentId);

        final boolean fLatestLicenseDelivery = latestLicenseDeliveryFlag;

        StringBuilder confirmMessage = new StringBuilder(getString(R.string.show_latest_viewed_content));
        // The extra warning is added only for guard (PPV) content opened without resume whose
        // latest license (a newer content version on the store) is not yet delivered (downloaded).
        MGDownloadedContentsListItem downloadedItem = mPurchaseContentsManager.getDownloadedContentsListItem(contentId);
        if (fGuardWarning && !fLatestLicenseDelivery && downloadedItem != null && MGContentsManager.hasUpdate(downloadedItem.getVersion(), item.getCoverVersion())) {
            confirmMessage.append(getString(R.string.show_latest_viewed_content_warning));
        }

        String okLabel = getString(R.string.dialog_ok);
        String cancelLabel = getString(R.string.dialog_cancel);
        MGDialogManager.TwinBtnAlertDlgListener listener = new MGDialogManager.TwinBtnAlertDlgListener() {
            @Override
            public void onResult(boolean positive) {
                // On OK, PPV content opened without resume goes through the PPV status check
                // first. Everything else opens the viewer directly.
                if (!positive) {
                    return;
                }
                if (fGuardWarning && !fLatestLicenseDelivery) {
                    checkPpvAndStartViewer(MainActivity.this, item);
                } else {
                    startViewer(item);
                }
            }
        };
        MGDialogManager.showTwinButtonDialog(this, confirmMessage.toString(), okLabel, cancelLabel, listener);
    }

    public final void startViewer(MGOnlineContentsListItem item) {
        if (item == null) {
            Log.e("PUBLIS", "MainActivity::startViewer() item is null.");
            return;
        }
        if (MGContentsManager.isEpisode(item.contentsId)) {
            mEpisodeViewerStarter.start(mDatabaseManager, mPurchaseContentsManager, mSyncManager, mFileManager, this.mDownloadServiceManager, mDownloadManager, item, -1);
            return;
        }
        ExtensionSchemeUtils.handleExtensionScheme(this, new StringBuilder("com-access-view:///").append(item.contentsId).toString());
    }

    /**
     * Any earlier progress dialog is dismissed first, so mProgressDialog always refers to the only
     * one on screen.
     */
    public static void showProgressDialog(MainActivity activity, String message, boolean cancelable, DialogInterface.OnCancelListener listener) {
        activity.dismissProgressDialog();
        activity.mProgressDialog = MGDialogManager.createCancelableProgressDialog(activity, message, cancelable, listener);
        activity.mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        activity.mProgressDialog.show();
    }

    /**
     * Before initMainView, the main view is null and the method only logs. Every branch sets the
     * same drawable; a null id also logs an error, and an unlisted id logs a warning.
     */
    public final void changeSelectedLogoForNavigationBar() {
        LinearLayout mainView = this.mMainView;
        if (mainView == null) {
            Log.e("PUBLIS", "MainActivity::changeSelectedLogoForNavigationBar() mMainView is null.");
            return;
        }

        ImageView mainTitle = (ImageView) mainView.findViewById(R.id.main_title);
        String workID = mDatabaseManager.getWorkIdToken();

        if (workID == null) {
            Log.e("PUBLIS", "MainActivity::changeSelectedLogoForNavigationBar() work id is null.");
            mainTitle.setImageDrawable(getResources().getDrawable(R.drawable.logo_naruto));
            return;
        } else if (workID.equals("NARUTO_V2_COLOR") || workID.equals("NARUTO_V2_MONO")) {
            mainTitle.setImageDrawable(getResources().getDrawable(R.drawable.logo_naruto));
        } else if (workID.equals("MAINICHI_TORATOOOKAMI_COLOR") || workID.equals("MAINICHI_TORATOOOKAMI_MONO")) {
            mainTitle.setImageDrawable(getResources().getDrawable(R.drawable.logo_naruto));
        } else if (workID.equals("MAINICHI_CATSTREET_COLOR") || workID.equals("MAINICHI_CATSTREET_MONO")) {
            mainTitle.setImageDrawable(getResources().getDrawable(R.drawable.logo_naruto));
        } else if (workID.equals("MAINICHI_MATSURISPECIAL_COLOR") || workID.equals("MAINICHI_MATSURISPECIAL_MONO")) {
            mainTitle.setImageDrawable(getResources().getDrawable(R.drawable.logo_naruto));
        } else if (workID.equals("MAINICHI_HANAYORIDANGO_COLOR") || workID.equals("MAINICHI_HANAYORIDANGO_MONO")) {
            mainTitle.setImageDrawable(getResources().getDrawable(R.drawable.logo_naruto));
        } else if (workID.equals("MAINICHI_HANANOCHIHARE_COLOR") || workID.equals("MAINICHI_HANANOCHIHARE_MONO")) {
            mainTitle.setImageDrawable(getResources().getDrawable(R.drawable.logo_naruto));
        } else {
            Log.w("PUBLIS", "MainActivity::changeSelectedLogoForNavigationBar() work id is unknown.");
            mainTitle.setImageDrawable(getResources().getDrawable(R.drawable.logo_naruto));
        }
    }

    /**
     * Starts viewing through the episode starter with -1 and the given referrer.
     */
    public void startEpisodeViewer(MGOnlineContentsListItem item, String referrer) {
        mEpisodeViewerStarter.startViewing(mDatabaseManager, mPurchaseContentsManager, mSyncManager, mFileManager, mDownloadServiceManager, mDownloadManager, item, -1, referrer);
    }

    /**
     * Storage broadcasts: ERROR or FINISH_REQUEST shows the not-mounted toast and finishes.
     * SETTING_REQUEST or BAD_REMOVAL opens the download-target setting. Other actions are ignored.
     */
    private final class CustomReceiver extends BroadcastReceiver {
        public CustomReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!intent.getAction()
                    .equals("com.talbeza.android.sh_onepieceStorageManager.ACTION_STORAGE_UPDATE_RESULT_ERROR")
                    && !intent.getAction()
                    .equals("com.talbeza.android.sh_onepieceStorageManager.ACTION_STORAGE_UPDATE_RESULT_FINISH_REQUEST")) {
                if (intent.getAction()
                        .equals("com.talbeza.android.sh_onepieceStorageManager.ACTION_STORAGE_UPDATE_RESULT_SETTING_REQUEST")
                        || intent.getAction()
                        .equals("com.talbeza.android.sh_onepieceStorageManager.ACTION_STORAGE_BAD_REMOVAL")) {
                    startSettingDownloadTarget(context);
                }
            } else {
                finishForStorageNotMounted();
            }
        }
    }

    /**
     * Registered through setGetDailyEpisodeItemListener. loadDailyEpisodeItems does nothing while
     * no listener is set, and the settings callback tells the listener about a new setting before
     * the items are reloaded.
     */
    public interface GetDailyEpisodeItemListener extends EventListener {
        void onDailyEpisodeSettingUpdated();

        void onGetDailyEpisodeItems(List<MGOnlineContentsListItem> items);
    }
}
