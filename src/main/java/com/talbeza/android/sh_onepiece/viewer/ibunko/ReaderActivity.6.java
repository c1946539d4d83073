package com.talbeza.android.sh_onepiece.viewer.ibunko;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.InflateException;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.ViewAnimator;

import com.talbeza.android.ibunko.Config;
import com.talbeza.android.ibunko.CustomConfig;
import com.talbeza.android.sh_onepiece.ExtendUriAction;
import com.talbeza.android.sh_onepiece.PBApplication;
import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.UriAction;
import com.talbeza.android.sh_onepiece.analytics.AnalyticsConfig;
import com.talbeza.android.sh_onepiece.app.CustomActivity;
import com.talbeza.android.sh_onepiece.common.MGDatabaseManager;
import com.talbeza.android.sh_onepiece.common.MGDialogManager;
import com.talbeza.android.sh_onepiece.common.MGFileManager;
import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_onepiece.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_onepiece.common.NetworkConnection;
import com.talbeza.android.sh_onepiece.preference.PublisPreferenceManager;
import com.talbeza.android.sh_onepiece.util.BookInfoUtils;
import com.talbeza.android.sh_onepiece.util.ImageUtil;
import com.talbeza.android.sh_onepiece.viewer.common.ContentBuyDlg;
import com.talbeza.android.sh_onepiece.viewer.common.EndFunction;
import com.talbeza.android.sh_onepiece.viewer.common.EndFunctionUtils;
import com.talbeza.android.sh_onepiece.viewer.common.SettingViewerActivity;
import com.talbeza.android.sh_onepiece.viewer.common.ViewMenuUtils;
import com.talbeza.android.sh_onepiece.viewer.ibunko.epub.EpubPageSwitcherDialog;
import com.talbeza.android.sh_onepiece.viewer.magazine.MGFragmentStubMenu;
import com.talbeza.android.util.MDUtils;
import com.talbeza.android.util.WindowUtil;
import com.talbeza.bookreader.Axis;
import com.talbeza.bookreader.BookPageView;
import com.talbeza.bookreader.MarginSet;
import java.io.IOException;
import java.util.Observer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ReaderActivity extends CustomActivity
{	
	/** ローディングダイアログを表示する。 */
	public static final String ACTION_SHOW_LOADING_DIALOG = new String("com.talbeza.android.sh_onepieceReaderActivity.ACTION_SHOW_LOADING_DIALOG");
	/** ローディングダイアログを閉じる。 */
	public static final String ACTION_DISMISS_LOADING_DIALOG = new String("com.talbeza.android.sh_onepieceReaderActivity.ACTION_DISMISS_LOADING_DIALOG");
	/** 
     * 閉じる。
     */	
	public static final String ACTION_CLOSE_ACTIVITY = new String("com.talbeza.android.sh_onepieceReaderActivity.ACTION_CLOSE_ACTIVITY");
	/**
	 * 空きスペースが少ないことを検知したことを通知するAction
	 */
	public static final String ACTION_DETECT_EMPTY_SPACE = new String("com.talbeza.android.sh_onepieceReaderActivity.ACTION_DETECT_EMPTY_SPACE");
	/**
	 * 破損コンテンツであることを検知したことを通知するAction
	 */
	public static final String ACTION_DETECT_BAD_CONTENT = new String("com.talbeza.android.sh_onepieceReaderActivity.ACTION_DETECT_BAD_CONTENT");
	/**
	 * 対象ファイルが存在しないことを検知したことを通知するAction
	 */
	public static final String ACTION_DETECT_NO_SUCH_FILE = new String("com.talbeza.android.sh_onepieceReaderActivity.ACTION_DETECT_NO_SUCH_FILE");

	public MGFragmentStubMenu stubMenu;
	public Button secondaryButton;
	public AlertDialog alertDialog;
	public ImageButton previousButton;	// 前巻ボタン
	public ImageButton nextButton;		// 次巻ボタン
	public boolean intentForwarded;		/* インテント転送用フラグ */
	public ViewAnimator toolbarAnimator;	//toolbarの表示・非表示用
	public MGOnlineContentsListItem contentsItem;
	public MGDatabaseManager.ResumePageData resumePageData;
	public MGPurchaseContentsManager purchaseContentsManager;
	public MGFileManager fileManager;
	public MGDialogManager dialogManager;	// ローディングダイアログ表示用
	public BroadcastReceiver broadcastReceiver;
	public NetworkConnection networkConnection;
	public BookPageView bookPageView;
	public ViewAnimator titleBarAnimator;	//titlebar表示・非表示用
	public ViewAnimator bottomBarAnimator;	//bottombar表示・非表示用
	public ViewAnimator swipeAnimator;		//swipe表示・非表示用
	public volatile EndFunctionUtils endFunctionUtils;
	public Runnable delayedOverlayRunnable;	//遅延ハンドラから呼び出す処理
	public Context context;	//コンテキスト
	public Button buyButton;	//コンテンツ購入ボタン
	public FrameLayout controlFrame;
	public SeekBar seekBar; // シークバー
	public Button colorButton;
	public int shortDelay = 500;
	public int longDelay = 2000;
	public int fadeDelay = 500;
	public ContentBuyDlg buyDlg = null;
	public ContentBuyDlg secondBuyDlg = null;
	public PageSwitcherDialogInterface pageSwitcherDialog = null;
	public boolean viewerFlag = false;
	public boolean hasToolbar;
	public boolean purchaseCheckDone; //購入ボタンの表示を決定済みかどうかのフラグ
	public boolean showPreviousPurchase; //前巻決済ボタンを表示するかを決定するフラグ
	public boolean showNextPurchase; //次巻決済ボタンを表示するかを決定するフラグ
	public boolean isSeekBarTracking;
	public boolean isTopViewShown;
	public boolean isHeaderShown;
	public final Handler uiHandler;
	public final Handler delayHandler;	//遅延ハンドラ
	public View menuView;	//直前に生成された設定メニュー
	public volatile boolean isSettingShown;
	public ExtendUriAction extendUriAction;
	public boolean loadingPending;
	public volatile boolean buyButtonEnabled;
	public PublisPreferenceManager preferenceManager;
	public volatile EndFunction endFunction;
	public final Observer networkObserver;
	public ExecutorService executorService;

	@Override
	public void onSaveInstanceState(Bundle outState) {

		// Each extra is copied from the launching intent so a recreated activity can rebuild the
		// same view. Absent extras are saved as null, false or -1.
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
			outState.putInt("PageNo", resumePageData.getPageNo());
			outState.putInt("StartLine", resumePageData.getStartLine());
			outState.putInt("StartWord", resumePageData.getStartWord());
			outState.putInt("NextImagePageCount", resumePageData.getNextImagePageCount());
			outState.putString("PageReference", resumePageData.getPageReference());
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		
		if (bookPageView != null) {
			bookPageView.onStart();
		}
		
		purchaseContentsManager.onViewerStart();
		networkConnection.startMonitoring();
        registerContentsListItem();
	}

	@Override
	public void onStop() {
		super.onStop();
		
		if (bookPageView != null) {
			bookPageView.onStop();
		}
		/** インテント転送の場合は onStop で消さない。 */
		if ( intentForwarded == true ) {
			return;
		}
		if (extendUriAction != null) {
			// Removal from the shared UriAction list is skipped when the intent was forwarded, so
			// the action stays registered.
			UriAction.extendUriActions.remove(extendUriAction);
		}
	}

	/**
	 * Returns the stored function so a caller can use it in the same expression.
	 */
	public static EndFunction setEndFunction(ReaderActivity activity, EndFunction function) {
		activity.endFunction = function;
		return function;
	}

	public static void forwardHandleAction(ReaderActivity activity, String s, Intent intent) {
		activity.handleAction(s, intent);
	}

	public static void forwardApplyContentId(ReaderActivity activity, String s) {
		activity.applyContentId(s);
	}

	public static void forwardRequestContent(ReaderActivity activity, String s) {
		activity.requestContent(s);
	}

	/**
	 * 購入ボタンの表示を更新し、表示中の購入ダイアログを閉じる。
	 */
	public static void updateBuyState(ReaderActivity activity) {
		// The buy button is updated only when a content id exists. When the button is enabled,
		// contentsItem must be non-null. Subscribed items get the purchase-button update; others
		// get the buy label.
		if (activity.buyButton != null && activity.getContentId() != null) {
			if (!activity.buyButtonEnabled) {
				activity.buyButton.setVisibility(View.GONE);
			} else {
				activity.buyButton.setVisibility(View.VISIBLE);
				if (activity.contentsItem.isSubscribed()) {
					activity.updatePurchaseButton(activity.contentsItem);
				} else {
					activity.updateBuyLabel(activity.contentsItem);
				}
			}
		}
		// Both dialogs are dismissed only if showing, but both fields are cleared regardless, so
		// later code sees no open purchase dialog.
		ContentBuyDlg second = activity.secondBuyDlg;
		if (second != null && second.isShowing()) {
			activity.secondBuyDlg.dismiss();
		}
		activity.secondBuyDlg = null;
		ContentBuyDlg first = activity.buyDlg;
		if (first != null && first.isShowing()) {
			activity.buyDlg.dismiss();
		}
		activity.buyDlg = null;
	}

	public static int forwardGetFileWriteStatus(ReaderActivity activity, String s) {
		return activity.getFileWriteStatus(s);
	}

	public static void forwardReloadContent(ReaderActivity activity, String s) {
		activity.reloadContent(s);
	}

	public static void forwardOpenContent(ReaderActivity activity, String s) {
		activity.openContent(s);
	}

	/**
	 * ビューワを閉じたことを解析情報として送信する。
	 */
	public final void sendCloseAnalytics() {
		// Analytics are skipped without a page view, because the page number is read from it.
		if (bookPageView == null) {
			return;
		}
		AnalyticsConfig.instance.sendEvent("viewer", "viewer_action", "close", contentsItem.getId(), contentsItem.getTitle(), String.valueOf(getCurrentPageNumber()), null);
	}

    public void showNextSwipePage() {
		if (isPopupOptionMenuShown()) {
			swipeAnimator.showNext();
        }
    }

	/**
	 * オーバーレイの表示更新を行う。
	 */
	public final void updateControlVisibility() {
		// The overlay controls are left untouched while the main menu is shown or the buy button
		// is enabled.
		if(isMainMenuShown()) return;
		if(buyButtonEnabled) return;
		
		// Controls show only when no seek drag, top view or header is active. The colour button
		// additionally requires V2 colour contents.
		if(!isSeekBarTracking && !isTopViewShown && !isHeaderShown){
			if (controlFrame.getVisibility() == View.GONE) {
				controlFrame.setVisibility(View.VISIBLE);
			}
			if (colorButton.getVisibility() == View.GONE) {
				if (isV2ColorContents(contentsItem)) {
					colorButton.setVisibility(View.VISIBLE);
				}
			}
		}else{
			if (controlFrame.getVisibility() == View.VISIBLE) {
				controlFrame.setVisibility(View.GONE);
			}
			if (colorButton.getVisibility() == View.VISIBLE) {
				colorButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * オーバーレイの表示切り替えを行う。
	 */
	public void toggleOverlay() {
		if (!isMainMenuShown()) {
			updateControlVisibility();	        
		    titleBarAnimator.showNext();
		    bottomBarAnimator.showNext();
		    if (hasToolbar) {
		    	toolbarAnimator.showNext();
		    }
		} else {
			// While the main menu is shown, the bars are not toggled; the pending delayed overlay
			// runnable is cancelled instead.
			delayHandler.removeCallbacks(delayedOverlayRunnable);
		}
		// The swipe animator is stepped here only when the popup option menu is hidden, the
		// opposite condition to showNextSwipePage.
		if (!isPopupOptionMenuShown()) {
			swipeAnimator.showNext();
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
		// The flag is set first and then cleared again whenever a neighbouring volume is already
		// purchased, so the next call rechecks. It stays true only when each neighbour is absent
		// or unpurchased, and only then is endFunctionUtils detached from the purchase manager.
		purchaseCheckDone = true;
    	String next = endFunctionUtils.getNextContentId();
    	// A null next id is treated like an empty one, which hides the next button.
    	if (next == null) next = "";
    	if (next.equals("")) {
    		nextButton.setVisibility(View.INVISIBLE);
    	} else if (purchaseContentsManager.isPurchased(next)) {
    		//購入済み
    		purchaseCheckDone = false;
    	} else {
    		//未購入
    		showNextPurchase = true;
    		MGFragmentStubMenu menu = stubMenu;
    		if(menu != null) {
    			menu.setNextPurchaseVisible(showNextPurchase);
    		}
    	}
    	String[] previousIds = contentsItem.getPreviousContentIds();
    	// Only the first previous content id is checked; an empty first id hides the previous
    	// button.
    	if (previousIds.length > 0 && !previousIds[0].equals("")) {
    		if (purchaseContentsManager.isPurchased(previousIds[0])) {
        		//購入済み
        		purchaseCheckDone = false;
    		} else {
        		//未購入
        		showPreviousPurchase = true;
        		MGFragmentStubMenu menu = stubMenu;
        		if(menu != null) {
        			menu.setPreviousPurchaseVisible(showPreviousPurchase);
        		}
    		}
		} else {
    		previousButton.setVisibility(View.INVISIBLE);
		}
    	
    	if (purchaseCheckDone) {
  			purchaseContentsManager.setEndFunctionUtils((EndFunctionUtils) null);
  		}
    	//ボタンタップ時の処理（読み方向によって次巻・前巻が入れ替わる）
        nextButton.setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		// Reading direction swaps the buttons. In right-to-left order nextButton requests
	    		// the next volume; otherwise it requests the previous one.
	    		if (ReaderActivity.this.isRightToLeft()) {
	    			requestNextContents(ReaderActivity.this, getContentsItem(ReaderActivity.this).getId());
	    		} else {
	    			requestPreviousContents(ReaderActivity.this, getContentsItem(ReaderActivity.this).getId());
	    		}
	    	}
	    });
        previousButton.setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		if (ReaderActivity.this.isRightToLeft()) {
	    			requestPreviousContents(ReaderActivity.this,
	    			getContentsItem(ReaderActivity.this).getId());
	    		} else {
	    			requestNextContents(ReaderActivity.this,
	    					getContentsItem(ReaderActivity.this).getId());
	    		}
	    	}
	    });
	}

    public final void sendRefreshMessage() {
    	uiHandler.sendEmptyMessage(13);
    }

	/**
	 * ページ切り替えダイアログを表示する。
	 */
	public void showPageSwitcherDialog() {
		// A new dialog is created on every call; the field is cleared again when it is dismissed.
		pageSwitcherDialog = new EpubPageSwitcherDialog(this, bookPageView);
		pageSwitcherDialog.show();
		pageSwitcherDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				ReaderActivity.setPageSwitcherDialog(ReaderActivity.this, (PageSwitcherDialogInterface) null);
			}
		});
	}
	
	public final void dismissLoadingDialog() {
		// The scale reset and clearing of loadingPending happen only when a loading dialog was
		// present, which requires bookPageView to be non-null. The dismiss broadcast is sent every
		// time.
		if(dialogManager != null) {
			dialogManager.dismiss();
			dialogManager = null;
			//ローディング終了時に拡縮率を初期化
			if( bookPageView.getScale() != 1.0F) {
				bookPageView.setScale(1.0F);
			}
			if ( isBookPageViewReady() ) {
				loadingPending = false;
			}
		}
		Intent dismissIntent = new Intent(ACTION_DISMISS_LOADING_DIALOG);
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
		// Returns 0 when the view reports no page numbers. An empty array returns
		// Integer.MAX_VALUE, because nothing lowers the starting value. For {12, 11} the result is
		// 11.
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
		// Result codes are 0 when the check runs without an exception, -1000 for no space left,
		// and -1001 for any other IOException. An exception leaves checked false, so the content
		// file is deleted on error paths too.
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
			// -4 replaces the result only when isIndexZero(result) holds; an exception code is
			// otherwise returned unchanged.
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
		// itself only when the settings screen is not shown.
		System.gc();
		Intent closeIntent = new Intent(ACTION_DISMISS_LOADING_DIALOG);
		// 自アプリ内に限定して送信する
		closeIntent.setPackage(getPackageName());
		sendBroadcast(closeIntent);
		Intent intent = new Intent(ACTION_CLOSE_ACTIVITY);
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
		PBApplication application = (PBApplication)getApplication();
	    application.clearViewerState();
	    // With the settings screen shown, finishing is left to the close broadcast or to later
	    // handling.
	    if(!isSettingShown) {
	    	finish();
	    }
	}
	
	/**
	 * 設定メニューのビューを生成し直す。失敗した場合はビューワを閉じる。
	 */
	public final void reinflateMenuView() {
		// The previous menuView is passed back in. Any listed failure while inflating closes the
		// viewer instead of leaving a broken menu.
		try {
			menuView = ViewMenuUtils.inflateMenu(context,
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT,
					seekBar, menuView);
			seekBar.requestLayout();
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
		MGOnlineContentsListItem item = contentsItem;
    	BookInfoUtils.FileMode filemode = BookInfoUtils.getFileMode(item, item.contentFormat);
		BookInfoUtils.Category category = BookInfoUtils.getCategory(contentsItem);
		if (ReaderUtils.isVerticalScrollContents(contentsItem)) {
    		bookPageView.getConfiguration().setPageAlignmentDirection(Axis.VERTICAL);
		} else {
    		bookPageView.getConfiguration().setPageAlignmentDirection(Axis.HORIZONTAL);
		}
		Config config = Config.getInstance();
	    // CustomConfig is created, loaded and cached under "syscfg" only once; later calls reuse
	    // the shared instance.
	    CustomConfig customConfig = (CustomConfig)config.get( "syscfg", (Object) null );
	    if ( null == customConfig ) {
	    	customConfig = new CustomConfig(); 
	    	customConfig.load(this);
    		config.put( "syscfg", customConfig );
		}
		if (ReaderUtils.isTextContents(filemode, category)) {
			com.talbeza.bookreader.Configuration aConfig = bookPageView.getConfiguration();
			aConfig.setHeaderFontFamily("ORyuminPr6N-Regular");
			aConfig.setStandardFontFamily("ORyuminPr6N-Regular");
			aConfig.setSerifFontFamily("ORyuminPr6N-Regular");
			aConfig.setSansSerifFontFamily("OShinGoPr6N-Regular");

			// A missing font preference is filled from its default and written back. 2 selects
			// sans-serif, 0 the author's font, and any other value serif.
			Integer fontType = (Integer)preferenceManager.getValue(R.string.setting_key_font);
			if(fontType == null) {
				fontType = (Integer)preferenceManager.getDefaultValue(R.string.setting_key_font);
				preferenceManager.setValue(R.string.setting_key_font, fontType);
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
			
			// A missing font size percent is likewise taken from its default and written back
			// before use.
			Integer percentObj =(Integer)preferenceManager.getValue(R.string.setting_key_fontsize_percent);
			if(percentObj == null) {
				percentObj = (Integer)preferenceManager.getDefaultValue(R.string.setting_key_fontsize_percent);
				preferenceManager.setValue(R.string.setting_key_fontsize_percent, percentObj);
			}
			
			aConfig.setFontSize(percentObj);
			aConfig.setMargin(new MarginSet(5,16,5,16));
			aConfig.setForegroundColor(customConfig.getForegroundColor());
			aConfig.setBackgroundColor(customConfig.getPageBackgroundColor());
		} else {
			// Non-text content gets zero margins and no space between pages.
			com.talbeza.bookreader.Configuration aConfig = bookPageView.getConfiguration();
			aConfig.setInterpageSpace(0);
			aConfig.setMargin(new MarginSet(0,0,0,0));
		}
		config.put( "background", Integer.valueOf(customConfig.getBackground()) );
		config.put( "background_index", Integer.valueOf(customConfig.getBackgroundIndex()) );
		config.put( "bgfile", customConfig.getBackgroundFile() );
		Config config2 = Config.getInstance();
		// FileMode の序数によってタイトル・見開き表示を切り替える
        switch (filemode.ordinal()) {
	        case 4:
	        case 6:
	        case 7:
	        case 9:
	        case 10:
	        	config2.put("disp_title", false);
	        	config2.put("disp_adjoined", true);
				bookPageView.getConfiguration().setGutterDisplayMode(com.talbeza.bookreader.Configuration.GutterDisplayMode.INVISIBLE);
	        	break;
	        // Mode 8 is split by category: novels keep the title and single pages, other
	        // categories are shown adjoined like the modes above.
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
        config.put("hasReadingBonus", Boolean.valueOf(contentsItem.getReadingBonus() != null));
        SettingViewerActivity.currentActivity = this;
		if(contentsItem == null) {
			Log.e("PUBLIS", "ReaderActivity:updatePageViewDefaultColor() item is null");
		} else {
			// White is set first so every branch starts from it; EPUB comics and per-file
			// encrypted EPUBs then override it.
			bookPageView.getConfiguration().setBackgroundColor(Color.WHITE);
			if (!BookInfoUtils.isEpub(contentsItem) && !Config.getInstance().get("usedefaultcolor", Boolean.valueOf(true))) {
				// OR-ing 0xFF000000 forces full alpha on the stored colour, e.g. 0x00336699
				// becomes 0xFF336699. This custom blank-space colour applies only to non-EPUB
				// content with "usedefaultcolor" turned off.
				bookPageView.getConfiguration().setBlankSpaceColor(0xFF000000 | ((Integer)Config.getInstance().get("colorback", (Object) Integer.valueOf(Color.WHITE))).intValue());
			} else if (ReaderUtils.isComic(contentsItem)) {
				bookPageView.getConfiguration().setBlankSpaceColor(Color.BLACK);
			} else {
				bookPageView.getConfiguration().setBlankSpaceColor(Color.WHITE);
			}
			if (BookInfoUtils.isEpub(contentsItem)) {
				item = contentsItem;
				filemode = BookInfoUtils.getFileMode(item, item.contentFormat);
				// Comic or per-file encrypted EPUBs get a loading image, a network observer and a
				// single-thread executor. OMF modes use their own background colour.
				if (ReaderUtils.isComic(contentsItem) || filemode == BookInfoUtils.FileMode.FILEMODE_EPUB_EACH_ENC) {
					if (filemode != BookInfoUtils.FileMode.FILEMODE_EPUB_OMF
							&& filemode != BookInfoUtils.FileMode.FILEMODE_EPUB_JPEG_OMF) {
						bookPageView.getConfiguration().setBackgroundColor(context.getResources().getColor(R.color.viewer_epub_loading_image_background));
					} else {
						bookPageView.getConfiguration().setBackgroundColor(context.getResources().getColor(R.color.viewer_omf_background_color));
					}
					bookPageView.getConfiguration().setLoadingImage(ImageUtil.loadAssetImage(this, "image/loading_middle.png"));
					networkConnection.addObserver(networkObserver);
					executorService = Executors.newSingleThreadExecutor(new ThreadFactory() {
						@Override
						public Thread newThread(Runnable runnable) {
							return new Thread(runnable);
						}
					});
				}
				if (filemode == BookInfoUtils.FileMode.FILEMODE_EPUB3) {
					bookPageView.getConfiguration().setUserStyleSheet("video::-webkit-media-controls-panel {display: none}");
				}
			}
		}
		// 見開き設定に基づく設定を行う
		int doubleSpread = ((Integer)preferenceManager.getValue(R.string.setting_key_doublespread)).intValue();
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
    	boolean fullScreen = !config.get("disp_statusbar", Boolean.valueOf(false));
		WindowUtil.setFullScreen(getWindow(), fullScreen);
		// 画面輝度とページめくりアニメーションの設定
		ReaderSettingsDlg settings = new ReaderSettingsDlg();
		WindowManager.LayoutParams attr = getWindow().getAttributes();
		float luminance;
		int pageanim, slidespeed;
		if(!ReaderUtils.isComic(contentsItem)){
			luminance = config.get(getString(R.string.setting_key_novel_brightness), Integer.valueOf(50)).intValue();
			pageanim = settings.toAnimationOrdinal(settings.getPageAnimationButtonId());
			config.put("pageanim", Integer.valueOf(pageanim));
			// A page animation of -1 gets a zero slide duration; any other value uses the stored
			// speed or the normal-speed resource.
			if (pageanim != -1) {
				slidespeed = config.get("slideanimspeed", Integer.valueOf(context.getResources().getInteger(R.integer.viewer_pageanim_speed_normal)));
			}
			else {
				slidespeed = 0;
			}
			
		}else{
			
			luminance = config.get(getString(R.string.setting_key_comic_brightness), Integer.valueOf(50)).intValue();
			if (ReaderUtils.isVerticalScrollContents(contentsItem)) {
				// Comics ignore the animation setting: vertical-scroll comics use SCROLL, the rest
				// use the fallback animation, and the slide speed is fixed at 250.
				pageanim = BookPageView.PageAnimationType.SCROLL.ordinal();
			}
			else {
				pageanim = ReaderSettingsDlg.fallbackPageAnimation;
			}
			slidespeed = 250;
		}
		if (config.get(getString(R.string.setting_key_follow_system_brightness), Integer.valueOf(1)).intValue() != 1) {
			// A brightness setting of 0–100 is scaled to 0.0–1.0, e.g. 50 gives 0.5. Anything at
			// or below 0 is raised to 0.01 so the window is not set fully dark. The brightness is
			// applied only when the follow-system setting is not 1, and it defaults to 1.
			attr.screenBrightness = luminance / 100.0F;
			if (attr.screenBrightness <= 0.0F) {
				attr.screenBrightness = 0.01F;
			}
			getWindow().setAttributes(attr);
		}
		applyPageAnimation(pageanim);
		bookPageView.setSlideAnimationDuration(slidespeed);
	}
}
