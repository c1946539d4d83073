package com.talbeza.android.sh_onepiece.viewer.ibunko;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.talbeza.android.ibunko.Config;
import com.talbeza.android.sh_onepiece.ExtendUriAction;
import com.talbeza.android.sh_onepiece.PBApplication;
import com.talbeza.android.sh_onepiece.R;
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
import com.talbeza.android.sh_onepiece.common.util.ActivitySettingUtils;
import com.talbeza.android.sh_onepiece.preference.PublisPreferenceManager;
import com.talbeza.android.sh_onepiece.store.ImplExtendActionInterfaceForActivity;
import com.talbeza.android.sh_onepiece.sync.SyncConfig;
import com.talbeza.android.sh_onepiece.sync.SyncManager;
import com.talbeza.android.sh_onepiece.util.BookInfoUtils;
import com.talbeza.android.sh_onepiece.util.ShareUtils;
import com.talbeza.android.sh_onepiece.viewer.ViewerStarter;
import com.talbeza.android.sh_onepiece.viewer.common.ActivityOrientationController;
import com.talbeza.android.sh_onepiece.viewer.common.ContentBuyDlg;
import com.talbeza.android.sh_onepiece.viewer.common.EndFunction;
import com.talbeza.android.sh_onepiece.viewer.common.IndexFragment;
import com.talbeza.android.sh_onepiece.viewer.common.ViewerUtil;
import com.talbeza.android.sh_onepiece.widget.CustomDrawerLayout;
import com.talbeza.android.sh_onepiece.widget.CustomProgressBarLayout;
import com.talbeza.android.sh_onepiece.widget.TapAreaIndicator;
import com.talbeza.bookreader.BookPageView;
import com.talbeza.bookreader.CustomViewListener;
import java.util.Observer;

public class ReaderActivity extends CustomActivity {
	public static final String ACTION_DETECT_UNCERTAIN_ERROR = new String("com.talbeza.android.sh_onepieceReaderActivity.ACTION_DETECT_UNCERTAIN_ERROR");

	/**
	 * Both values are in milliseconds.
	 */
	public int longDelayMs = 2000;
	public int animationDurationMillis = 500;

	public RelativeLayout overlayLayout = null;
	public View overlayView = null;
	public TapAreaIndicator tapAreaIndicator = null;
	public boolean fullscreen = false;
	public ImageButton nextButton;
	public ImageButton backButton;

	public BookPageView bookPageView;
	public LinearLayout reloadBalloon;
	public CustomProgressBarLayout progressBarLayout;

	public ViewAnimator topAnimator;
	public ViewAnimator bottomAnimator;

	public Button actionButton;
	public ViewAnimator adFlipper;
	public ViewAnimator beforeNextAnimator;

	public MGDatabaseManager.ResumePageData resumePageData;
	public Button drawerButton;
	public CustomDrawerLayout drawerLayout;
	public boolean isPpvContent;
	public boolean allowNativeScheme;

	public TextView pageNumberText;
	public SeekBar pageSeekBar;
	public ProgressBar progressBar;
	// ページ内シーク用プログレスバー
	public ProgressBar seekProgressBar;
	public Button actionButton2;
	public ContentBuyDlg buyDialog = null;
	public ContentBuyDlg bookBuyDialog = null;
	/**
	 * These volatile fields are shared between handler callbacks and lifecycle methods.
	 */
	public volatile boolean resumeFlag;
	public View customView;
	public CustomViewListener customViewListener;

	public PageSwitcherDialogInterface pageSwitcherDialog = null;
	public boolean firstPageAdShown;

	public ExtendUriAction extendUriAction;

	public boolean bookmarkDialogShown = false;

	public ReaderMenuGenerator menuGenerator;

	// FAN広告表示に必要な変数
	public FANAdsTopView fanAdsTopView;

	/**
	 * mainHandler carries what message 4 triggers and the onNewIntent polling.
	 */
	public final Handler uiHandler;
	public final Handler mainHandler;

	public ActivityOrientationController orientationController;
	public volatile EndFunction endFunction;
	public boolean isDialogShowing;

	public BroadcastReceiver broadcastReceiver;

	/**
	 * This is set to -1 in onDestroy to mark that no page is current.
	 */
	public volatile int lastPageIndex;
	public Runnable flipRunnable;

	public boolean isConnected;
	public volatile boolean isBookOpening;
	public volatile boolean isLookInside;

	public AlertDialog alertDialog;

	public IndexFragment indexFragment;

	public MGContentsManager contentsManager;

	public MGPurchaseContentsManager purchaseContentsManager;

	public MGAccountManager accountManager;

	public Observer purchaseCancelObserver;

	public Observer bookmarkObserver;

	public Observer contentsListObserver;

	public SyncManager syncManager;

	public PBApplication application;

	public boolean finishedFlag;

	public Observer syncObserver;

	public MGDownloadManager downloadManager;

	public Observer downloadObserver;

	public MGDownloadServiceManager downloadServiceManager;

	public MGOnlineContentsListItem contentsItem;

	public MGDatabaseManager databaseManager;

	public PublisPreferenceManager preferenceManager;

	public MGFileManager fileManager;

	public Observer ppvObserver;
	public Observer coinObserver;

	public PpvManager ppvManager;
	public CoinManager coinManager;
	public String publisherId;

	public String bookId;

	public FrameLayout adFrame;
	public FrameLayout adContainer;

	public NetworkConnection networkConnection;
	public Context context;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			if (resultCode == 4) {
				if (data != null) {
					String contentId = getContentId();
					// The end function is not run when the selected content is the current one.
					String checkTag = data.getStringExtra("selected_content_id");
					// A null or unchanged selection leaves the reader as it is. A different id
					// first builds the end function for the current content, then opens the chosen
					// one through it.
					if (checkTag != null && !checkTag.equals(contentId)) {
						showEndFunction(contentId);
						if (null == endFunction) {
							Log.e("PUBLIS", "ReaderActivity:requestSelectedContents" + " fail to create EndFunctionDialog");
							return;
						}
						endFunction.openContent(checkTag);
					}
				}
				return;
			}
			return;
		}

		// For request 0, a missing result means nothing to restore.
		if (requestCode == 0 && data == null) {
			return;
		}
		// The position is applied on the main handler rather than inline with the result callback.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				Intent collectIntent = data;
				final String pageReference = collectIntent.getStringExtra("PageReference");
				// -2 marks a value the returned intent did not carry.
				final int startWord = collectIntent.getIntExtra("StartWord", -2);
				final int startLine = collectIntent.getIntExtra("StartLine", -2);
				final int nextImagePageCount = collectIntent.getIntExtra("NextImagePageCount", -2);
				if (BookInfoUtils.usesPageReference(getContentsItem(ReaderActivity.this))) {
					// For page-reference books, a result without a reference is dropped entirely.
					// Nothing is saved and message 4 is not sent.
					if (pageReference == null) {
						return;
					} else {
						getBookPageView(ReaderActivity.this).goPageAtReference(Uri.parse(pageReference), null);
					}
				}
				final MGDatabaseManager.ResumePageData resumePageData = new MGDatabaseManager.ResumePageData(-1, startLine, startWord, nextImagePageCount, pageReference);
				// While the book is still opening, the position goes straight to the database.
				// Otherwise it is kept as the resume data on the activity.
				if (isOpeningFlag(ReaderActivity.this)) {
					ViewerUtil.saveResumePageData(getDatabaseManager(ReaderActivity.this), isLoadingStopped(ReaderActivity.this), ReaderActivity.this.getContentId(), resumePageData);
				} else {
					setResumeData(ReaderActivity.this, resumePageData);
				}
				ReaderActivity.this.mainHandler.sendEmptyMessage(4);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Once finished, back always goes through and the launch flag is cleared. The checks below
		// are skipped.
		if (finishedFlag) {
			ViewerStarter.isLaunching = false;
			super.onBackPressed();
			return;
		}

		// An open drawer takes the back press first and the activity stays.
		if (isDrawerOpen()) {
			closeDrawerIfOpen();
			return;
		}

		// Back is ignored until the content item is loaded.
		if (contentsItem == null) {
			return;
		}

		getContentId();

		// A PPV item that can no longer be bought asks for confirmation before leaving. Only a
		// positive answer runs the confirm hook and finishes.
		if (isPpvContent && !allowNativeScheme
				&& contentsItem.getPurchaseInfo() != null
				&& !contentsItem.isAvailableForPurchase()) {
			showFinishWarningDialog(new MGDialogManager.TwinBtnAlertDlgListener() {
				@Override
				public void onResult(boolean isPositive) {
					if (!isPositive) {
						return;
					}
					onFinishDialogConfirmed(ReaderActivity.this);
					ReaderActivity.this.finish();
				}
			});
			return;
		}
		// Back is swallowed while a purchase operation is busy.
		if (purchaseContentsManager.isBusy()) {
			return;
		}
		sendCloseAnalytics();
		super.onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		// The index fragment, page switcher and ads are dropped because they were laid out for the
		// old configuration.
		indexFragment = null;
		if (tapAreaIndicator != null) {
			tapAreaIndicator.refresh(context);
		}
		if (pageSwitcherDialog != null) {
			pageSwitcherDialog.dismiss();
			pageSwitcherDialog = null;
		}
		if (fanAdsTopView != null) {
			fanAdsTopView.removeAds();
		}
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE || config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (!isDrawerOpen()) {
				scheduleHideMenu();
			}
			// After 120 ms, the overlay is set up again for the new layout, and only if it is
			// still active by then.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (isOverlayActive(ReaderActivity.this)) {
						invokeSetup(ReaderActivity.this);
					}
				}
			}, 120L);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		String contentId = intent.getStringExtra("CONTENT_ID");

		// The saved state is copied back into the launch intent before super.onCreate. This lets
		// the rest of the start-up read the restored values through getIntent() as if it were a
		// fresh launch.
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
			// A missing key gives -1 here. The same fields default to -2 when they come back
			// through onActivityResult.
			int pageNo = savedInstanceState.getInt("PageNo", -1);
			int startLine = savedInstanceState.getInt("StartLine", -1);
			int startWord = savedInstanceState.getInt("StartWord", -1);
			int nextImagePageCount = savedInstanceState.getInt("NextImagePageCount", -1);
			String pageReference = savedInstanceState.getString("PageReference", "");
			resumePageData = new MGDatabaseManager.ResumePageData(pageNo, startLine, startWord, nextImagePageCount, pageReference);
		} else {
			MGContentsManager.setCurrentContentId(contentId);
			ViewerStarter.clearLaunchState();
			finishedFlag = false;
		}
		// This runs after the intent is settled and before any view or manager is touched.
		super.onCreate(savedInstanceState);

		// Without a content id there is nothing to open, so the activity finishes before any
		// manager or layout is set up.
		if (contentId == null) {
			Log.e("PUBLIS", "ReaderActivity:onCreate cid is null");
			finish();
			return;
		}
		isLookInside = intent.getBooleanExtra("isLookInside", false);
		isPpvContent = intent.getBooleanExtra("IS_PPV_CONTENT", false);

		Config.getInstance().setValue("CurrentContentId", (Object) contentId);

		context = this;
		application = (PBApplication) getApplication();

		databaseManager = application.getDatabaseManager();
		purchaseContentsManager = application.getPurchaseContentsManager();
		fileManager = application.getFileManager();
		accountManager = application.getAccountManager();
		contentsManager = application.getPurchaseContentsManager();
		downloadServiceManager = application.getDownloadServiceManager();
		downloadManager = application.getDownloadManager();
		preferenceManager = PublisPreferenceManager.getInstance();
		networkConnection = application.getNetworkConnection();
		ppvManager = application.getPpvManager();
		syncManager = application.getSyncManager();
		coinManager = application.getCoinManager();
		publisherId = application.getPublisherId();
		bookId = application.getBookId();

		ActivitySettingUtils.applySettings(this);
		orientationController = new ActivityOrientationController(this);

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
		reloadBalloon = (LinearLayout) findViewById(R.id.reload_balloon);
		nextButton = (ImageButton) findViewById(R.id.next_button);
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
		actionButton2 = (Button) findViewById(R.id.reader_price);
		adFrame = (FrameLayout) findViewById(R.id.option_menu_button);
		adContainer = (FrameLayout) findViewById(R.id.end_page_amoad);
		drawerButton = (Button) findViewById(R.id.button_slide_menu);
		drawerLayout = (CustomDrawerLayout) findViewById(R.id.drawer_layout_menu);

		// This is a guard: if finishedFlag was set during set-up, the content is not opened.
		if (finishedFlag) {
			return;
		}

		openItem(contentId, intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		if (menuGenerator == null) {
			menuGenerator = new ReaderMenuGenerator(this, contentsItem, isLookInside, isPpvContent);
		}
		return menuGenerator.createOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		// The views and shared state are torn down after the superclass. Config is cleared for the
		// whole app, not just this activity.
		super.onDestroy();
		if (bookPageView != null) {
			bookPageView.destroy();
		}
		Config.getInstance().clear();
		// When the bookmark dialog was never shown, it is still called with all nulls.
		if (!bookmarkDialogShown) {
			EpubBookMarkDialog.showBookMarkDialog(null, null, null, null, null, null, null, null);
		}

		// Every observer registered against the shared managers is removed here. A new observer
		// added elsewhere needs a matching removal, or the application-level managers keep this
		// activity reachable.
		downloadServiceManager.deleteObserver(downloadObserver);
		purchaseContentsManager.deleteObserver(bookmarkObserver);
		purchaseContentsManager.deleteObserver(contentsListObserver);
		purchaseContentsManager.deleteObserver(ppvObserver);
		purchaseContentsManager.deleteObserver(coinObserver);
		purchaseContentsManager.deleteObserver(purchaseCancelObserver);
		syncManager.removeObserver(syncObserver, SyncConfig.SyncType.CONTENT);
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
		}
		// -1 marks that no page is current any more. A pending flipRunnable is cancelled so it
		// cannot run after destroy.
		lastPageIndex = -1;
		uiHandler.removeCallbacks(flipRunnable);
		ShareUtils.shareInProgress = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;

		switch (keyCode) {
		// Back first closes the popup option menu, or else a custom view. Only when neither is
		// showing does it reach the superclass.
		case KeyEvent.KEYCODE_BACK:
			// デバイスのバックボタンが押された場合
			if (!isLookInside && isPopupOptionMenuShown()) {
				showNextSwipePage();
				scheduleHideMenu();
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

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean consumed = false;

		switch (keyCode) {
		// Menu is inert in look-inside mode. With the popup shown, it closes the popup and toggles
		// the main menu. Otherwise it toggles the overlay.
		case KeyEvent.KEYCODE_MENU:
			if (!isLookInside) {
				if (isPopupOptionMenuShown()) {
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
		// consumed is never set in this method, so super.onKeyUp always runs, including after the
		// menu key was handled.
		if (!consumed) {
			consumed = super.onKeyUp(keyCode, event);
		}

		return consumed;
	}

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

				boolean isStartViewComp = getDownloadManager(ReaderActivity.this).isStartViewCompleted(contentId);
				if (isStartViewComp) {
					ReaderActivity.this.setIntent(intent);
					notifyDownloadIntent(ReaderActivity.this, contentId, intent);
				} else {
					ReaderActivity.this.mainHandler.postDelayed(this, 350L);
				}
			}
		});
	}

}
