/*
 * Displays a purchase-history screen with two working tabs: a coin history list loaded from
 * CoinManager in pages of 50, and a purchased-contents list whose rows carry download buttons and
 * progress bars. The caller must call setManagers (and setBuildViewInfo before any row tap), which
 * registers contentsObserver and asks the purchase manager for the contents list. Observer and
 * download callbacks copy shared fields under lock, then send ContentLvItemState ordinals to the
 * handler, which calls updateItemState to redraw one row. The static contentStates map records
 * each row's last state, and decides when downloadObserver can be detached. Detail screens are
 * stacked as extra children above the inflated root, and the Back-key methods pop them or leave
 * delete mode.
 */
package com.talbeza.android.sh_onepiece.preference;

import com.talbeza.android.util.DebugLogger;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.analytics.AnalyticsConfig;
import com.talbeza.android.sh_onepiece.coin.CoinInfoView;
import com.talbeza.android.sh_onepiece.common.CoinHistory;
import com.talbeza.android.sh_onepiece.common.CoinInfo;
import com.talbeza.android.sh_onepiece.common.CoinManager;
import com.talbeza.android.sh_onepiece.common.ContentsListStatus;
import com.talbeza.android.sh_onepiece.common.DownloadPlan;
import com.talbeza.android.sh_onepiece.common.MGConnectionManager;
import com.talbeza.android.sh_onepiece.common.MGContentsManager;
import com.talbeza.android.sh_onepiece.common.MGDatabaseManager;
import com.talbeza.android.sh_onepiece.common.MGDialogManager;
import com.talbeza.android.sh_onepiece.common.MGDownloadServiceManager;
import com.talbeza.android.sh_onepiece.common.MGDownloadedContentsListItem;
import com.talbeza.android.sh_onepiece.common.MGFileManager;
import com.talbeza.android.sh_onepiece.common.MGLightContentsListItem;
import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_onepiece.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_onepiece.common.MGTaskManager;
import com.talbeza.android.sh_onepiece.common.ObserverNotificationInfo;
import com.talbeza.android.sh_onepiece.store.ContentsDetailView;
import com.talbeza.android.sh_onepiece.store.StoreConfig;
import com.talbeza.android.sh_onepiece.store.StoreScreenBaseView;
import com.talbeza.android.sh_onepiece.store.StoreUtils;
import com.talbeza.android.sh_onepiece.store.StoreViewBuilder;
import com.talbeza.android.sh_onepiece.sync.SyncManager;
import com.talbeza.android.sh_onepiece.util.ContentsDeleteTaskBase;
import com.talbeza.android.sh_onepiece.viewer.ibunko.ReaderUtils;
import com.talbeza.android.sh_onepiece.widget.CustomProgressBarLayout;
import com.talbeza.android.sh_onepiece.widget.ProgressListView;
import com.talbeza.android.util.AnimationUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * 購入コンテンツ一覧画面のViewクラス
 */
public class PurchaseHistoryView extends FrameLayout implements
		AdapterView.OnItemClickListener, ProgressListView.AddListItemListener {

	/**
	 * Tag passed to every Log call in this class.
	 */
	private static final String LOG_TAG = "PUBLIS";

	/**
	 * currentTab holds one of these; updateTitleBar shows the edit and delete buttons only while
	 * PURCHASE_HISTORY_TAB is current.
	 */
	enum PurchaseHistoryViewTab {
		PURCHASE_COIN_HISTORY_TAB, PURCHASE_HISTORY_TAB, SUBSCRIPTION_TAB
	}

	/**
	 * 購入コンテンツ一覧画面の表示モード.
	 */
	enum PurchaseHistoryViewMode {
		/**
		 * In VIEW_MODE_DELETE the title switches to the select-item text and the delete button
		 * replaces the edit button; Back in this mode returns to normal instead of popping a
		 * screen.
		 */
		VIEW_MODE_NORMAL, VIEW_MODE_DELETE
	}

	// 簡易的に、コンテンツの状態をここで管理する
	enum ContentLvItemState {
		/**
		 * Each constant's ordinal is sent as Message.what by sendItemState and mapped back in
		 * handleMessage; the last three are list commands (add row, remove row, update available)
		 * rather than download stages.
		 */
		CONTENT_LVITEM_STATE_INIT, CONTENT_LVITEM_STATE_READY_TO_DOWNLOAD, CONTENT_LVITEM_STATE_WAITING,
		CONTENT_LVITEM_STATE_INCREMENT_PROGRESS, CONTENT_LVITEM_STATE_FINISH_DOWNLOAD,
		CONTENT_LVITEM_ADD_ITEM, CONTENT_LVITEM_REMOVE_ITEM, CONTENT_LVITEM_FIND_UPDATE
	}

	// ID に対応するコンテンツの状態を保持するためのMap
	private static final HashMap<String, ContentLvItemState> contentStates = new HashMap<>();

	/* 参照関連 */
	private MGPurchaseContentsManager purchaseContentsManager; // コンテンツ管理 要設定
	/**
	 * Stores the preference that records whether the update warning dialog was already accepted.
	 */
	private MGDatabaseManager databaseManager; // データベース管理 要設定
	private MGFileManager fileManager; // ファイル管理 要設定
	/**
	 * Source of download progress notifications; updateItemState adds and removes downloadObserver
	 * on it as rows start and finish downloading.
	 */
	private MGDownloadServiceManager downloadServiceManager; // 要設定
	/**
	 * Only forwarded to StoreUtils.startDownload.
	 */
	private SyncManager syncManager; // 同期管理
	/**
	 * Used by onAddListItem to fetch coin history pages.
	 */
	private CoinManager coinManager;

	/**
	 * Rebuilt by setContents every time a contents list is delivered and null until the first one,
	 * so the handler, click listeners and setMode assume a list has already arrived.
	 */
	private PurchaseHistoryAdapter purchaseHistoryAdapter;

	/** 実行中のタブ */
	private PurchaseHistoryViewTab currentTab = PurchaseHistoryViewTab.PURCHASE_HISTORY_TAB;
	/** コインの履歴の画面 */
	private ProgressListView coinHistoryList = null;
	/** コインの履歴用アダプタ */
	private PurchaseCoinHistoryAdapter coinHistoryAdapter = null;
	/** プログレスステータス用フレームレイアウト */
	private CustomProgressBarLayout titleProgressLayout = null;
	/** 購入コンテンツの一覧用リストビュー */
	private ListView listView = null;
	/** エラー時表示用テキスト */
	private TextView errorText = null;
	/** コインの履歴のプログレス画面 */
	private CustomProgressBarLayout coinTitleProgressLayout = null;
	/** コイン購入履歴のプログレス画面 */
	private CustomProgressBarLayout coinHistoryProgressLayout = null;
	/** このクラスのルートの表示ビュー */
	private View contentView = null;
	/** Observerのロック用 */
	private final Object lock = new Object();
	/** 詳細画面生成用の情報 */
	private StoreViewBuilder.BuildViewInfo buildViewInfo = null;
	/** 表示モード */
	private PurchaseHistoryViewMode mode = PurchaseHistoryViewMode.VIEW_MODE_NORMAL;
	/** 購入履歴などテキスト */
	private TextView titleText = null;
	/** 編集ボタン */
	private Button editButton = null;
	/** 削除ボタン */
	private Button deleteButton = null;
	/**
	 * Coin tab label; selectTab swaps its colour with purchaseHistoryText to mark the chosen tab.
	 */
	private TextView coinHistoryText = null;
	/**
	 * Purchase tab label, coloured white when its tab is selected.
	 */
	private TextView purchaseHistoryText = null;
	/** 「ダウンロード完了」ボタンの文字の大きさ */
	private int finishDownloadTextSize = 0;
	/** 「ダウンロード」ボタンの文字の大きさ */
	private int downloadTextSize = 0;
	/** 「ダウンロード中」ボタンの文字の大きさ */
	private int downloadingTextSize = 0;
	/**
	 * Tab panes; selectTab makes exactly one of them VISIBLE.
	 */
	private View coinHistoryTabContent, purchaseHistoryTabContent, subscriptionTabContent;
	/**
	 * Bars under each tab, recoloured by selectTab with the selected or base colour.
	 */
	private View coinHistoryLineTabSelected, purchaseHistoryLineTabSelected, subscriptionLineTabSelected;
	/**
	 * Clickable tab headers; subscriptionTab is hidden in initView and has no click listener.
	 */
	private View coinHistoryTab, purchaseHistoryTab, subscriptionTab;
	/**
	 * History id of the last loaded coin entry, passed to getCoinHistories as the paging cursor;
	 * null asks for the first page.
	 */
	private Integer coinHistoryLastId = null;
	/**
	 * Shown by updateListVisibility for NO_DATA and FAILD_OFFLINE_FROM_THE_BEGINNING respectively.
	 */
	private TextView coinHistoryErrorText, coinPurchaseOfflineErrorText;

	/**
	 * Paging state of the coin history; canAddListItem answers true for CAN_BE_ADDED and both
	 * failure states, so a failed page can be requested again, and false for NO_DATA and
	 * All_ACQUIRED.
	 */
	enum CoinHistoryAddStatus{
		/**
		 * Set when a successful response leaves the adapter empty.
		 */
		NO_DATA,
		CAN_BE_ADDED,
		/**
		 * Set when a successful page holds fewer than 50 entries, so no further page is requested.
		 */
		All_ACQUIRED,
		/**
		 * Set on an HTTP failure while nothing is loaded, or in initView when offline at creation.
		 */
		FAILD_OFFLINE_FROM_THE_BEGINNING,
		/**
		 * Set on an HTTP failure after entries are loaded; the list stays visible and a toast is
		 * shown.
		 */
		FAILD_OFFLINE_FROM_THE_SECOND_TIME,
	}

	/**
	 * コインの履歴に関するステータス.
	 *
	 */
	private CoinHistoryAddStatus coinHistoryAddStatus = CoinHistoryAddStatus.CAN_BE_ADDED;

	/**
	 * Tears down everything setManagers and setContents wired up; afterwards contentView is null,
	 * which every observer checks to stop work.
	 */
	@Override
	public void onDetachedFromWindow() {
		// Holding lock while clearing lets observers, which copy fields under the same lock, see
		// either the full state or the detached state, never a mix.
		synchronized (lock) {
			handler.removeCallbacks(updateRunnable);
			// Both managers are dereferenced without a check, so setManagers must have run before
			// the view is detached.
			purchaseContentsManager.deleteObserver(contentsObserver);
			purchaseContentsManager = null;
			downloadServiceManager.deleteObserver(downloadObserver);
			downloadServiceManager = null;
			// The adapter stays null if no contents list was ever delivered.
			if (purchaseHistoryAdapter != null) {
				// アダプタ内で保持する各種参照を解放
				purchaseHistoryAdapter.setOnGetViewListener((PurchaseHistoryAdapter.OnGetViewListener)null);
				purchaseHistoryAdapter.setOnCheckClickListener((View.OnClickListener)null);
				purchaseHistoryAdapter.setPurchaseHistoryView((PurchaseHistoryView)null);
				purchaseHistoryAdapter = null;
			}
			databaseManager = null;
			fileManager = null;
			titleProgressLayout = null;
			listView = null;
			contentView = null;
			errorText = null;
			// contentStates is static, so clearing it here resets the row states seen by every
			// instance of this view.
			contentStates.clear();
			// Handler のメッセージを削除する(参照が残っているとこのクラスのメモリを解放できない)
			ContentLvItemState[] itemStates = ContentLvItemState.values();
			// Every item message is sent with some ordinal as its what, so removing each ordinal
			// drops all queued row updates and the HistoryItem objects they hold.
			for (ContentLvItemState state : itemStates) {
				handler.removeMessages(state.ordinal());
			}
		}

		// The superclass is notified only after observers and messages are gone.
		super.onDetachedFromWindow();
	}

	/**
	 * Opens a ContentsDetailView for the tapped row, stacked as a new top child above the root
	 * view.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// クリックされた要素を判定
		PurchaseHistoryAdapter.HistoryItem historyItem =
			(PurchaseHistoryAdapter.HistoryItem)purchaseHistoryAdapter.getItem(position);
		// A position the adapter maps to no HistoryItem is ignored.
		if(historyItem == null)
			return;
		// 既にContentsDetailViewが表示中の場合は何もしない
		View topView = getChildAt(getChildCount() - 1);
		// Stops a second detail view being stacked by repeated taps while one is already on top.
		if (topView instanceof ContentsDetailView) {
			return;
		}

		// 要素のidを設定して詳細画面に遷移
		buildViewInfo.setContentsId(historyItem.contentsId);
		StoreScreenBaseView nextView = StoreViewBuilder.instance.buildView(
				StoreConfig.StoreScreenType.CONTENTS_DETAIL_VIEW, buildViewInfo);
		// The new view is attached through DebugLogger.addChildView, then
		// AnimationUtils.slideAndHide moves from the root view to it with the value 300.
		DebugLogger.addChildView(-1, -1, this, nextView);
		AnimationUtils.slideAndHide(this.contentView, nextView, 300);
	}

	@Override
	public void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
	}

	/**
	 * Backキー押下時に処理が必要な場合かをチェックする.
	 * @return trueなら下記onBackKeyPressed()を呼び出す.
	 */
	public boolean needsBackKey() {
		// Example: normal mode with only the root child returns false, leaving Back to the caller;
		// with a detail view stacked, or in delete mode, it returns true.
		switch (mode) {
			case VIEW_MODE_NORMAL:
				// One child means only the root inflated in initView is present.
				if (getChildCount() > 1)	// 購入コンテンツ一覧画面の上に別の画面が表示されている場合のみ
					return true;
				return false;
			case VIEW_MODE_DELETE:
				return true;
			default:
				Log.e(LOG_TAG, "PurchaseHistoryView :checkBackKeyNeededByMode mode unknown");
				return false;
		}
	}

	/**
	 * 現在のモードを取得する.
	 * @return 現在表示モード.
	 */
	public PurchaseHistoryViewMode getMode() {
		return mode;
	}

	/**
	 * BackKey押下時の処理.
	 * @return true…処理済み, false…未処理.
	 */
	public boolean onBackKeyPressed() {
		boolean ret = false;
		// The mode is read before needsBackKey so the branch below matches the decision it made.
		PurchaseHistoryViewMode currentMode = mode;
		if (needsBackKey()) {
			switch (currentMode) {
				case VIEW_MODE_NORMAL:
					// Normal mode always reports the key as handled, whether the detail view or
					// this method consumes it.
					ret = true;
					// 詳細画面側でBackキーを処理した場合はそれを優先する
					final View child = getChildAt(getChildCount() - 1);
					if (child instanceof ContentsDetailView) {
						// goBack returning true means the detail view handled Back internally, so
						// nothing is popped.
						if (((ContentsDetailView)child).goBack()) {
							return ret;
						}
					}
					// 最前面の画面を外し、次の画面を表示して前面に出す
					AnimationUtils.resetAnimation(child);
					// Pops the top child; the new top, the root or an earlier screen, has its
					// animation reset and is forced VISIBLE and to the front.
					removeViewAt(getChildCount() - 1);
					final View nextView = getChildAt(getChildCount() - 1);
					AnimationUtils.resetAnimation(nextView);
					nextView.setVisibility(View.VISIBLE);
					nextView.bringToFront();
					break;
				case VIEW_MODE_DELETE:
					// Leaving delete mode by Back passes false for queryEditingVolume, whereas the
					// delete button passes true.
					setMode(PurchaseHistoryViewMode.VIEW_MODE_NORMAL, false);
					ret = true;
					break;
				default:
					Log.e(LOG_TAG, "PurchaseHistoryView :onBackKeyByMode mode unknown");
			}
		}
		return ret;
	}


	/**
	 * 詳細画面のViewがpause()できるようにする.
	 */
	public void pauseDetailView() {
		// Forwards pause only when the top child is a detail view; the list root needs none.
		final View child = getChildAt(getChildCount() - 1);
		if (child instanceof ContentsDetailView) {
			((ContentsDetailView)child).onPause();
		}
	}

	/**
	 * 詳細画面のViewがresume()できるようにする.
	 */
	public void resumeDetailView() {
		// Forwards resume only when the top child is a detail view.
		final View child = getChildAt(getChildCount() - 1);
		if (child instanceof ContentsDetailView) {
			((ContentsDetailView)child).onResume();
		}
	}

	/**
	 *　コインの履歴の追加状態に応じて、どのViewを表示するか設定する.
	 *
	 */
	private void updateListVisibility() {
		// Example: FAILD_OFFLINE_FROM_THE_SECOND_TIME keeps the loaded entries visible and toasts
		// connect_error_msg; CAN_BE_ADDED and All_ACQUIRED fall to the default and just show the
		// list.
		switch(coinHistoryAddStatus){
			case NO_DATA:
				coinPurchaseOfflineErrorText.setVisibility(View.GONE);
				coinHistoryList.setVisibility(View.GONE);
				coinHistoryErrorText.setVisibility(View.VISIBLE);
				break;
			case FAILD_OFFLINE_FROM_THE_BEGINNING:
				coinPurchaseOfflineErrorText.setVisibility(View.VISIBLE);
				coinHistoryList.setVisibility(View.GONE);
				coinHistoryErrorText.setVisibility(View.GONE);
				break;
			case FAILD_OFFLINE_FROM_THE_SECOND_TIME:
				coinHistoryList.setVisibility(View.VISIBLE);
				coinHistoryErrorText.setVisibility(View.GONE);
				coinPurchaseOfflineErrorText.setVisibility(View.GONE);
				Toast.makeText(getContext(), getResources().getString(R.string.connect_error_msg),Toast.LENGTH_SHORT).show();
				break;
			default:
				coinHistoryList.setVisibility(View.VISIBLE);
				coinHistoryErrorText.setVisibility(View.GONE);
				coinPurchaseOfflineErrorText.setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * タイトルバーと編集表示ボタンの表示状態を更新する.
	 */
	private void updateTitleBar() {
		// Tabs other than purchase history always show the plain title and neither button,
		// whatever the mode.
		if(currentTab != PurchaseHistoryViewTab.PURCHASE_HISTORY_TAB){
			editButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
			titleText.setText(R.string.purchase_history_title);
			return;
		}
		switch (mode) {
			case VIEW_MODE_NORMAL:
				editButton.setVisibility(View.VISIBLE);
				deleteButton.setVisibility(View.GONE);
				titleText.setText(R.string.purchase_history_title);
				break;
			case VIEW_MODE_DELETE:
				editButton.setVisibility(View.GONE);
				deleteButton.setVisibility(View.VISIBLE);
				titleText.setText(R.string.purchase_history_select_item);
				break;
			default:
				Log.e(LOG_TAG, "PurchaseHistoryView :updateTitleBar mMode unknown");
		}
	}


	/**
	 * All three constructors delegate to initView, so creation from code or from XML builds the
	 * same hierarchy.
	 */
	public PurchaseHistoryView(Context context) {
		super(context);
		initView(context);
	}

	public PurchaseHistoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public PurchaseHistoryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * このクラスのルートのViewを初期化
	 *
	 * @param context コンテキスト
	 */
	private void initView(Context context) {
		// The inflated layout becomes child 0 and contentView; detail screens are later added
		// above it.
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View viewHierarchy = inflater.inflate(R.layout.purchase_history_view, null);
		addView(viewHierarchy, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// Makes this view able to take focus and requests it.
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();

		// getDimension returns pixels already multiplied by scaledDensity, so dividing by it gives
		// back the configured size for setTextSize; e.g. 28.0 px at scaledDensity 2.0 yields 14,
		// and intValue truncates 13.5 to 13.
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		Resources r = context.getResources();
		// 設定されている文字サイズが scaledDensity に掛けられているので逆算する
		finishDownloadTextSize = Float.valueOf(r.getDimension(R.dimen.purchase_history_text_size_btn_finish_download) / dm.scaledDensity).intValue();
		downloadTextSize = Float.valueOf(r.getDimension(R.dimen.purchase_history_text_size_btn_download) / dm.scaledDensity).intValue();
		downloadingTextSize = Float.valueOf(r.getDimension(R.dimen.purchase_history_text_size_btn_downloading) / dm.scaledDensity).intValue();

		contentView = viewHierarchy;
		// 戻るボタンの設定
		viewHierarchy.findViewById(R.id.purchase_history_back_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The context is cast to Activity, so this view must be created with an Activity
				// context for Back to close the screen.
				Activity activity = (Activity)getContext();
				activity.finish();
			}
		});

		titleProgressLayout = (CustomProgressBarLayout)viewHierarchy.findViewById(R.id.purchase_history_title_progress);

		// 購入コンテンツ一覧設定
		listView = (ListView)viewHierarchy.findViewById(R.id.purchase_history_list);
		// The purchased list is visible with fast scrolling turned off.
		listView.setVisibility(VISIBLE);
		AbsListView absListView = listView;
		if (absListView != null) {
			absListView.setFastScrollEnabled(false);
		} else {
			Log.e(LOG_TAG, "PurchaseHistoryView :disableFastScrollOf listView is not expected one.");
		}

		// エラーメッセージ表示
		errorText = (TextView)viewHierarchy.findViewById(R.id.purchase_history_error_text);
		errorText.setVisibility(View.GONE);

		// 購入履歴、編集、削除ボタンの設定
		titleText = (TextView)viewHierarchy.findViewById(R.id.purchase_history_title);
		editButton = (Button)viewHierarchy.findViewById(R.id.purchase_history_top_btn_edit);
		editButton.setVisibility(View.GONE);
		deleteButton =
			(Button)viewHierarchy.findViewById(R.id.purchase_history_top_btn_delete);
		deleteButton.setVisibility(View.GONE);

		//各タブの設定
		coinHistoryTabContent = viewHierarchy.findViewById(R.id.purchase_coin_history_tabcontent);
		coinHistoryLineTabSelected = viewHierarchy.findViewById(R.id.purchase_coin_history_linetab_seleted);
		coinHistoryTab = viewHierarchy.findViewById(R.id.purchase_coin_history_tab);
		purchaseHistoryLineTabSelected = viewHierarchy.findViewById(R.id.purchase_history_linetab_seleted);
		subscriptionTabContent = viewHierarchy.findViewById(R.id.purchase_history_subscription_tabcontent);
		subscriptionLineTabSelected = viewHierarchy.findViewById(R.id.subscription_linetab_seleted);
		purchaseHistoryTab = viewHierarchy.findViewById(R.id.purchase_history_tab);

		purchaseHistoryText = (TextView)viewHierarchy.findViewById(R.id.purchase_history_text);
		coinHistoryText = (TextView) contentView.findViewById(R.id.purchase_coin_history_text);

		subscriptionTab = viewHierarchy.findViewById(R.id.subscription_tab);
		purchaseHistoryTabContent = viewHierarchy.findViewById(R.id.purchase_history_tabcontent);

		if(contentView != null) {
			coinHistoryTab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectTab(PurchaseHistoryViewTab.PURCHASE_COIN_HISTORY_TAB);
				}
			});

			// Coin history list setup: it shows connect_error_msg when adding items fails, and
			// this view is its AddListItemListener, supplying onAddListItem and canAddListItem.
			coinHistoryList = (ProgressListView) contentView
					.findViewById(R.id.purchase_coin_history_list);
			final CoinInfoView balanceView = (CoinInfoView) contentView
					.findViewById(R.id.coin_balance_view);
			coinHistoryList
					.setErrorMessageForFailToAddItem(getResources().getString(R.string.connect_error_msg));
			coinHistoryList.setAddListItemListener(this);
			// Footer progress is off; coinTitleProgressLayout is shown instead while a page loads.
			coinHistoryList.setUseFooterProgressBar(false);
			coinTitleProgressLayout = (CustomProgressBarLayout) contentView
					.findViewById(R.id.purchase_coim_history_title_progress);
			// Stays hidden until onAddListItem starts a request.
			coinTitleProgressLayout.setVisibility(INVISIBLE);

			coinHistoryErrorText = (TextView) contentView
					.findViewById(R.id.purchase_coin_history_error_text);
			coinPurchaseOfflineErrorText = (TextView) contentView
					.findViewById(R.id.coin_purchase_history_offline_error_text);

			// Offline at creation starts in FAILD_OFFLINE_FROM_THE_BEGINNING, which shows the
			// offline text yet still lets canAddListItem return true.
			if (MGConnectionManager.isOffline()) {
				coinHistoryAddStatus = CoinHistoryAddStatus.FAILD_OFFLINE_FROM_THE_BEGINNING;
			}
			updateListVisibility();

			// コインの履歴設定
			coinHistoryAdapter = new PurchaseCoinHistoryAdapter(context);

			// The adapter starts empty; entries arrive only through onAddListItem.
			coinHistoryList.setAdapter(coinHistoryAdapter);
		} else {
			coinHistoryTabContent.setVisibility(GONE);
			coinHistoryTab.setVisibility(GONE);
		}

		// The subscription tab and its pane are always hidden here.
		subscriptionTabContent.setVisibility(GONE);
		subscriptionTab.setVisibility(GONE);

		purchaseHistoryTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTab(PurchaseHistoryViewTab.PURCHASE_HISTORY_TAB);
			}
		});

		//最初に表示するタブの選択
		PurchaseHistoryViewTab purchaseHistoryViewTab = PurchaseHistoryViewTab.PURCHASE_HISTORY_TAB;
		// The coin history tab is what gets selected first, and selectTab also runs
		// updateTitleBar, which hides the edit and delete buttons.
		purchaseHistoryViewTab = PurchaseHistoryViewTab.PURCHASE_COIN_HISTORY_TAB;
		selectTab(purchaseHistoryViewTab);

		// 編集、削除ボタンの設定
		editButton.setOnClickListener(deleteModeClickListener);
		deleteButton.setOnClickListener(normalModeClickListener);

		// 解析用のページ名を通知
		AnalyticsConfig.action.trackScreen("coin_purchase_history");
	}

	/**
	 * Shows the pane and highlights the bar for the chosen tab; the subscription branch leaves the
	 * tabs' selected flags and label colours unchanged.
	 */
	private void selectTab(PurchaseHistoryViewTab tabType) {
		if(tabType == PurchaseHistoryViewTab.PURCHASE_COIN_HISTORY_TAB) {
			coinHistoryTabContent.setVisibility(View.VISIBLE);
			subscriptionTabContent.setVisibility(View.GONE);
			purchaseHistoryTabContent.setVisibility(View.GONE);

			coinHistoryLineTabSelected.setBackgroundResource(R.color.purchase_history_selected_tab_bar_color);
			subscriptionLineTabSelected.setBackgroundResource(R.color.purchase_history_tab_bar_base_color);
			purchaseHistoryLineTabSelected.setBackgroundResource(R.color.purchase_history_tab_bar_base_color);

			coinHistoryTabContent.requestFocus();
			purchaseHistoryTab.setSelected(false);
			coinHistoryTab.setSelected(true);

			purchaseHistoryText.setTextColor(getResources().getColor(R.color.status_bar_color));
			coinHistoryText.setTextColor(getResources().getColor(R.color.white));
		} else if(tabType == PurchaseHistoryViewTab.PURCHASE_HISTORY_TAB) {
			coinHistoryTabContent.setVisibility(View.GONE);
			subscriptionTabContent.setVisibility(View.GONE);
			purchaseHistoryTabContent.setVisibility(View.VISIBLE);

			coinHistoryLineTabSelected.setBackgroundResource(R.color.purchase_history_tab_bar_base_color);
			subscriptionLineTabSelected.setBackgroundResource(R.color.purchase_history_tab_bar_base_color);
			purchaseHistoryLineTabSelected.setBackgroundResource(R.color.purchase_history_selected_tab_bar_color);

			purchaseHistoryTabContent.requestFocus();
			purchaseHistoryTab.setSelected(true);
			coinHistoryTab.setSelected(false);

			purchaseHistoryText.setTextColor(getResources().getColor(R.color.white));
			coinHistoryText.setTextColor(getResources().getColor(R.color.status_bar_color));
		} else {
			coinHistoryTabContent.setVisibility(View.GONE);
			subscriptionTabContent.setVisibility(View.VISIBLE);
			purchaseHistoryTabContent.setVisibility(View.GONE);

			coinHistoryLineTabSelected.setBackgroundResource(R.color.purchase_history_tab_bar_base_color);
			subscriptionLineTabSelected.setBackgroundResource(R.color.purchase_history_selected_tab_bar_color);
			purchaseHistoryLineTabSelected.setBackgroundResource(R.color.purchase_history_tab_bar_base_color);

			subscriptionTabContent.requestFocus();
		}
		// currentTab is set before updateTitleBar because that method reads it to decide button
		// visibility.
		currentTab = tabType;
		updateTitleBar();
	}

	/** 表示更新処理 */
	private Runnable updateRunnable = new Runnable() {
		@Override
		public void run() {
			if(PurchaseHistoryView.this != null)
				refreshContents();
		}
	};

	/**
	 * リストアイテムの状態更新メッセージを処理するHandler
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message message) {
			PurchaseHistoryAdapter.HistoryItem item =
				(PurchaseHistoryAdapter.HistoryItem) message.obj;
			// リストアイテムViewを取得する
			int position = purchaseHistoryAdapter.getPosition(item);
			View view = null;
			if (position >= 0) {
				int offset = position - listView.getFirstVisiblePosition();
				view = listView.getChildAt(offset);
			}

			// リストアイテムの状態を設定する
			ContentLvItemState[] states = ContentLvItemState.values();
			ContentLvItemState state = ContentLvItemState.CONTENT_LVITEM_STATE_INIT; // デフォルト初期
			// Linear search maps what back to a constant; a code matching no ordinal falls back to
			// CONTENT_LVITEM_STATE_INIT.
			for (ContentLvItemState cis : states) {
				if (cis.ordinal() == message.what) {
					state = cis;
					break;
				}
			}
			updateItemState(view, item, state);
		}
	};

	/** download ボタンの OnClickListener */
	private final View.OnClickListener downloadClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View view) {
			// The tapped view is the row's download button, tagged with its HistoryItem in
			// onGetView.
			final Button button = (Button)view;
			//多重ダウンロード防止
			if(!button.isEnabled()){
				return;
			}
			//ここで無効化しないと、DialogManagerの表示遅延中にクリックイベントが発生した場合に対応しきれない
			button.setEnabled(false);

			// download ボタンの Tag にセットされた HistoryItem を取得
			final PurchaseHistoryAdapter.HistoryItem historyItem =
				(PurchaseHistoryAdapter.HistoryItem)view.getTag();
			final MGOnlineContentsListItem item =
				MGContentsManager.getOnlineContentsItem(historyItem.contentsId);
			if (item == null) {
				Log.w(LOG_TAG, "PurchaseHistoryView :item is null");
				return;
			}

			// 購入、もしくはダウンロード処理
			final Runnable purchaseOrDownloadRunnable = new Runnable() {
				@Override
				public void run() {
					// startDownload receives the managers, connectionListener for retries and a
					// DownloadPlan from the item's look-inside, special and progressive flags; on
					// true the row is sent CONTENT_LVITEM_STATE_FINISH_DOWNLOAD.
					if (StoreUtils.startDownload(getContext(),
													item, purchaseContentsManager, databaseManager, syncManager, connectionListener,
													new DownloadPlan(StoreConfig.isLookInsideItem(item), item.isAvailableAndSpecial(), MGContentsManager.isProgressiveDownloadContents(item.contentsId), false),
													false, false, fileManager, null, true, true, null,
													MGPurchaseContentsManager.PurchaseProcess.NORMAL)) {
						// 処理が完了したらダウンロード完了状態にする
						handler.sendMessage(
							handler.obtainMessage(ContentLvItemState.CONTENT_LVITEM_STATE_FINISH_DOWNLOAD.ordinal(),
						   historyItem));
					}

				}
			};

			// アップデート時の警告が未確認ならダイアログを表示してから処理する
			ContentLvItemState state = computeItemState(item);
			// The warning dialog appears only for rows in the update state and only until the
			// preference is stored, so after one OK later updates start directly.
			if (databaseManager.getPreference("CONTENT_UPDATE_WARNING_ALREADY_CONFIRMED") == null &&
				state == ContentLvItemState.CONTENT_LVITEM_FIND_UPDATE) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						MGDialogManager.showTwinButtonDialogWithOptions(getContext(),
																		getResources().getString(R.string.contents_update_waring),
																		getResources().getString(R.string.reader_ok),
																		getResources().getString(R.string.reader_cancel),
																		true,
																		true,
																		new MGDialogManager.TwinBtnAlertDlgListenerWithCancel() {
							@Override
							public void onResult(boolean isPositiveBtnClicked) {
								//ダイアログが閉じられたのでボタンを有効にする。
								button.setEnabled(true);
								if (isPositiveBtnClicked) {
									databaseManager.putPreference(
											"CONTENT_UPDATE_WARNING_ALREADY_CONFIRMED",
											"true");

									// Accepting stores the preference and posts the download.
									handler.post(purchaseOrDownloadRunnable);
								}
							}

							@Override
							public void onCancel() {
								// Cancelling counts as a negative answer.
								onResult(false);
							}
						});
					}
				});
			} else {
				// Without a dialog the button stays disabled; its later look comes from
				// updateItemState.
				handler.post(purchaseOrDownloadRunnable);
			}
		}
	};

	/** 編集ボタン OnClickListener */
	private final View.OnClickListener deleteModeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Switching mode only takes effect if the adapter's changeMode accepts it.
			setMode(PurchaseHistoryViewMode.VIEW_MODE_DELETE, false);
		}
	};

	/** 完了ボタン OnClickListener */
	private final View.OnClickListener normalModeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			setMode(PurchaseHistoryViewMode.VIEW_MODE_NORMAL, true);
		}
	};

	/** チェックボタン OnClickListener */
	private final View.OnClickListener checkClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// The tapped check image is passed to the adapter, which keeps the checked ids.
			purchaseHistoryAdapter.toggleCheck((ImageView)view);
		}
	};

	/**
	 * 取得できるコンテンツ一覧を追加するOperation
	 */
	private final MGContentsManager.ContentsListOperationRunner operationRunner =
		new MGContentsManager.ContentsListOperationRunner() {
			@Override
			public int operate(List<MGOnlineContentsListItem> contentsList) {
				List<MGOnlineContentsListItem> removeExpireContent = new ArrayList<>();
				for(MGOnlineContentsListItem contents : contentsList){
					if(ReaderUtils.isExpired(contents)){
						continue;
					}
					removeExpireContent.add(contents);
				}
				setContents(removeExpireContent);
				return 0;
			}
		};


	/**
	 * mCmgrからのアクションを受け取る
	 */
	private final Observer contentsObserver = new Observer() {
		@Override
		public void update(Observable observable, Object arg) {
			MGPurchaseContentsManager cmgr;
			PurchaseHistoryAdapter listAdapter;
			CustomProgressBarLayout titleProgLayout;
			// いったんフィールドを内部変数にコピーする。
			synchronized (lock) {
				if (contentView == null) {
					// onDetachedFromWindow()完了済み(このクラスの機能はすべて停止)
					return;
				}
				cmgr = purchaseContentsManager;
				listAdapter = purchaseHistoryAdapter;
				titleProgLayout = titleProgressLayout;
				CustomProgressBarLayout coinTitleProgressLayout = coinHistoryProgressLayout;
			}
			ObserverNotificationInfo info = (ObserverNotificationInfo) arg;
			// Only list-received and status-changed notifications are handled; other types are
			// ignored.
			switch (info.type) {
				case CONTENTS_LIST_RECEIVED_OBSERVER:// コンテンツ購入一覧を保持するデータを更新
					// データをもとにリストを最新化する(データをアダプタに渡す)。
					ObserverNotificationInfo.ContentsListReceivedInfo crInfo = info.contentsListInfo;
					// A completed list rebuilds the adapter through operationRunner and hides the
					// title progress; a failure only hides progress; partial notifications change
					// nothing.
					if (crInfo.completed) {
						// 全件追加の場合
						cmgr.runContentsListOperation(operationRunner);
						// プログレスUIを解除する
						titleProgLayout.hide();
					} else if (crInfo.isFailed) {
						// 取得自体に失敗した場合はプログレスUIを終了する
						titleProgLayout.hide();
					}
					break;
				case CONTENTS_STATUS_CHANGED_OBSERVER://コンテンツ情報を保持するデータを更新
					// 何らかの状態が変化した場合
					if (listAdapter == null) {
						Log.w(LOG_TAG, "PurchaseHistoryView :mListAdapter is null");
						break;
					}

					// The changed content is matched to a row; listItem stays null when no row
					// shows it.
					String contentsId = info.statusChangedInfo.contentsId;
					PurchaseHistoryAdapter.HistoryItem historyItem =
						listAdapter.findHistoryItem(contentsId);
					MGOnlineContentsListItem listItem = null;
					if (historyItem != null) {
						listItem = MGContentsManager.getOnlineContentsItem(historyItem.contentsId);
					}

					//Listビュー更新ロジック
					ContentsListStatus.ContentsStatus status = info.statusChangedInfo.status;
					// Downloading and purchased-not-downloaded changes, and contents without a
					// row, take the add-or-refresh path; every other status recomputes the row and
					// may remove it.
					if ((status == ContentsListStatus.ContentsStatus.CONTENTS_DOWNLOADING)
						|| (status == ContentsListStatus.ContentsStatus.PURCHASED_AND_NODOWNLOADED)
						|| (listItem == null)) {

						// A content with no row is added only when its online item exists, is
						// completed, has a last update date and is not hidden, using a new
						// HistoryItem with the parent id "PARENT_ID_NONE".
						if (listItem == null) {
							MGOnlineContentsListItem tmpItem = MGContentsManager
								.getOnlineContentsItem(contentsId);
							// 一覧に未表示の購入済みコンテンツはリストに追加する
							if (tmpItem != null
								&& tmpItem.isCompletedLocked()
								&& tmpItem.getLastUpdateDate() != null
								&& !tmpItem.isHidden()) {
								PurchaseHistoryAdapter.HistoryItem tmp =
									new PurchaseHistoryAdapter.HistoryItem(
										contentsId,
										"PARENT_ID_NONE");
								sendItemState(
									tmp,
									ContentLvItemState.CONTENT_LVITEM_ADD_ITEM);
							}
						} else {
							// For an existing row only PURCHASED_AND_NODOWNLOADED triggers a
							// redraw; CONTENTS_DOWNLOADING sends nothing here because progress
							// arrives through downloadObserver.
							if (info.statusChangedInfo.status == ContentsListStatus.ContentsStatus.PURCHASED_AND_NODOWNLOADED) {
								sendItemState(
									historyItem,
									computeItemState(listItem));
							}
						}
					} else {
						// Example: a NOPURCHASED_NODOWNLOADED change on an item that is not
						// completed or lacks a last update date turns into
						// CONTENT_LVITEM_REMOVE_ITEM instead of the computed state.
						ContentLvItemState state = computeItemState(listItem);
						if (info.statusChangedInfo.status == ContentsListStatus.ContentsStatus.NOPURCHASED_NODOWNLOADED &&
							(!listItem.isCompletedLocked() || listItem.getLastUpdateDate() == null)) {
							state = ContentLvItemState.CONTENT_LVITEM_REMOVE_ITEM;
						}
						sendItemState(historyItem, state);
					}
					break;
			}
		}

	};

	/**
	 * ダウンロードリトライ用
	 */
	private final MGTaskManager.ConnectionNotifyListener connectionListener = new MGTaskManager.ConnectionNotifyListener() {

		@Override
		public boolean onConnectionNotify(int requestType, int status, String addInfo,
										MGLightContentsListItem publication,
										List<MGTaskManager.ConnectionNotifyListener.SubContent> subContentArray) {
			// Returns true to ask for a retry: false when detached, when no row or online item
			// matches addInfo, for look-inside items, or when status is 0; any other status
			// returns true.
			boolean retry = true;

			PurchaseHistoryAdapter listAdapter;
			// いったんフィールドを内部変数にコピーして利用する。
			synchronized (lock) {
				if (contentView == null) {
					// onDetachedFromWindow()完了済み(このクラスの機能はすべて停止)
					return false;
				} else {
					listAdapter = purchaseHistoryAdapter;
				}
			}

			PurchaseHistoryAdapter.HistoryItem historyItem =
				listAdapter.findHistoryItem(addInfo);
			if (historyItem == null) {
				return false;
			}
			MGOnlineContentsListItem listItem =
				MGContentsManager.getOnlineContentsItem(historyItem.contentsId);
			if (listItem == null) {
				return false;
			}
			// ダウンロード処理に該当しない
			if (StoreConfig.isLookInsideItem(listItem)) {
				return false;
			}
			if (status != 0) {
				// 正常以外はリトライする
				if (status == -11) {
					showErrorDialog(R.string.suspend_download_will_retry_when_upconnoction);
				}
			} else {
				// 正常
				retry = false;
			}
			return retry;
		}
	};

	/**
	 * Attached by updateItemState while a row is waiting or downloading; it sends
	 * CONTENT_LVITEM_STATE_INCREMENT_PROGRESS only while the item's status is
	 * CONTENTS_DOWNLOADING.
	 */
	private final Observer downloadObserver = new Observer() {
		@Override
		public void update(Observable observable, Object arg) {
			PurchaseHistoryAdapter listAdapter;
			// いったんフィールドを内部変数にコピーする。
			synchronized (lock) {
				// Same detach check and field copy under lock as contentsObserver.
				if (contentView == null) {
					// onDetachedFromWindow()完了済み(このクラスの機能はすべて停止)
					return;
				}
				listAdapter = purchaseHistoryAdapter;
			}
			ObserverNotificationInfo info = (ObserverNotificationInfo)arg;
			ObserverNotificationInfo.DownloadingInfo dInfo = info.downloadingInfo;
			// Notifications without downloading info, or for contents with no row or no online
			// item, are ignored.
			if (dInfo == null) {
				// ダウンロード情報がない場合
				return;
			}
			PurchaseHistoryAdapter.HistoryItem historyItem =
				listAdapter.findHistoryItem(dInfo.contentId);
			if (historyItem == null) {
				// 該当の履歴がない場合
				return;
			}
			MGOnlineContentsListItem listItem =
				MGContentsManager.getOnlineContentsItem(historyItem.contentsId);
			if (listItem == null) {
				return;
			}
			if (listItem.getStatus() == ContentsListStatus.ContentsStatus.CONTENTS_DOWNLOADING) {
				sendItemState(historyItem, ContentLvItemState.CONTENT_LVITEM_STATE_INCREMENT_PROGRESS);
			}
		}
	};

	/**
	 * mCmgrをセットする.
	 */
	public void setManagers(
		MGPurchaseContentsManager purchaseContentsManager,
		MGDatabaseManager databaseManager,
		MGFileManager fileManager,
		MGDownloadServiceManager downloadServiceManager,
		SyncManager syncManager,
		CoinManager coinManager) {
		if ((purchaseContentsManager == null) || (databaseManager == null) || (fileManager == null)
			|| (downloadServiceManager == null) || (coinManager == null)) {
			new NullPointerException("PurchaseHistoryView :setManager()");
		}
		// Must be called after construction and before onDetachedFromWindow; it stores the
		// managers and starts listening for contents list and status changes.
		this.purchaseContentsManager = purchaseContentsManager;
		this.databaseManager = databaseManager;
		this.fileManager = fileManager;
		this.downloadServiceManager = downloadServiceManager;
		this.syncManager = syncManager;
		this.coinManager = coinManager;

		this.purchaseContentsManager.addObserver(contentsObserver);

		// コンテンツ一覧初期化要求
		if (!this.purchaseContentsManager.isContentsListInitialized()) {
			// When the manager's list is not yet initialized the runner is handed to it; when it
			// is, only the title progress is hidden here, and contentsObserver runs the runner and
			// hides progress once a completed list is received.
			this.purchaseContentsManager.runContentsListOperation(operationRunner);
		} else {
			// 既に取得済みの場合
			titleProgressLayout.hide();
		}
	}

	/**
	 * Loads the next coin history page of up to 50 entries after coinHistoryLastId and hands the
	 * result to the handler, since the callback updates views.
	 */
	@Override
	public void onAddListItem(ProgressListView.NotifyAddListItemResultListener listener) {
		// Progressを表示して、
		coinTitleProgressLayout.setVisibility(VISIBLE);
		final ProgressListView.NotifyAddListItemResultListener listenerToCallback = listener;
		// APIからコインの履歴を取得
		coinManager.getCoinHistories(null, coinHistoryLastId, 50,
				new CoinManager.GetCoinHistoriesListener() {
					@Override
					public void onGetCoinHistories(
							CoinManager.CoinManagerResponse response, CoinInfo coinInfo,
							final List<CoinHistory> coinHistories) {
						final CoinManager.CoinManagerResponse responseToCallback = response;
						// Example: a first page of 50 gives CAN_BE_ADDED and moves the cursor to
						// the 50th entry's id; a next page of 12 gives All_ACQUIRED; an empty
						// first page gives NO_DATA.
						handler.post(new Runnable() {

							@Override
							public void run() {
								// Progressを外す。
								coinTitleProgressLayout.setVisibility(INVISIBLE);
								if (responseToCallback.getResult() == CoinManager.CoinManagerResult.RESULT_OK) {
									coinHistoryAdapter.addCoinHistories(coinHistories);
									if (listenerToCallback != null) {
										listenerToCallback.notifyResult(true);
									}
									if (coinHistoryAdapter.isEmpty()) {
										coinHistoryAddStatus = CoinHistoryAddStatus.NO_DATA;
									} else if (coinHistories.size() < 50) {
										coinHistoryAddStatus = CoinHistoryAddStatus.All_ACQUIRED;
									} else {
										coinHistoryAddStatus = CoinHistoryAddStatus.CAN_BE_ADDED;
									}
									// The cursor only advances on success, so a failed request
									// asks again for the same page.
									if (coinHistoryAdapter.getCount() > 0) {
										CoinHistory lastHistory = (CoinHistory) coinHistoryAdapter
												.getItem(coinHistoryAdapter.getCount() - 1);
										if (lastHistory != null) {
											coinHistoryLastId = lastHistory.getHistoryId();
										}
									}
								} else if (responseToCallback.getResult() == CoinManager.CoinManagerResult.RESULT_FAILED_HTTP_ERROR) {
									if (listenerToCallback != null) {
										listenerToCallback.notifyResult(false);
									}
									if (coinHistoryAdapter.isEmpty()) {
										coinHistoryAddStatus = CoinHistoryAddStatus.FAILD_OFFLINE_FROM_THE_BEGINNING;
									} else {
										coinHistoryAddStatus = CoinHistoryAddStatus.FAILD_OFFLINE_FROM_THE_SECOND_TIME;
									}
								}
								// Runs for every result, so the chosen status decides which coin
								// views are shown.
								updateListVisibility();
							}
						});
					}
				});

	}


	@Override
	public boolean canAddListItem() {
		// True for CAN_BE_ADDED and the two failure states, false once all pages are loaded or the
		// history is empty.
		if (coinHistoryAddStatus == CoinHistoryAddStatus.CAN_BE_ADDED || coinHistoryAddStatus == CoinHistoryAddStatus.FAILD_OFFLINE_FROM_THE_BEGINNING || coinHistoryAddStatus == CoinHistoryAddStatus.FAILD_OFFLINE_FROM_THE_SECOND_TIME){
			return true;
		}
		return false;
	}

	/**
	 * ビュービルダを設定する
	 *
	 * @param buildViewInfo ビュービルダ
	 */
	public void setBuildViewInfo(StoreViewBuilder.BuildViewInfo buildViewInfo) {
		// Required before any row tap, since onItemClick uses it without a check.
		this.buildViewInfo = buildViewInfo;
	}


	/**
	 * エラー表示
	 *
	 * @param state エラー出力の有無
	 */
	private void setErrorVisible(boolean state) {
		// Shows either the purchased list or the error text, never both.
		if (state) {
			listView.setVisibility(View.GONE);
			errorText.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			errorText.setVisibility(View.GONE);
		}
	}

	/**
	 * エラー・ダイアログを表示する
	 *
	 * @param stringResource 表示する文字列IDのリソース
	 */
	private void showErrorDialog(final int stringResource) {
		// Strings are resolved now and the dialog is posted to the handler, so it opens on the
		// handler's thread.
		final String message = getResources().getString(stringResource);
		final String ok = getContext().getResources().getString(R.string.purchase_history_btn_ok);
		handler.post(new Runnable() {
			@Override
			public void run() {
				MGDialogManager.showMessageDialog(getContext(), message, ok, null);
			}
		});
	}

	/**
	 * Handler にメッセージを送信する.
	 */
	private void sendItemState(
		PurchaseHistoryAdapter.HistoryItem item, ContentLvItemState state) {
		// Encodes the state as Message.what and the row as obj; handleMessage decodes both.
		handler.sendMessage(handler.obtainMessage(state.ordinal(), item));
	}

	/**
	 * リストビューサブアイテムの状態を設定する
	 *
	 * @param view     リストアイテムのView(表示されてない時はnull)
	 * @param state    リストアイテムの状態
	 */
	private void updateItemState(View view, PurchaseHistoryAdapter.HistoryItem item,
										ContentLvItemState state) {
		// With no visible row only CONTENT_LVITEM_ADD_ITEM has an effect; with a row it sets the
		// progress bar, button text, size and opacity, price/date and coin icon, then lets the
		// adapter adjust the button and check area. A missing online item returns before the state
		// is recorded.
		MGOnlineContentsListItem listItem = MGContentsManager.getOnlineContentsItem(item.contentsId);
		if (listItem == null) {
			Log.w(LOG_TAG, "PurchaseHistoryView :(setListViewItemState)MGOnlineContentsListItem is null");
			return;
		}

		if (view == null) {
			if (state == ContentLvItemState.CONTENT_LVITEM_ADD_ITEM) {
				purchaseHistoryAdapter.addItem(listItem);
				purchaseHistoryAdapter.notifyDataSetChanged();
				// A count of 1 after adding means the list was empty, so the error text is
				// replaced by the list.
				if (purchaseHistoryAdapter.getCount() <= 1) {
					setErrorVisible(false);
				}
			}
		} else {
			// Sub-views are read from tags on the row view rather than looked up again.
			ProgressBar pb = (ProgressBar)view.getTag(R.id.purchase_history_tag_contents_progressbar);
			Button b = (Button)view.getTag(R.id.purchase_history_tag_contents_button);
			TextView price_date = (TextView)view.getTag(R.id.purchase_history_tag_contents_textview_price_date);
			ImageView coinIcon = (ImageView)view.getTag(R.id.purchase_history_tag_contents_textview_coin_icon);
			switch (state) {
				case CONTENT_LVITEM_STATE_INIT:
				case CONTENT_LVITEM_FIND_UPDATE:
					pb.setVisibility(View.INVISIBLE);
					price_date.setVisibility(View.VISIBLE);
					coinIcon.setVisibility(View.VISIBLE);
					b.setEnabled(true);
					if (state == ContentLvItemState.CONTENT_LVITEM_FIND_UPDATE) {//アップデートあり
						b.setText(R.string.button_update);
					} else {
						b.setText(R.string.purchase_history_item_btn_download);
					}
					// mutate gives this button its own drawable, so the alpha change does not
					// affect other buttons sharing it; 255 is opaque and 100 is semi-transparent.
					b.getBackground().mutate().setAlpha(255);//不透明に
					b.setTextSize(downloadTextSize);
					break;
				case CONTENT_LVITEM_STATE_FINISH_DOWNLOAD:
					pb.setVisibility(View.INVISIBLE);
					pb.setProgress(0);
					price_date.setVisibility(View.VISIBLE);
					coinIcon.setVisibility(View.VISIBLE);
					b.setEnabled(false);
					b.getBackground().mutate().setAlpha(100);//半透明に
					b.setText(R.string.purchase_history_item_btn_complete_download);

					b.setTextSize(finishDownloadTextSize);
					break;
				case CONTENT_LVITEM_STATE_READY_TO_DOWNLOAD:
				case CONTENT_LVITEM_STATE_WAITING:
					pb.setVisibility(View.VISIBLE);
					// Progress comes from the item, so a row scrolled back into view resumes at
					// the current value.
					pb.setProgress(listItem.getProgressLocked());
					price_date.setVisibility(View.INVISIBLE);
					coinIcon.setVisibility(View.INVISIBLE);
					b.setEnabled(false);
					b.getBackground().mutate().setAlpha(100);//半透明に
					if (state == ContentLvItemState.CONTENT_LVITEM_STATE_WAITING) {
						b.setText(R.string.purchase_history_item_btn_wating_download);
					} else {
						b.setText(R.string.purchase_history_item_btn_downloading);
					}
					b.setTextSize(downloadingTextSize);

					// ダウンロードの進捗を受け取るためObserverをつける
					downloadServiceManager.addObserver(downloadObserver);
					break;
				case CONTENT_LVITEM_STATE_INCREMENT_PROGRESS:
					// Progress is applied only for a content with a recorded state; e.g. WAITING
					// then an increment updates only the bar, and a second increment in a row
					// switches the text to downloading.
					if (contentStates.containsKey(listItem.contentsId)) {
						ContentLvItemState currentState = contentStates.get(listItem.contentsId);
						if (currentState == ContentLvItemState.CONTENT_LVITEM_STATE_INCREMENT_PROGRESS) {
							// 前回も進捗更新だった場合はダウンロード中表示にする
							b.setText(R.string.purchase_history_item_btn_downloading);
							b.setTextSize(downloadingTextSize);
						}
						pb.setProgress(listItem.getProgressLocked());
					}
					break;
				case CONTENT_LVITEM_REMOVE_ITEM:
					// A row is removed only when its view is visible; an empty result shows the
					// error text.
					if (purchaseHistoryAdapter.removeItem(listItem)) {
						purchaseHistoryAdapter.notifyDataSetChanged();
						// コンテンツが空になった場合
						if (purchaseHistoryAdapter.getCount() <= 0) {
							setErrorVisible(true);
						}
					}
					break;
				default:
					break;
			}
			ImageView imageView = (ImageView) view.getTag(R.id.purchase_history_tag_contents_imageview_check);
			View button_and_check = (View) view.getTag(R.id.purchase_history_tag_contents_button_and_check);
			// The adapter gets the final word on the button and check area for the current mode.
			purchaseHistoryAdapter.updateButtonAndCheck(listItem, button_and_check,b,imageView);
		}

		// 状態を記憶する
		contentStates.put(listItem.contentsId, state);

		// すべてのアイテムの状態がInitまたはFinishDownloadなら、Observerを外す。
		if (state == ContentLvItemState.CONTENT_LVITEM_STATE_FINISH_DOWNLOAD
			|| state == ContentLvItemState.CONTENT_LVITEM_STATE_INIT) {
			// Example: 3 rows with 3 recorded states all INIT or FINISH_DOWNLOAD detach
			// downloadObserver; if only 2 states are recorded because one row was never drawn, it
			// stays attached.
			boolean removeObserver = false;
			if (purchaseHistoryAdapter.getCount() == contentStates.size()) {
				int each_count = 0;
				for (Map.Entry<String, ContentLvItemState> entry : contentStates.entrySet()) {
					ContentLvItemState cis = entry.getValue();
					if (cis == ContentLvItemState.CONTENT_LVITEM_STATE_FINISH_DOWNLOAD
						|| cis == ContentLvItemState.CONTENT_LVITEM_STATE_INIT) {
						each_count++;
					}
				}
				if (contentStates.size() == each_count) {
					removeObserver = true;
				}
			}
			if (removeObserver) {
				downloadServiceManager.deleteObserver(downloadObserver);
			}
		}
	}
	/**
	 * 購入済みコンテンツの一覧を設定する.
	 */
	private int setContents(Collection<MGOnlineContentsListItem> publications) {
		/* チェック状態を引き継ぐため、現在のアダプタから取得しておく */
		List<String> checkedHistoryItems = new ArrayList<>();
		// Checked content ids are saved first so delete-mode selections survive the adapter being
		// rebuilt.
		if (purchaseHistoryAdapter != null) {
			checkedHistoryItems.addAll(purchaseHistoryAdapter.getCheckedContentsIds());
		}
		purchaseHistoryAdapter =
			 new PurchaseHistoryAdapter(getContext(), publications, this);
		// An empty list shows the error text instead of the list.
		setErrorVisible(purchaseHistoryAdapter.getCount() == 0);
		listView.setAdapter(purchaseHistoryAdapter);
		listView.setOnItemClickListener(this);
		purchaseHistoryAdapter.notifyDataSetChanged();

		// リストアイテムView生成時にボタンと状態を設定する
		purchaseHistoryAdapter.setOnGetViewListener(new PurchaseHistoryAdapter.OnGetViewListener() {
			@Override
			public void onGetView(int historyPosition, View view) {
				// Called for each row view the adapter builds; it binds the download button, tags
				// it with the row, then draws the computed state.
				PurchaseHistoryAdapter.HistoryItem historyItem =
					(PurchaseHistoryAdapter.HistoryItem)purchaseHistoryAdapter.
						getItem(historyPosition);
				if (historyItem == null) {
					return;
				}

				// リストアイテムViewを取得する
				Button button =
					(Button)view.findViewById(R.id.purchase_history_item_btn_download);
				button.setOnClickListener(downloadClickListener);
				button.setTag(historyItem);
				// リストアイテムの状態を設定する
				MGOnlineContentsListItem listItem = MGContentsManager.getOnlineContentsItem(historyItem.contentsId);
				if (listItem == null) {
					return;
				}

				ContentLvItemState state = computeItemState(listItem);
				updateItemState(view, historyItem, state);
			}
		});
		//チェックボタンが押された時
		purchaseHistoryAdapter.setOnCheckClickListener(checkClickListener);
		//チェック状態の引き継ぎ
		purchaseHistoryAdapter.setCheckedContentsIds(checkedHistoryItems);
		// Reapplies the current mode to the new adapter so title and buttons match it.
		setMode(mode,false);

		return 0;
	}

	/**
	 * 表示モードを設定する
	 *
	 * @param newMode            設定するモード
	 * @param queryEditingVolume アダプタに渡すフラグ
	 */
	public void setMode(PurchaseHistoryViewMode newMode, boolean queryEditingVolume) {
		// The mode and title change only if the adapter's changeMode returns true; the adapter
		// must exist, so this follows setContents.
		if (purchaseHistoryAdapter.changeMode(newMode, queryEditingVolume)) {
			mode = newMode;
			updateTitleBar();
			purchaseHistoryAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Delete task bound to this view's context and purchase manager, showing
	 * purchase_history_msg_deleting while it runs.
	 */
	private class ContentsDeleteTaskOnPurchaseHistory extends ContentsDeleteTaskBase {

		public ContentsDeleteTaskOnPurchaseHistory(List<String> contents) {
			super(PurchaseHistoryView.this.getContext(), purchaseContentsManager, contents,
				PurchaseHistoryView.this.getContext().getString(R.string.purchase_history_msg_deleting));
		}
		@Override
		public void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// A false result shows a failure dialog after the base class finishes.
			if (!result) {
				Context context = PurchaseHistoryView.this.getContext();
				MGDialogManager.showMessageDialogWithCancel(
					context,
					context.getString(R.string.purchase_history_msg_delete_fail),
					context.getString(R.string.reader_ok),
					true,
					null);
			}
		}
	}

	/**
	 * コンテンツの削除タスクを実行する
	 *
	 * @param contents 削除コンテンツリスト
	 */
	public void deleteContents(List<String> contents) {
		// Without a manager, before setManagers or after detaching, the request is only logged.
		if (purchaseContentsManager == null) {
			Log.e(LOG_TAG,  "PurchaseHistoryView :deleteContents can't delete mCmgr == null");
			return;
		}
		// Runs the task with a single null Void argument.
		new ContentsDeleteTaskOnPurchaseHistory(contents).execute(new Void[]{null});
	}

	/**
	 * アイテムの状態を決定する.
	 * @param item リストアイテム
	 * @return アイテムの状態
	 */
	private ContentLvItemState computeItemState(MGOnlineContentsListItem item) {
		// Maps the ordinal of the item's download button status to a row state: 0 to 2 give INIT,
		// 3 READY_TO_DOWNLOAD, 5 FINISH_DOWNLOAD, 6 WAITING, and any other value INIT.
		ContentLvItemState result = ContentLvItemState.CONTENT_LVITEM_STATE_INIT;
		// ボタン状態の序数からアイテムの状態を判定
		switch (item.getDownloadButtonStatus().ordinal()) {
			case 0:
			case 1:
			case 2:
				result = ContentLvItemState.CONTENT_LVITEM_STATE_INIT;
				break;
			case 3:
				result = ContentLvItemState.CONTENT_LVITEM_STATE_READY_TO_DOWNLOAD;
				break;
			// Ordinal 4 counts as finished only for a progressive content that is
			// progressive-downloading, or for a purchased and downloaded item; otherwise it is
			// INIT.
			case 4:
				if (MGContentsManager.isProgressiveDownloadContents(item.contentsId)
						&& item.getStatus() == ContentsListStatus.ContentsStatus.CONTENTS_PROGRESSIVE_DOWNLOADING) {
					result = ContentLvItemState.CONTENT_LVITEM_STATE_FINISH_DOWNLOAD;
					break;
				}
				if (item.getStatus() == ContentsListStatus.ContentsStatus.PURCHASED_AND_DOWNLOADED) {
					result = ContentLvItemState.CONTENT_LVITEM_STATE_FINISH_DOWNLOAD;
					break;
				}
				result = ContentLvItemState.CONTENT_LVITEM_STATE_INIT;
				break;
			case 5:
				result = ContentLvItemState.CONTENT_LVITEM_STATE_FINISH_DOWNLOAD;
				break;
			case 6:
				result = ContentLvItemState.CONTENT_LVITEM_STATE_WAITING;
				break;
			default:
				break;
		}
		// Only finished items with status PURCHASED_AND_DOWNLOADED and a downloaded record are
		// checked; if hasUpdate finds the downloaded version behind the cover version, the row
		// shows the update button.
		if (result == ContentLvItemState.CONTENT_LVITEM_STATE_FINISH_DOWNLOAD &&
				item.getStatus() == ContentsListStatus.ContentsStatus.PURCHASED_AND_DOWNLOADED) { // ダウンロード済み
			MGDownloadedContentsListItem downloadItem =
					purchaseContentsManager.getDownloadedContentsListItem(item.contentsId);
			if (downloadItem != null) {
				if (MGContentsManager.hasUpdate(
						downloadItem.getVersion(), item.getCoverVersion())) { // アップデートあり
					result = ContentLvItemState.CONTENT_LVITEM_FIND_UPDATE;
				}
			}
		}
		return result;
	}

	/** コンテンツ更新処理 */
	public void refreshContents() {
	}
}
