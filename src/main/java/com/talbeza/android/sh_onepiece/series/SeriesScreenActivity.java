/*
 * Runs the series screen for one work. On creation it takes the shared managers from the
 * application object, ties a URI action handler to the screen layout, and attaches a fragment
 * built from the intent's work token and focused episode. Buying and opening an episode run as
 * chains of callbacks: openEpisode or prepareToBillingConfirm find the content item,
 * showBillingConfirm asks the user to spend coins, and startPurchase posts pay-per-view rights
 * and, on success, refreshes coin info and hands the item to startViewer. The public fields
 * contentsListItem, coinInfo, coinConsumptionDialog, itemTask and resultPending carry state
 * between these steps and across threads. Static helpers reach that state through their activity
 * argument, and showPurchaseError picks a dialog for each server error code.
 */
package com.talbeza.android.sh_onepiece.series;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.talbeza.android.sh_onepiece.PBApplication;
import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.analytics.AnalyticsConfig;
import com.talbeza.android.sh_onepiece.app.CustomActivity;
import com.talbeza.android.sh_onepiece.coin.CoinLackDialog;
import com.talbeza.android.sh_onepiece.coin.CoinPurchaseActivity;
import com.talbeza.android.sh_onepiece.common.CoinInfo;
import com.talbeza.android.sh_onepiece.common.CoinManager;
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
import com.talbeza.android.sh_onepiece.common.MGTaskManager;
import com.talbeza.android.sh_onepiece.common.NetworkConnection;
import com.talbeza.android.sh_onepiece.common.PpvManager;
import com.talbeza.android.sh_onepiece.common.PpvRights;
import com.talbeza.android.sh_onepiece.common.WorksInfo;
import com.talbeza.android.sh_onepiece.common.util.ActivitySettingUtils;
import com.talbeza.android.sh_onepiece.episode.EpisodeViewerStarter;
import com.talbeza.android.sh_onepiece.main.ExtensionSchemeUtils;
import com.talbeza.android.sh_onepiece.store.view.CoinConsumptionDialog;
import com.talbeza.android.sh_onepiece.sync.SyncManager;
import com.talbeza.android.sh_onepiece.viewer.common.MGFiveAds;
import com.talbeza.android.sh_onepiece.viewer.common.ViewerUtil;
import com.talbeza.android.widget.AddAndRemoveViewCatchableFrameLayout;

import java.util.concurrent.CountDownLatch;

/**
 * Activity that owns the series fragment and the purchase and viewing flow; the public fields
 * below are read and written both by its own callbacks and by the static helpers that take an
 * activity argument.
 */
public class SeriesScreenActivity extends CustomActivity {
    public MGDatabaseManager databaseManager;
    public MGDownloadServiceManager downloadServiceManager;
    public MGDownloadManager downloadManager;
    public MGPurchaseContentsManager purchaseContentsManager;
    public MGFileManager fileManager;
    public SyncManager syncManager;
    public CoinManager coinManager;
    public PpvManager ppvManager;
    public EpisodeViewerStarter episodeViewerStarter;
    /**
     * The item being bought or opened. It is set by openEpisode, prepareToBillingConfirm and
     * showBillingConfirm, and showPurchaseError may replace it. startPurchase returns early when
     * it is null, but showCoinLackDialog and showPurchaseError read it directly and expect it to
     * be set.
     */
    public MGOnlineContentsListItem contentsListItem;
    public SeriesScreenUriAction uriAction;
    /**
     * Set to true in startPurchase. It is cleared on a null rights response, on a server error, on
     * a cancelled progress dialog, and on every onResume.
     */
    public boolean resultPending;     //  購入処理中フラグ (true = 処理中)
    public CoinConsumptionDialog coinConsumptionDialog;
    /**
     * Set by addSeriesFragment. It is passed to the viewer on each startViewer call and saved as a
     * preference by openStoreForWork.
     */
    public String workIdToken;
    /**
     * Filled only when showBillingConfirm gets a coin reply of RESULT_OK with error code 0. After
     * a successful purchase, startPurchase compares it with fresh coin info and then sets it back
     * to null, so each snapshot is used once.
     */
    public CoinInfo coinInfo; // ローカルで持っているコイン枚数情報
    /**
     * A non-null value blocks prepareToBillingConfirm and prepareToStartViewer2 from starting a
     * second fetch. Each fetch listener sets it back to null when the item arrives.
     */
    public GetItemFromServerTask itemTask = null; // 実行中のGetItemFromServerTask
    /**
     * Stays false when super.onCreate already finished the activity, because the assignment comes
     * after that check.
     */
    public boolean created; // onCreateで初期化が済んだかどうか

    /**
     * Maps each content kind to a fixed int, with EPISODE as 0 and VOLUME as 1, which can be read
     * through value or getValue.
     */
    public static enum ContentKind {
        EPISODE(0),
        VOLUME(1)
        ;

        public int getValue() {
            return value;
        }

        public final int value;

        private ContentKind(int value) {
            this.value = value;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the superclass has already finished the activity, setup stops here. All manager
        // fields stay null and created stays false.
        if (isFinishing()) {
            return;
        }
        this.created = true;

        setContentView(R.layout.series_screen_activity);

        // The cast assumes the application object is a PBApplication; any other application class
        // would throw ClassCastException here.
        PBApplication application = (PBApplication) getApplication();

        this.databaseManager = application.getDatabaseManager();
        this.downloadServiceManager = application.getDownloadServiceManager();
        this.downloadManager = application.getDownloadManager();
        this.purchaseContentsManager = application.getPurchaseContentsManager();
        this.fileManager = application.getFileManager();
        this.syncManager = application.getSyncManager();
        this.coinManager = application.getCoinManager();
        this.ppvManager = application.getPpvManager();
        this.episodeViewerStarter = new EpisodeViewerStarter(SeriesScreenActivity.this);

        MGTaskManager mgTaskManager = application.getTaskManager();
        NetworkConnection networkConnection = application.getNetworkConnection();
        MGAccountManager mgAccountManager = application.getAccountManager();

        // Paired with releaseSettings in onPause, which runs only once the activity is finishing.
        ActivitySettingUtils.applySettings(this);

        // URIアクション登録
        AddAndRemoveViewCatchableFrameLayout layout = (AddAndRemoveViewCatchableFrameLayout) findViewById(R.id.series_screen_layout);
        // The handler gets the screen layout along with the managers it needs. It is registered in
        // onResume and unregistered in onPause, so it is active only while the screen is in the
        // foreground.
        this.uriAction = new SeriesScreenUriAction(SeriesScreenActivity.this,
                purchaseContentsManager,
                databaseManager,
                downloadManager,
                downloadServiceManager,
                fileManager,
                syncManager,
                coinManager,
                mgTaskManager,
                networkConnection,
                mgAccountManager,
                layout);

        application.notifySeriesScreenCreated();

        Intent intent = getIntent();
        String workIdToken = intent.getStringExtra("KEY_WORK_ID_TOKEN");
        // The focused episode defaults to -1 when the intent carries no such extra; the value is
        // passed to the fragment unchanged.
        int focusedEpisode = intent.getIntExtra("KEY_FOCUSED_EPISODE", -1);

        addSeriesFragment(workIdToken, true, focusedEpisode);
    }

    /**
     * Records the work token and adds a SeriesScreenFragment whose arguments hold the token, the
     * episode-tab flag and the focused episode. The fragment is tagged with its simple class name,
     * which is the tag onKeyDown looks up. Each call adds another fragment under the same tag
     * rather than replacing the existing one.
     */
    public void addSeriesFragment(String workIdToken, boolean pushedEpisodeTab, int focusedEpisode) {
        this.workIdToken = workIdToken;

        Bundle bundle = new Bundle();
        bundle.putString("KEY_WORK_ID_TOKEN", this.workIdToken);
        bundle.putBoolean("KEY_IS_PUSHED_EPISODE_TAB", pushedEpisodeTab);
        bundle.putInt("KEY_FOCUSED_EPISODE", focusedEpisode);

        Fragment seriesScreenFragment = new SeriesScreenFragment();
        seriesScreenFragment.setArguments(bundle);

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(R.id.series_screen_fragment_container,
                seriesScreenFragment, SeriesScreenFragment.class.getSimpleName());
        // commit schedules the transaction, so the fragment is attached after this method returns,
        // not during it.
        transaction.commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The cache is a process-wide singleton, so destroying this screen empties it for any
        // other user of the cache too.
        SeriesInfoTemporaryCache.getInstance().clear();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is taken over when the URI handler reports that it handled the press, or when the
        // event is null (a direct call without a real key event). In both cases the fragment also
        // gets onBackKeyPressed and the key is consumed; otherwise the default back behaviour
        // runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((null != this.uriAction && this.uriAction.handleBackPress()) ||
                    event == null) {
                SeriesScreenFragment fragment = (SeriesScreenFragment) getFragmentManager().findFragmentByTag(SeriesScreenFragment.class.getSimpleName());
                if (fragment != null) {
                    fragment.onBackKeyPressed();
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregistration happens on every pause and registration on every resume, so URI actions
        // are handled only while the screen is resumed.
        this.uriAction.unregisterUriAction();
        // Settings are released and the viewer starter is marked destroyed only when the activity
        // is really finishing, not on a plain pause such as opening another screen.
        if (isFinishing()) {
            ActivitySettingUtils.releaseSettings(this);
            this.episodeViewerStarter.markDestroyed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any purchase still marked pending when the user left the screen, for example to buy
        // coins, is no longer treated as in progress after returning.
        this.resultPending = false;

        // URIアクション復帰
        this.uriAction.registerUriAction();
    }

    public MGDatabaseManager getDatabaseManager() {
        return this.databaseManager;
    }

    public CoinManager getCoinManager() {
        return this.coinManager;
    }

    public MGPurchaseContentsManager getPurchaseContentsManager() {
        return this.purchaseContentsManager;
    }

    public boolean isCreated() {
        return created;
    }

    /** 購入処理中フラグのアクセサ */
    public boolean isResultPending() {
        return resultPending;
    }

    public void setResultPending(boolean pending) {
        resultPending = pending;
    }

    /**
     * Builds a listener for the three choices of the coin-shortage dialog. Cancel only logs,
     * purchase opens CoinPurchaseActivity, and free coin opens the coin wall. Each choice sends an
     * analytics event with contentsListItem's product id and title, and the dialog variant depends
     * on whether that item is special.
     */
    public final void showCoinLackDialog() {
        CoinLackDialog.CoinLackDialogClickListener listener = new CoinLackDialog.CoinLackDialogClickListener() {
            @Override
            public void onCancelled() {
                AnalyticsConfig.action.sendEvent("confirm_shortage_of_coin_for_episode", "cancel",
                        contentsListItem.getProductId(), contentsListItem.getTitleFallback(), null, null);
            }

            @Override
            public void onPurchaseSelected() {
                Intent intent = new Intent();
                intent.setClass(SeriesScreenActivity.this, CoinPurchaseActivity.class);
                startActivity(intent);
                AnalyticsConfig.action.sendEvent("confirm_shortage_of_coin_for_episode", "proceed_to_purchase_coin",
                        contentsListItem.getProductId(), contentsListItem.getTitleFallback(), null, null);
            }

            @Override
            public void onFreeCoinSelected() {
                coinManager.openWall(SeriesScreenActivity.this);
                AnalyticsConfig.action.sendEvent("confirm_shortage_of_coin_for_episode", "free_bonus_coin_tap",
                        contentsListItem.getProductId(), contentsListItem.getTitleFallback(), null, null);
            }
        };

        MGDialogManager.showCoinLackDialog(this, listener, contentsListItem.isSpecial());
    }

    /** 選択されているコンテンツを購入する */
    public void startPurchase() {
        // With no target item the pending flag and progress dialog are left untouched.
        if (contentsListItem == null) {
            return; // 購入対象が無ければ何もしない
        }

        // 購入処理中にする
        setResultPending(true);
        // The progress dialog is built only once per viewer starter. Its cancel button sets the
        // restarting mark, and every later callback in this flow checks that mark to abandon the
        // purchase instead of opening the viewer.
        if(!episodeViewerStarter.hasProgressDialog()){
        	episodeViewerStarter.showProgressDialogWithMessage(getString(R.string.end_function_prepare_downloading), new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						// キャンセルされたことを記録しておく
						episodeViewerStarter.setRestarting(true);
					}
				});
        }
        episodeViewerStarter.showProgressDialog();
        // Posts rights for the current item's content id and order code. The rest of the flow runs
        // in the listener, which may run off the UI thread, so UI work inside it is posted with
        // runOnUiThread.
        ppvManager.postPpvRights(contentsListItem.contentsId, contentsListItem.getOrderCode(), new PpvManager.PostPpvRightsListener() {
            @Override
            public void onPostPpvRights(final MGConnectionManager.MGResponse response, final PpvRights rights) {
                // With no response at all, only the pending flag is cleared and nothing else
                // happens.
                if (response==null) {
                	setResultPending(false);
                    return;
                }

                // 購入前のコイン枚数
                final int ownCoinPrevious = getCoinManager().getCachedCoinInfo().getCoinCount();

                int errorCode = MGConnectionManager.getErrorCode(response.resultCode);
                // For error code -38 the code calls openEpisode with the rights' content id as the
                // content to fetch and the current item's id as the target. When the two ids
                // differ, openEpisode shows the unread-content warning with the rights' content
                // name as the title.
                if (errorCode == -38) {
                    SeriesScreenActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // アクティビティが終了していたら処理しない
                            if(isFinishing()){
                                return;
                            }

                            // The user cancelled the progress dialog while the request was in
                            // flight, so the cancel mark is reset, the pending flag is cleared and
                            // the dialog is hidden, with no episode opened.
                            if(episodeViewerStarter.isRestarting()) {
                                episodeViewerStarter.setRestarting(false);
                            	setResultPending(false);
                            	episodeViewerStarter.hideProgressDialog();
                                return;
                            }
                            openEpisode(rights.getContentId(),
                                    contentsListItem.contentsId, rights.getContentName(), rights.getId(),null,null,-2);
                        }
                    });
                    return;
                }

                switch (errorCode) {
                    // Codes 0 and -26 follow the same success path: refresh coin info, save state,
                    // then open the viewer.
                    case 0:
                    case -26:
                        getCoinManager().requestCoinInfo(new CoinManager.GetCoinInfoListener() {
                            @Override
                            public void onGetCoinInfo(CoinManager.CoinManagerResponse response, final CoinInfo infoData) {
                                // The coin snapshot from the billing dialog is compared with the
                                // fresh one only when it exists, and is then discarded either way.
                                if (coinInfo != null) {
                                    MGFiveAds.updateShouldShow(databaseManager, contentsListItem, coinInfo, infoData);
                                }
                                coinInfo = null;

                                // コインが減っていれば広告を隠す
                                if (infoData != null && ownCoinPrevious > infoData.getCoinCount()) {
                                    getDatabaseManager().putBooleanPreference("hide_advertisement", true);
                                } else {
                                    getDatabaseManager().putBooleanPreference("hide_advertisement", false);
                                }

                                SeriesScreenActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // アクティビティが終了していたら処理しない
                                        if (isFinishing()) {
                                            return;
                                        }

                                        // getCodeLocked is parsed as an integer price, and a
                                        // non-numeric value would throw NumberFormatException. A
                                        // positive price saves the content and rights ids as a
                                        // cancelled-PPV record, which removeMismatchedDownloads
                                        // checks later.
                                        int price = Integer.valueOf(contentsListItem.getCodeLocked()).intValue();
                                        if (price > 0) {
                                            ViewerUtil.saveCanceledPpv(getDatabaseManager(), rights.getContentId(), rights.getId());
                                        }
                                        getDatabaseManager().storeOnlineContentsListItem(contentsListItem);

                                        // The cancel check comes after the record and item are
                                        // stored, so a cancelled purchase still leaves them saved.
                                        // It then requests a coin refresh whose result is ignored,
                                        // and hides the progress dialog instead of opening the
                                        // viewer.
                                        if(episodeViewerStarter.isRestarting()) {
                                            episodeViewerStarter.setRestarting(false);
                                        	setResultPending(false);
                                        	//コイン枚数の取得
                                        	requestCoinInfo(SeriesScreenActivity.this);
                                        	episodeViewerStarter.hideProgressDialog();
                                            return;
                                        }
                                        startViewer(contentsListItem, -2);
                                    }
                                });
                            }
                        });
                        break;

                    // Any other code goes to showPurchaseError, which hides the progress dialog
                    // and shows the matching dialog on the UI thread.
                    default:
                        showPurchaseError(errorCode);
                        setResultPending(false);
                    break;
                }


            }
        });
    }

    /**
     * Asks CoinManager for fresh coin info and ignores the reply; any lasting effect comes from
     * CoinManager itself, not from this listener.
     */
    public static void requestCoinInfo(SeriesScreenActivity activity) {
        CoinManager coinManager = activity.getCoinManager();
        coinManager.requestCoinInfo(new CoinManager.GetCoinInfoListener() {

			@Override
			public void onGetCoinInfo(CoinManager.CoinManagerResponse response, CoinInfo infoData) {
				// Nothing to do...
			}
        });
    }

    /** 作品をストアで開く */
    public void openStoreForWork(String workTitleId) {
        StringBuilder sb = new StringBuilder("com-access-store://");
        sb.append("?id=");
        sb.append(workTitleId);

        String workTitleApplicationId = sb.toString();
        ExtensionSchemeUtils.handleExtensionScheme(SeriesScreenActivity.this, workTitleApplicationId);
        // The current work token is saved only after the scheme has been handled, under a fixed
        // preference key.
        databaseManager.putPreference("APPDATA_KEY_WORK_ID_OF_VIEWING_CONTENT", workIdToken);
    }

    /** 保存されたコンテンツIDの権利が無ければ、そのダウンロード済みデータを削除する */
    public void removeMismatchedDownloads() {
        // Reads the cancelled-PPV record saved by startPurchase. Without one, the method returns
        // at once and makes no network call.
        final String canceledContentId = ViewerUtil.getCanceledPpvContentId(databaseManager);
        if (canceledContentId == null) {
            return;
        }

        // Blocks the calling thread until the rights listener runs. Every path through the
        // listener counts the latch down exactly once.
        final CountDownLatch latch = new CountDownLatch(1);
        ppvManager.getPpvRights(new PpvManager.GetPpvRightsListener() {
            @Override
            public void onGetPpvRights(MGConnectionManager.MGResponse response, PpvRights[] rights) {
                // When the rights request fails, the record is cleared and the content's
                // downloaded data is deleted.
                if (MGConnectionManager.getErrorCode(response.resultCode) != 0) {
                    ViewerUtil.clearCanceledPpv(getDatabaseManager());
                    ViewerUtil.clearCanceledPpv(getDatabaseManager());
                    getPurchaseContentsManager().deleteDownloadContents(canceledContentId,
                            new MGPurchaseContentsManager.DeleteDownloadContentsListener() {
                        @Override
                        public void onDeleteDownloadContents() {
                        }
                    });
                    latch.countDown();
                    return;
                }
                // Only the first rights entry is compared. For a saved id C1, a first entry of C1
                // keeps the download; a first entry of C2, or an empty or null array, falls
                // through to deletion.
                if (rights != null && rights.length > 0 && canceledContentId.equals(rights[0].getContentId())) {
                    latch.countDown();
                    return;
                }
                ViewerUtil.clearCanceledPpv(getDatabaseManager());
                ViewerUtil.clearCanceledPpv(getDatabaseManager());
                getPurchaseContentsManager().deleteDownloadContents(canceledContentId,
                        new MGPurchaseContentsManager.DeleteDownloadContentsListener() {
                    @Override
                    public void onDeleteDownloadContents() {

                    }
                });
                latch.countDown();
            }
        });
        try {
            // If the wait is interrupted, the stack trace is printed and the method returns,
            // possibly before the listener has run.
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the item, the start page and the current work token to the viewer starter, together
     * with every manager it needs.
     */
    public void startViewer(MGOnlineContentsListItem item, int initPageIndex) {

        this.episodeViewerStarter.startViewing(this.databaseManager,
                this.purchaseContentsManager,
                this.syncManager,
                this.fileManager,
                this.downloadServiceManager,
                this.downloadManager,
                item,
                initPageIndex,
                this.workIdToken);
    }

    /**
     * エピソードを開く。
     * contentIdとtargetIdが異なる場合は未読コンテンツの警告ダイアログを表示する。
     * @param contentId 取得するコンテンツのID
     * @param targetId 開こうとしているコンテンツのID
     * @param titleOverride 警告ダイアログに表示するタイトル(nullの場合はコンテンツのタイトル)
     * @param ppvCode 削除するPpvRightsのID
     * @param episodeData エピソード情報
     * @param episodeView エピソードのリスト項目
     * @param initPageIndex 開くページ
     */
    public void openEpisode(String contentId, String targetId, String titleOverride, int ppvCode, WorksInfo.EpisodeData episodeData, SeriesEpisodeListItemView episodeView, int initPageIndex) {
        // The offline check runs first, so when offline only the connection-error dialog is shown
        // and no background thread is started.
        if (MGConnectionManager.isOffline()) {
            this.showConnectErrorDialog();
            return;
        }
        // Captured so the static helpers called from the anonymous classes below receive this
        // activity.
        SeriesScreenActivity self = this;
        // The item and license lookups run on a separate thread; dialogs and some viewer starts
        // are posted back with runOnUiThread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                MGOnlineContentsListItem item = getPurchaseContentsManager().findContentsItem(contentId);
                // An unknown content id is only logged; the user gets no dialog.
                if (item == null) {
                    Log.e("PUBLIS", "SeriesScreenActivity::can't get content data.");
                    return;
                }
                // A locked code of 0 sends the flow to the current PPV rights, if any:
                // handlePpvRights deletes the downloads and those rights, then starts a new
                // purchase. This branch always returns and never opens the item directly.
                if(Integer.valueOf(item.getCodeLocked()).intValue() == 0) {
                    PpvRights rights = ppvManager.getCurrentPpvRights();
                    if (rights != null) {
                        handlePpvRights(self, rights);
                    }
                    return;
                }
                // When the fetched content is the one being opened, it becomes the current item. A
                // stored license opens it at once; otherwise the viewer opens once a rights list
                // arrives.
                if (targetId.equals(contentId)) {
                    contentsListItem = item;

                    if (getPurchaseContentsManager().getLicense(contentsListItem.contentsId, MGContentsManager.LoadLicenseSortMode.NONE) != null) {
                        startViewer(contentsListItem, initPageIndex);
                        return;
                    }

                    // Any non-null rights array, even an empty one, leads to the viewer; the
                    // entries are not checked.
                    ppvManager.getPpvRights(new PpvManager.GetPpvRightsListener() {
                        @Override
                        public void onGetPpvRights(MGConnectionManager.MGResponse response, PpvRights[] rights) {
                            if (rights == null) {
                                return;
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    startViewer(contentsListItem, initPageIndex);
                                }
                            });
                        }
                    });
                } else {
                    // The ids differ, so the user is warned about unread paid content before
                    // anything is deleted or opened.
                    SeriesScreenActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Uses the given title, or the item's fallback title when none was
                            // given.
                            String title = titleOverride;
                            if(title == null)
                                title = item.getTitleFallback();
                            MGDialogManager.showTwinButtonDialogWithCancel(
                                    SeriesScreenActivity.this,
                                    String.format(getString(R.string.unread_ppv_content_warning), title),
                                    getString(R.string.unread_ppv_content_warning_dialog_yes),
                                    getString(R.string.unread_ppv_content_warning_dialog_no), false,
                                    new MGDialogManager.TwinBtnAlertDlgListenerWithCancel() {
                                        @Override
                                        public void onResult(boolean isRight) {
                                            // Yes takes the same path as matching ids, opening the
                                            // fetched content with or without a rights round trip.
                                            if (isRight) {
                                                contentsListItem = item;
                                                if (getPurchaseContentsManager().getLicense(contentsListItem.contentsId, MGContentsManager.LoadLicenseSortMode.NONE) != null) {
                                                    startViewer(contentsListItem, initPageIndex);
                                                    return;
                                                }
                                                ppvManager.getPpvRights(new PpvManager.GetPpvRightsListener() {
                                                    @Override
                                                    public void onGetPpvRights(MGConnectionManager.MGResponse response, PpvRights[] rights) {
                                                        if (rights == null) {
                                                            return;
                                                        }
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                startViewer(contentsListItem, initPageIndex);
                                                            }
                                                        });
                                                    }
                                                });
                                                return;
                                            }
                                            // No with a title override, as in startPurchase's -38
                                            // path, resets the ad flag and hands the current
                                            // rights to handlePpvRights, which deletes them and
                                            // starts a new purchase.
                                            if (titleOverride != null) {
                                                ViewerUtil.resetHideAdvertisement(getDatabaseManager());
                                                PpvRights rights = ppvManager.getCurrentPpvRights();
                                                if (rights == null) {
                                                    return;
                                                }
                                                handlePpvRights(self, rights);
                                                return;
                                            }
                                            // No without a title override clears the cancelled-PPV
                                            // record and deletes the fetched content's downloads,
                                            // with a second delete once the first completes. It
                                            // then removes the rights ppvCode and goes on to the
                                            // target through checkPpvRightsForEpisode.
                                            ViewerUtil.clearCanceledPpv(getDatabaseManager());
                                            purchaseContentsManager.deleteDownloadContents(contentId, new MGPurchaseContentsManager.DeleteDownloadContentsListener() {
                                                @Override
                                                public void onDeleteDownloadContents() {
                                                    purchaseContentsManager.deleteDownloadContents(contentId, null);
                                                }
                                            });
                                            checkPpvRightsForEpisode(self, targetId, ppvCode, episodeData, episodeView, initPageIndex);
                                        }

                                        @Override
                                        public void onCancel() {
                                            // Dismissing the dialog is handled exactly like No.
                                            onResult(false);
                                        }
                                    });
                        }
                    });
                }
            }
        });
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    /**
     * Deletes the rights ppvCode, then continues to the target on the UI thread. A target id
     * containing FREE, for example EP_FREE_01, is opened through prepareToStartViewer2; any other
     * id goes to prepareToBillingConfirm with the episode data. A null response stops the flow
     * silently, and a server error goes to showPurchaseError.
     */
    public static void checkPpvRightsForEpisode(final SeriesScreenActivity activity, final String targetId, final int ppvCode, final WorksInfo.EpisodeData episodeData, final SeriesEpisodeListItemView view, final int pageIndex) {
        activity.ppvManager.deletePpvRights(ppvCode, new PpvManager.DeletePpvRightsListener() {
            @Override
            public void onDeletePpvRights(MGConnectionManager.MGResponse response) {
                if (response == null) {
                    return;
                }
                int error = MGConnectionManager.getErrorCode(response.resultCode);
                if (error != 0) {
                    activity.showPurchaseError(error);
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (targetId.contains("FREE")) {
                            activity.prepareToStartViewer2(targetId, pageIndex);
                        } else {
                            activity.prepareToBillingConfirm(null, episodeData, view);
                        }
                    }
                });
            }
        });
    }

    public void prepareToBillingConfirm(String itemId, WorksInfo.EpisodeData episodeData, View view) {
        // Because && binds tighter than ||, the guard reads: a fetch is running, or a coin dialog
        // exists and is added. Either case logs and ignores the call.
        if (itemTask != null || coinConsumptionDialog != null && coinConsumptionDialog.isAdded()) {
            Log.e("PUBLIS", "SeriesScreenActivity::prepareToBillingConfirmMessage() mDoTask is exist.");
            return;
        }
        // When episode data is given, its contents id replaces the itemId argument.
        if(episodeData != null) {
            itemId = episodeData.getContentsId();
        }
        itemTask = new GetItemFromServerTask(this, itemId, this.purchaseContentsManager, new GetItemFromServerListener() {
            @Override
            public void onItemFetched(MGOnlineContentsListItem item) {
                // The task reference is cleared before the finishing check, so a later call is not
                // blocked even when this result is dropped.
                itemTask = null;
                if (isFinishing()) {
                    return;
                }

                if (item == null) {
                    Log.e("PUBLIS","SeriesScreenActivity::prepareToBillingConfirmMessage() item is null.");
                    showConnectErrorDialog();
                } else if (item.getCodeLocked().equals("0")) {
                    ViewerUtil.resetHideAdvertisement(getDatabaseManager());
                    contentsListItem = item;
                    MGFiveAds.updateShowFlag(getDatabaseManager(), contentsListItem);
                    getDatabaseManager().storeOnlineContentsListItem(contentsListItem);
                    startViewer(contentsListItem, -2);
                } else {
                    showBillingConfirm(SeriesScreenActivity.this, episodeData, view, item);
                }
            }
        });
        // Starts the fetch; the listener above receives the item or null.
        itemTask.execute(new Void[0]);
    }

    public static void showBillingConfirm(SeriesScreenActivity activity, WorksInfo.EpisodeData itemData, View view, final MGOnlineContentsListItem item) {
        // Only one coin consumption dialog may be shown at a time; the reference is cleared on
        // cancel or when a purchase starts.
        if (activity.coinConsumptionDialog != null && activity.coinConsumptionDialog.isAdded()) {
            Log.e("PUBLIS", "SeriesScreenActivity::requestShowBillingConfirmMessage() is show.");
            return;
        }
        // コインダイアログのボタン押下時リスナー
        final SeriesScreenActivity activity1 = activity;
        CoinConsumptionDialog.DialogOnClickListener listener = new CoinConsumptionDialog.DialogOnClickListener() {
            // 「読む」ボタン
            @Override
            public void onPositive() {
                // The buttons act only while the dialog reference is still set. The analytics
                // event is sent in every case.
                if (activity1.coinConsumptionDialog != null) {
                    // A free item opens directly. Otherwise a purchase starts and the dialog
                    // reference is dropped, so the next confirmation can be shown.
                    if (item.getCodeLocked().equals("0")) {
                        ViewerUtil.resetHideAdvertisement(activity1.getDatabaseManager());
                        activity1.getDatabaseManager().storeOnlineContentsListItem(item);
                        activity1.startViewer(item, -2);
                    } else {
                        activity1.startPurchase();
                        activity1.coinConsumptionDialog = null;
                    }
                }
                AnalyticsConfig.action.sendEvent("read_episode_by_coin", "read_by_coin",
                        item.getProductId(),
                        item.getTitleFallback(), null, null);
            }

            // 「キャンセル」ボタン
            @Override
            public void onNegative() {
                // Clearing the reference lets both the guard above and prepareToBillingConfirm's
                // guard allow a new dialog.
                activity1.coinConsumptionDialog = null;
                AnalyticsConfig.action.sendEvent("read_episode_by_coin", "cancel",
                        item.getProductId(),
                        item.getTitleFallback(), null, null);
            }

        };

        // Set before the dialog is shown, so startPurchase and showCoinLackDialog act on this
        // item.
        activity.contentsListItem = item;
        String episodeNumber = null;
        String subtitle = null;
        // Without episode data, the text inside the brackets of the title becomes the episode
        // number and the text after them the subtitle. For example, "Ep [12] Dawn" gives "12" and
        // " Dawn" with its leading space; a title with no brackets keeps the whole title as
        // subtitle and no number.
        if(itemData == null) {
            // タイトルの[]内を話数、その後ろをサブタイトルとして扱う
            subtitle = item.getTitleFallback();
            int pos = subtitle.indexOf("[");
            int pos2 = subtitle.indexOf("]");
            if (pos >= 0 && pos2 >= 0) {
                episodeNumber = subtitle.substring(pos + 1, pos2);
                subtitle = subtitle.substring(pos2 + 1);
            } else {
                episodeNumber = null;
            }
        } else {
            // With episode data, the number and subtitle come straight from it.
            episodeNumber = String.valueOf(itemData.getEpisodeNumber());
            subtitle = itemData.getSubtitle();
        }
        Resources resources = activity.getResources();
        // The dialog title is the purchase title string formatted with the item's formatted order
        // code.
        activity.coinConsumptionDialog = MGDialogManager.showCoinConsumptionDialog(new CoinConsumptionDialog.Builder(activity)
                .setEpisodeNumber(episodeNumber)
                .setSubtitle(subtitle)
                .setDialogTitle(String.format(
                        resources
                                .getString(R.string.coin_dialog_series_purchase_title),
                        item.getOrderCodeFormatted()))
                .setOwnCoinText(
                        resources
                                .getString(R.string.coin_dialog_own_text))
                .setNegativeButtonText(
                        resources
                                .getString(R.string.coin_dialog_cancel_button))
                .setPositiveButtonText(
                        resources
                                .getString(R.string.coin_dialog_read_button))
                .setListener(listener)
                .setAnimationResourcesId(
                        R.style.EpisodeDetailViewAnimation));
        activity.coinConsumptionDialog.setContentsItem(item);
        // The read button stays disabled until the coin balance is known, so a purchase cannot
        // start before coinInfo has a value.
        activity.coinConsumptionDialog.setPositiveEnabled(false);

        activity.getCoinManager().requestCoinInfo(new CoinManager.GetCoinInfoListener() {
            @Override
            public void onGetCoinInfo(CoinManager.CoinManagerResponse response, final CoinInfo info) {
                // A missing response or coin info leaves the read button disabled, with only a log
                // entry.
                if (response == null || info == null) {
                    Log.e("PUBLIS", "SeriesScreenActivity::requestShowBillingConfirmMessage onGetCoinInfo null");
                    return;
                }
                if (activity.isFinishing()) {
                    return;
                }
                // The dialog was cancelled or replaced by a purchase, so there is nothing left to
                // update.
                if (activity.coinConsumptionDialog == null) {
                    return;
                }

                // Only RESULT_OK with error code 0 shows the balance, enables the button and
                // stores the snapshot for startPurchase; any other result leaves the dialog as it
                // is.
                if (response.getResult() == CoinManager.CoinManagerResult.RESULT_OK) {
                    if (response.getErrorCode() == 0) {
                        // new Handler() uses the Looper of the thread running this callback, so
                        // that thread must have one; the post delays the UI change until after
                        // this callback returns.
                        Handler handler = new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                activity.coinConsumptionDialog.setOwnCoinValue(info.getDisplayBalance());
                                activity.coinConsumptionDialog.setPositiveEnabled(true);
                            }
                        });
                        activity.coinInfo = info;
                    }
                    return;
                }
            }
        });
    }

    public void prepareToStartViewer2(String itemId, int pageIndex) {
        // Unlike prepareToBillingConfirm, this guard checks only for a running fetch and not for
        // an open coin dialog.
        if (this.itemTask != null) {
            Log.e("PUBLIS", "SeriesScreenActivity::prepareToStartViewer() mDoTask is exist.");
            return;
        }
        this.itemTask = new GetItemFromServerTask(this, itemId, this.purchaseContentsManager, new GetItemFromServerListener() {
            @Override
            public void onItemFetched(MGOnlineContentsListItem item) {
                // The task reference is cleared on both branches. A null item is only logged, and
                // the finishing check applies only when an item came back.
                if (item == null) {
                    Log.e("PUBLIS","SeriesScreenActivity::prepareToStartViewer() item is null.");
                    SeriesScreenActivity.this.itemTask = null;
                } else {
                    SeriesScreenActivity.this.itemTask = null;
                    if (SeriesScreenActivity.this.isFinishing()) {
                        return;
                    }
                    startViewer(item, pageIndex);
                }
            }
        });
        this.itemTask.execute(new Void[0]);
    }

    public static void handlePpvRights(final SeriesScreenActivity activity, final PpvRights rights) {
        // Starts deleting the rights' downloaded content and removing the rights at the same time,
        // without waiting for either. The delete listener issues one more delete for the same
        // content once the first completes.
        activity.purchaseContentsManager.deleteDownloadContents(rights.getContentId(), activity.new DeleteDownloadAllContentsListener(rights));
        activity.ppvManager.deletePpvRights(rights.getId(), new PpvManager.DeletePpvRightsListener() {
            @Override
            public void onDeletePpvRights(MGConnectionManager.MGResponse response) {
                if (response == null) {
                    return;
                }
                int error1 = MGConnectionManager.getErrorCode(response.resultCode);
                // A failed removal shows the purchase error. A successful one starts a new
                // purchase on the UI thread, unless the activity is finishing or the progress
                // dialog was cancelled, in which case the cancel mark is reset and the dialog
                // hidden.
                if (error1 != 0) {
                    activity.showPurchaseError(error1);
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // アクティビティが終了していたら処理しない
                            if (activity.isFinishing()) {
                                return;
                            }

                            if (activity.episodeViewerStarter.isRestarting()) {
                                activity.episodeViewerStarter.setRestarting(false);
                                activity.episodeViewerStarter.hideProgressDialog();
                                return;
                            }
                            activity.startPurchase();
                        }
                    });
                }
            }
        });
    }

    /**
     * Shows the connection-error message with a single OK button whose confirm does nothing.
     */
    public final void showConnectErrorDialog() {
        MGDialogManager.showMessageDialog(
                this, getString(R.string.connect_error_msg),
                this.getResources().getString(R.string.dialog_ok), new MGDialogManager.SingleBtnAlertDlgListener() {
                    @Override
                    public void onConfirm() {}
                }
        );
    }

    public final void showPurchaseError(int errorCode) {
        final int _error = errorCode;
        // The work is posted to the UI thread, so this can be called from network callbacks. The
        // progress dialog is hidden before any error dialog is chosen.
        SeriesScreenActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                episodeViewerStarter.hideProgressDialog();
                switch (_error) {
                    // -17 shows the version-up dialog and -28 the coin-shortage dialog.
                    case -17:
                        MGDialogManager.showVersionUpDialog(SeriesScreenActivity.this, null);
                        break;

                    case -28:
                        // コイン不足のダイアログを出す
                        showCoinLackDialog();
                        break;
                    // The price-changed message is shown at once, while the contents list for the
                    // current item is requested again. The reply replaces contentsListItem only
                    // when the result is 0 and the refreshed item can be found, so the next
                    // purchase uses the new price.
                    case -27:
                        // 価格が変わっていたらコンテンツ情報を取り直す
                        String errorMessage = SeriesScreenActivity.this.getString(R.string.contents_purchase_error_coin_price_changed);
                        purchaseContentsManager.requestContentsList(contentsListItem.contentsId,
                                new MGTaskManager.GetContentsListConnectionListener() {
                            @Override
                            public void onGetContentsList(int result, String resultMessage) {

                                MGOnlineContentsListItem ContentsListItem = MGContentsManager.getOnlineContentsItem(contentsListItem.contentsId);
                                if(result == 0 && ContentsListItem != null) {
                                    contentsListItem = ContentsListItem;
                                }
                            }
                        });
                        MGDialogManager.showMessageDialog(SeriesScreenActivity.this, errorMessage,  getString(R.string.MGV_DLG_LABEL_OK),
                                new MGDialogManager.SingleBtnAlertDlgListenerWithCancel() {
                                    @Override
                                    public void onConfirm() {
                                    }

                                    @Override
                                    public void onCancel() {
                                        onConfirm();
                                    }
                                });
                        break;

                    default:
                        // その他の場合の処理
                        String formattedErrorMessage = String.format(SeriesScreenActivity.this.getString(R.string.content_fail_purchase), contentsListItem.getTitleFallback());
                        MGDialogManager.showMessageDialog(SeriesScreenActivity.this, formattedErrorMessage, getString(R.string.MGV_DLG_LABEL_OK),
                                new MGDialogManager.SingleBtnAlertDlgListenerWithCancel() {
                                    @Override
                                    public void onConfirm() {
                                    }

                                    @Override
                                    public void onCancel() {
                                        onConfirm();
                                    }
                                });
                        break;
                }
            }
        });
    }

    /**
     * Inner listener that keeps the rights it was made for. When the first delete of their content
     * completes, it asks for one more delete of the same content with no listener.
     */
    private class DeleteDownloadAllContentsListener implements MGPurchaseContentsManager.DeleteDownloadContentsListener {
        private final PpvRights rights;
        public DeleteDownloadAllContentsListener(PpvRights rights) {
            this.rights = rights;
        }

        @Override
        public void onDeleteDownloadContents() {
            getPurchaseContentsManager().deleteDownloadContents(rights.getContentId(), null);
        }
    }
}
