/*
 * Drives the end-of-reading flow of a viewer: it builds an item dialog offering the next content,
 * a share-then-read row and a close row, and turns a choice into a target content id. A background
 * check task sorts that id into owned, free, or needs-purchase, which leads to a download start, a
 * price confirmation, a coin or rental dialog, or a move to the web viewer. Download and
 * connection callbacks report back, and every outcome becomes a message to one Handler that closes
 * progress, clears the `processing` flag and calls the host's RequestInterface. The item being
 * worked on (`contentsItem`) is read and written under the EndFunction lock, because callbacks
 * arrive from other threads. While network authentication is running, a one-shot observer waits
 * for the auth result and then replays the request that was blocked.
 */
package com.talbeza.android.sh_onepiece.viewer.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.analytics.AnalyticsConfig;
import com.talbeza.android.sh_onepiece.coin.CoinLackDialog;
import com.talbeza.android.sh_onepiece.coin.CoinPurchaseActivity;
import com.talbeza.android.sh_onepiece.common.CoinInfo;
import com.talbeza.android.sh_onepiece.common.CoinManager;
import com.talbeza.android.sh_onepiece.common.DownloadPlan;
import com.talbeza.android.sh_onepiece.common.MGConnectionManager;
import com.talbeza.android.sh_onepiece.common.MGContentsManager;
import com.talbeza.android.sh_onepiece.common.MGDatabaseManager;
import com.talbeza.android.sh_onepiece.common.MGDialogManager;
import com.talbeza.android.sh_onepiece.common.MGDownloadManager;
import com.talbeza.android.sh_onepiece.common.MGDownloadServiceManager;
import com.talbeza.android.sh_onepiece.common.MGFileManager;
import com.talbeza.android.sh_onepiece.common.MGLightContentsListItem;
import com.talbeza.android.sh_onepiece.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_onepiece.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_onepiece.common.MGTaskManager;
import com.talbeza.android.sh_onepiece.common.NetworkConnection;
import com.talbeza.android.sh_onepiece.common.ObserverNotificationInfo;
import com.talbeza.android.sh_onepiece.common.PpvManager;
import com.talbeza.android.sh_onepiece.common.PpvRentalRight;
import com.talbeza.android.sh_onepiece.common.SLIM_CONFIG;
import com.talbeza.android.sh_onepiece.store.StoreConfig;
import com.talbeza.android.sh_onepiece.store.StoreUtils;
import com.talbeza.android.sh_onepiece.store.view.CoinConsumptionDialog;
import com.talbeza.android.sh_onepiece.sync.SyncManager;
import com.talbeza.android.sh_onepiece.util.ShareUtils;
import com.talbeza.android.sh_onepiece.util.StringUtils;
import com.talbeza.android.sh_onepiece.viewer.ViewerStarter;
import com.talbeza.android.sh_onepiece.viewer.magazine.MGWebViewer;
import com.talbeza.android.util.DateUtils;
import com.talbeza.android.util.WindowUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 閲覧終了機能実装のベースとなるクラス
 */
public class EndFunction {

	/**
	 * Callbacks the host viewer implements. Handler message 1 and the enquete rows call
	 * openContent, several close paths call finishViewer, startReading calls notifyContentSelected
	 * before each download, message 5 calls onPurchaseAborted and message 11 calls
	 * onCoinPriceChanged.
	 */
	public interface RequestInterface {
		/**
		 * Tells finishViewer why the viewer is closing; each call made in this class passes OTHER.
		 */
		enum FinishViewerFromType {
			/** クローズボタン押下 */
			FROM_CLOSE_BUTTON,
			/** その他 */
			OTHER
		}

		/**
		 * コイン価格変更時に呼ばれるメソッド
		 */
		void onCoinPriceChanged();

		/**
		 * 閲覧終了機能を画面終了させるメソッド
		 * @param fromType 終了要因
		 */
		void finishViewer(FinishViewerFromType fromType);

		/**
		 * ダウンロード開始前に対象コンテンツを通知するメソッド
		 * @param contentId コンテンツID
		 */
		void notifyContentSelected(String contentId);

		/**
		 * コンテンツを読み込むことを要求するメソッド
		 * @param newContentId 読み込むコンテンツ
		 * @param parameter 読み込むコンテンツの情報
		 */
		void openContent(String newContentId, Bundle parameter);

		/**
		 * 購入・読み込み処理が中断されたときに呼ばれるメソッド
		 */
		void onPurchaseAborted();

		boolean isNovel(String contentId);

		boolean isVerticalScrollable(String contentId);
	}

	/** 閲覧終了ダイアログ表示情報を保持する静的クラス */
	public static class EndFunctionDlgInfo {
		/**
		 * Id offered as the next content. The literal "next" makes openClickListener ask the
		 * server for the following volume, and a null or empty value leaves out both the next row
		 * and the share row.
		 */
		public String contentId = null;
		/**
		 * Defaults to -1 and is passed as START_POS in the bundle that handler message 1 gives to
		 * openContent.
		 */
		public int startPosition = -1;
		/**
		 * Passed as START_INDEX with the opened content.
		 */
		public String startIndex = null;
		/**
		 * Content id that previewClickListener prepares as it stands, with no FREE/PAY0 rewriting.
		 */
		public String sampleId = null;
		/** Link shown with the end dialog, or null. */
		public String linkUrl = null;
		/** Author of the content read, or null. */
		public String authorName = null;
	}

	/** アンケートダイアログ表示情報を保持する静的クラス */
	public static class EnqueteDlgInfo {
		/** アンケートURL */
		public String enqueteUrl = null;
		/** アンケートラベル */
		public String enqueteLabel = null;
		/** メールアドレス */
		public String mailAddress = null;
		/** メール送信ラベル */
		public String mailLabel = null;
		/** Twitter投稿URL */
		public String twitterUrl = null;
	}

	/**
	 * リスト内でのアイテムの情報
	 */
	static class EndFunctionItem {
		/**
		 * Roles a row of the end dialog can have; the constructor of EndFunction builds NEXT,
		 * SHARE and CANCEL rows, and rows are matched to taps by position alone.
		 */
		public enum ItemType {
			/** 次へ */
			NEXT,
			/** 共有後に読む */
			SHARE,
			/** アンケート表示 */
			ENQUETE,
			/** 閉じる */
			CLOSE,
			/** キャンセル */
			CANCEL
		}

		/**
		 * Index of the row in the label array; it must equal the `which` index that AlertDialog
		 * passes to the item listener, or the tap reaches no row.
		 */
		public final int position;
		public final DialogInterface.OnClickListener listener;

		/**
		 * Binds a row index to the listener that runs when that row is tapped.
		 */
		public EndFunctionItem(int positionIndex, ItemType type, DialogInterface.OnClickListener listener) {
			this.position = positionIndex;
			this.listener = listener;
		}

		/**
		 * Runs the listener with a null dialog only when num is this row's index, and returns
		 * whether it ran, so the dispatch loop stops at the first match.
		 */
		public boolean performClick(int num) {
			if (position != num) {
				return false;
			}
			listener.onClick(null, num);
			return true;
		}
	}

	/**
	 * アンケートダイアログを扱うクラス
	 */
	public static final class Enquete {
		/**
		 * One row of the enquete dialog, using the same position-to-listener matching as
		 * EndFunctionItem.
		 */
		static class EnquateDlgItem {
			public enum ItemType {
				/** アンケート */
				ENQUETE,
				/** メール */
				MAIL,
				/** Twitter投稿 */
				TWITTER,
				/** 閉じる */
				CLOSE
			}

			public final int position;
			public final DialogInterface.OnClickListener listener;

			/**
			 * Binds a row index to its click listener.
			 */
			public EnquateDlgItem(int positionIndex, ItemType type, DialogInterface.OnClickListener listener) {
				this.position = positionIndex;
				this.listener = listener;
			}

			/**
			 * Fires the listener, with a null dialog, only for a matching index, and reports
			 * whether it fired.
			 */
			public boolean performClick(int num) {
				if (num != position) {
					return false;
				}
				listener.onClick(null, num);
				return true;
			}
		}

		/** 起動Activityのインスタンス */
		public final Context context;
		/** アンケートダイアログ表示情報 */
		public final EnqueteDlgInfo dlgInfo;
		/** 開始時アンケートモードフラグ(true:閲覧開始前アンケート false:閲覧終了後アンケート) */
		public final boolean startMode;
		/**
		 * Receives openContent for the enquete, mail and post rows; their URLs and addresses are
		 * handed over unchanged.
		 */
		public final RequestInterface requestInterface;
		/** AlertDialogのインスタンス */
		public final Dialog dialog;

		/**
		 * コンストラクタ ダイアログインスタンスを生成する
		 * @param parent 親Activityのインスタンス
		 * @param rintr RequestInterfaceの実装クラス
		 * @param enquateDlgInfo EnqueteDlgInfoのインスタンス
		 * @param inStartMode 開始時アンケートモードフラグ
		 */
		public Enquete(Context parent, RequestInterface rintr, EnqueteDlgInfo enquateDlgInfo, boolean inStartMode) {
			// The close label depends on startMode: one text when the enquete comes before
			// reading, another when it comes after.
			String cancelLabel;
			context = parent;
			dlgInfo = enquateDlgInfo;
			startMode = inStartMode;
			requestInterface = rintr;

			// アンケートモードに応じてボタンラベルを決定
			if (startMode) {
				cancelLabel = context.getString(R.string.enquete_close_start);
			} else {
				cancelLabel = context.getString(R.string.enquete_close_finish);
			}

			// ダイアログアイテムの構築
			final List<EnquateDlgItem> dialogItems = new ArrayList<EnquateDlgItem>();
			// Labels and items are appended in the same order, so label index i belongs to the
			// item whose position is i.
			List<String> dialogItemLabels = new ArrayList<String>();

			// アンケートボタン
			int counter = 0;
			// The enquete row exists only when a URL is set; a missing label falls back to the
			// default string resource.
			if (dlgInfo.enqueteUrl != null) {
				String enqueteLabel;
				// アンケート文字列が存在しない場合はデフォルト文字列を設定
				if (dlgInfo.enqueteLabel == null) {
					enqueteLabel = context.getString(R.string.enquete_answer_enquete);
				} else {
					enqueteLabel = dlgInfo.enqueteLabel;
				}
				dialogItemLabels.add(enqueteLabel);
				// This row takes position 0 directly; it is the first row when present, so 0
				// equals counter here.
				dialogItems.add(new EnquateDlgItem(0, EnquateDlgItem.ItemType.ENQUETE, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						requestInterface.openContent(dlgInfo.enqueteUrl, null);
					}
				}));
				counter++;
			}

			// メールボタン
			if (dlgInfo.mailAddress != null) {
				String mailLabel;
				// メール文字列が存在しない場合はデフォルト文字列を設定
				if (dlgInfo.mailLabel == null) {
					mailLabel = context.getString(R.string.enquete_send_fan_mail);
				} else {
					mailLabel = dlgInfo.mailLabel;
				}
				dialogItemLabels.add(mailLabel);
				// Position follows counter, so the mail row is 0 without an enquete row and 1 with
				// one.
				dialogItems.add(new EnquateDlgItem(counter, EnquateDlgItem.ItemType.MAIL, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The address goes to the host as a mailto URI through openContent;
						// launching it is left to the host.
						requestInterface.openContent("mailto:" + dlgInfo.mailAddress, null);
					}
				}));
				counter++;
			}

			// つぶやきボタン
			if (dlgInfo.twitterUrl != null) {
				// Unlike the enquete and mail rows, the post row's label always comes from a
				// string resource and never from dlgInfo.
				String twitterLabel = context.getString(R.string.enquete_twitter);
				dialogItemLabels.add(twitterLabel);
				dialogItems.add(new EnquateDlgItem(counter, EnquateDlgItem.ItemType.TWITTER, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						requestInterface.openContent(dlgInfo.twitterUrl, null);
					}
				}));
				counter++;
			}

			// 閉じるボタン
			dialogItemLabels.add(cancelLabel);
			// The close row is always last: with all three optional rows it gets position 3, with
			// none it gets 0. Its listener is an EndFunction$Enquete$CloseClickListener built from
			// this Enquete.
			dialogItems.add(new EnquateDlgItem(counter, EnquateDlgItem.ItemType.CLOSE, new EndFunction$Enquete$CloseClickListener(this)));

			// One item listener serves all rows and hands the tapped index to the first
			// EnquateDlgItem that claims it.
			AlertDialog alertDialog = new AlertDialog.Builder(context)
					.setItems(dialogItemLabels.toArray(new String[0]),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							for (EnquateDlgItem item : dialogItems) {
								if (item.performClick(which)) {
									return;
								}
							}
						}
					})
					.setOnKeyListener(new DialogInterface.OnKeyListener() {
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							// Consumes exactly the keys that MGDialogManager reports as blocked;
							// other keys keep their default dialog handling.
							return MGDialogManager.isKeyBlocked(keyCode);
						}
					}).create();
			// The dialog is registered with MGDialogManager, given back-key handling and made full
			// screen before it is first shown.
			MGDialogManager.trackDialog(alertDialog, context);
			dialog = alertDialog;
			MGDialogManager.setBackKeyHandler(dialog);
			WindowUtil.setFullScreen(dialog.getWindow(), true);
		}

		/**
		 * ダイアログをキャンセルされたときに呼ばれるリスナーを登録する
		 * @param listener ダイアログをキャンセルされたときに呼ばれるリスナー
		 */
		public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
			// Sets the listener directly on the built dialog, so it must be called after
			// construction; a later call replaces an earlier one.
			dialog.setOnCancelListener(listener);
		}

		/**
		 * ダイアログを非表示にする
		 */
		public void dismissDialog() {
			// A null dialog or a finishing Activity makes this a no-op; the cast requires the
			// context to be an Activity.
			if (dialog == null) {
				return;
			}
			if (((Activity) context).isFinishing()) {
				return;
			}
			dialog.dismiss();
		}

		/**
		 * ダイアログの表示状態を調べる
		 */
		public boolean isShowing() {
			if (dialog == null) {
				return false;
			}

			// Reports the dialog's own visibility; false when no dialog exists.
			return dialog.isShowing();
		}

		/**
		 * 非表示の場合のみダイアログを表示する
		 */
		public void onResume() {
			// Shows the dialog again only if it is hidden, so repeated resumes do not stack show
			// calls.
			if (!isShowing()) {
				showDialog();
			}
		}

		/**
		 * ダイアログを表示する
		 */
		public void showDialog() {
			if (dialog == null) {
				return;
			}
			// Nothing is shown on a finishing Activity; the cast again requires an Activity
			// context.
			if (((Activity) context).isFinishing()) {
				return;
			}

			dialog.show();
			// fitWindow is applied after show, to the window of the dialog that is now showing.
			MGDialogManager.fitWindow(context, dialog.getWindow());
		}

		/**
		 * アンケートダイアログの表示可否
		 * @return 常にtrue
		 */
		public boolean isAvailable() {
			// Returns true, so the enquete check in isIdle does not block.
			return true;
		}
	}

	// 購入確認ダイアログ
	public Dialog purchaseDialog;
	// エラーメッセージ系ダイアログ
	public Dialog errorDialog;
	// 閲覧終了ダイアログがキャンセルされたときに呼ばれるリスナー
	public volatile DialogInterface.OnCancelListener cancelListener;
	// 処理中のコンテンツ情報
	public MGOnlineContentsListItem contentsItem = null;
	/**
	 * Shared progress dialog. createProgressDialogIfNeeded creates it lazily, the download, cancel
	 * and ad paths replace it, and dismissProgress closes it and sets it to null.
	 */
	public ProgressDialog progressDialog = null;
	/**
	 * Set once a prepare or next-volume task is started. It blocks openClickListener,
	 * previewClickListener and prepareContent until dismissProgress or the ad negative button
	 * clears it.
	 */
	public boolean processing = false;
	// ネットワーク認証待ちの間、コンテンツIDを保持する変数
	public String pendingContentId = null;
	/**
	 * Checked by dismissDialogs, isDialogShowing and isIdle only when non-null.
	 */
	public Enquete enquete = null;
	// キャンセルフラグ
	public volatile boolean cancelled = false;
	/**
	 * True only while performSharedRead runs openClickListener; it changes how a FREE id is
	 * rewritten there.
	 */
	public boolean restoring = false;
	// 共有後に読むコンテンツID
	public String sharedContentId = null;
	/**
	 * Set by suspendDialog when the end dialog was visible; resumeDialog shows the dialog again
	 * and clears the flag.
	 */
	public boolean dialogResumePending = false;
	/**
	 * True while the ad dialog is shown, through the show listener set in the constructor; while
	 * it is true requestOpenContent opens content directly.
	 */
	public boolean adDisabled = false;
	/**
	 * Starts true. On the first download start with result 0 it takes
	 * MGFiveAds.consumeShouldShow()'s value, and once false it stays false for this instance.
	 */
	public boolean adsEnabled = true;
	// 広告表示後に開くコンテンツID
	public String pendingMessage = "";
	/**
	 * Coin info last shown in the series purchase dialog.
	 */
	public CoinInfo coinInfo = null;

	// 表示に使用するコンテキスト
	public final Context context;
	/**
	 * Content now open in the viewer. It is not final and is used both for the next-volume query
	 * and for the checks about the current item.
	 */
	public String contentId;
	/**
	 * Chooses streaming over a full download in the download plan, the progress style, the
	 * completion test in downloadObserver and the bundle flag passed to openContent.
	 */
	public final boolean streaming;
	/**
	 * When true, needsFinishWarning returns false, so no finish warning is offered.
	 */
	public final boolean ignoreOwnership;
	public final MGDatabaseManager databaseManager;
	public final MGPurchaseContentsManager purchaseManager;
	public final MGDownloadManager downloadManager;
	public final MGDownloadServiceManager downloadServiceManager;
	public final MGFileManager fileManager;
	public final CoinManager coinManager;
	public final PpvManager ppvManager;
	public final SyncManager syncManager;
	public final NetworkConnection networkConnection;
	// 閲覧終了ダイアログ表示情報
	public final EndFunctionDlgInfo dlgInfo;
	// アンケートダイアログ表示情報
	public final EnqueteDlgInfo enqueteInfo;
	// 閲覧終了機能からの要求を受け取るインタフェース
	public final RequestInterface requestInterface;
	/**
	 * Passed on to NextContentTask.
	 */
	public final String startAction;
	// 閲覧終了ダイアログ
	public final Dialog mainDialog;
	/**
	 * Created only when the context is an Activity; otherwise it stays null and the ad paths are
	 * skipped.
	 */
	public MGFiveAds ads;

	/**
	 * Cancelling or closing the end dialog closes the open dialogs (only when idle), then hands
	 * mainDialog to the host's cancel listener if one is set.
	 */
	public final DialogInterface.OnCancelListener dialogCancelListener = new DialogInterface.OnCancelListener() {
		public void onCancel(DialogInterface dialog) {
			dismissDialogs();
			if (cancelListener != null) {
				cancelListener.onCancel(mainDialog);
			}
		}
	};

	// ネットワークコネクションリスナ処理
	public final MGTaskManager.ConnectionNotifyListener connectionListener = new MGTaskManager.ConnectionNotifyListener() {

		// The whole check runs under the EndFunction lock, so it cannot interleave with other
		// updates of contentsItem. A pending user cancel comes before any code. After that, only
		// main-server notifications (subServer 0) for the item being processed pass; failure and
		// billing codes become handler messages. Only a zero code for a known item reaches
		// downloadResultListener as result 0. The method returns false on every path.
		public boolean onConnectionNotify(int subServer, int notifyCode, String notifyContentId, MGLightContentsListItem liteItem,
				List<MGTaskManager.ConnectionNotifyListener.SubContent> subContentsList) {

			synchronized (EndFunction.this) {
				// isCanceledNotify also queues the cancel message and resets the cancelled flag,
				// so one cancel is consumed by one notification.
				if (isCanceledNotify(notifyCode)) {
					Log.e("PUBLIS", "EndFunctionDlg mCheckoutOnConnectionNotify.OnConnectionNotify() Cancel");
					return false;
				}

				// A notification for a different item, or one arriving after contentsItem was
				// cleared, is ignored.
				if (subServer != 0 || notifyContentId == null || contentsItem == null || !contentsItem.contentsId.equals(notifyContentId)) {
					return false;
				}

				// Codes -6 and 5 both end in the purchase-fail error and abort.
				// purchaseConfirmListener and the prepare task pass -6 themselves when a
				// coin-payable item has no issue number.
				if (notifyCode == -6 || notifyCode == 5) {
					handler.notifyErrorAndAbort(context.getString(R.string.end_function_purchase_fail));
					Log.e("PUBLIS", "EndFunctionDlg.OnConnectionNotify() Fail");
					return false;
				}

				// -101 goes to the cancel message and -100 to the abort message, as their log
				// lines state.
				if (notifyCode == -101) {
					Log.e("PUBLIS", "EndFunctionDlg mCheckoutOnConnectionNotify.OnConnectionNotify() InAppBilling Cancel");
					handler.notifyCanceled();
					return false;
				}
				if (notifyCode == -100) {
					Log.e("PUBLIS", "EndFunctionDlg mCheckoutOnConnectionNotify.OnConnectionNotify() InAppBilling Error");
					handler.notifyAborted();
					return false;
				}

				// The item is looked up again from the contents manager; an unknown id stops here
				// with no message.
				MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(notifyContentId);
				if (item == null) {
					return false;
				}

				// For coin-payable items each non-zero code ends here: -28 opens coin purchase
				// without the lack message, -43 shows the download error, -27 runs the
				// price-change path, and any other code the purchase-failed abort.
				if (item.isCoinPayable() && notifyCode != 0) {
					switch (notifyCode) {
					case -28:
						Log.e("PUBLIS", "EndFunctionDlg mCheckoutOnConnectionNotify.OnConnectionNotify() InAppBilling Lack of coin");
						handler.requestCoinPurchase(false);
						break;
					case -43:
						Log.e("PUBLIS", "EndFunctionDlg mCheckoutOnConnectionNotify.OnConnectionNotify() InAppBilling unavailable content");
						handler.notifyDownloadError(notifyCode);
						break;
					case -27:
						Log.e("PUBLIS", "EndFunctionDlg mCheckoutOnConnectionNotify.OnConnectionNotify() InAppBilling coin price change");
						handler.notifyCoinPriceChanged();
						break;
					default:
						Log.e("PUBLIS", "EndFunctionDlg mCheckoutOnConnectionNotify.OnConnectionNotify() InAppBilling Purchase Failed");
						handler.notifyPurchaseFailed();
						break;
					}
					return false;
				}

				// For other items a non-zero code is shown as a download error, and zero continues
				// exactly as a started download of contentsItem.
				if (notifyCode != 0) {
					handler.notifyDownloadError(notifyCode);
				} else {
					downloadResultListener.onResult(0, contentsItem);
				}

				return false;
			}
		}
	};

	/**
	 * ダウンロードリスナ
	 */
	public final StoreUtils.StartDownloadResultListener downloadResultListener = new StoreUtils.StartDownloadResultListener() {
		// resultId 2 queues the cancel, 1 opens the item at once, and 0 starts watching the
		// download; any other value is ignored.
		public void onResult(int resultId, MGOnlineContentsListItem item) {
			if (resultId == 2) {
				// キャンセル
				handler.notifyCanceled();
				return;
			}
			if (resultId == 1) {
				handler.requestOpenContent(item.contentsId);
				return;
			}

			if (resultId != 0) {
				return;
			}

			// Nothing is shown or observed on a finishing Activity.
			if (!isActive()) {
				return;
			}

			// consumeShouldShow is asked only while ads are still enabled, so after one false
			// answer it is not called again.
			if (adsEnabled) {
				adsEnabled = MGFiveAds.consumeShouldShow();
			}
			// Special items with ads enabled use the ad's own progress in place of the spinner,
			// and downloadObserver waits for completion.
			if (adsEnabled && item.isSpecial()) {
				if (ads != null && !ads.isProgressShowing()) {
					ads.showProgressDialog();
				}
				progressDialog.dismiss();
				downloadServiceManager.addObserver(downloadObserver);
			} else {
				// Streaming keeps the spinner with a new message. A download replaces it with a
				// horizontal bar from 0 to 100, which downloadObserver advances and whose button
				// cancels.
				createProgressDialogIfNeeded();
				if (streaming) {
					progressDialog.setMessage(context.getString(R.string.end_function_prepare_streaming));
				} else {
					progressDialog.dismiss();
					progressDialog = MGDialogManager.createProgressDialog(context);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					progressDialog.setMax(100);
					progressDialog.setProgress(0);
					progressDialog.setMessage(context.getString(R.string.end_function_prepare_downloading));
					progressDialog.setButton(context.getString(R.string.end_function_cancel), progressCancelButtonListener);
				}
				// Shown only if hidden, so a spinner already on screen is reused without a second
				// show.
				if (!progressDialog.isShowing()) {
					progressDialog.show();
					MGDialogManager.fitWindow(context, progressDialog.getWindow());
				}
				// Cancelable from here on, unlike a fresh spinner, so back runs cancelDownload
				// through progressCancelListener.
				progressDialog.setCancelable(true);
				progressDialog.setOnCancelListener(progressCancelListener);

				// ダウンロードイベントに対するオブザーバを設定
				downloadServiceManager.addObserver(downloadObserver);
			}
		}
	};

	/**
	 * ダイアログキャンセルリスナ
	 */
	public DialogInterface.OnCancelListener progressCancelListener = new DialogInterface.OnCancelListener() {
		// Back or outside-cancel of the download progress cancels the active download.
		public void onCancel(DialogInterface dialog) {
			cancelDownload();
		}
	};

	/**
	 * ダイアログキャンセルボタンリスナ
	 */
	public DialogInterface.OnClickListener progressCancelButtonListener = new DialogInterface.OnClickListener() {
		// The progress dialog's cancel button takes the same path as cancelling the dialog.
		public void onClick(DialogInterface dialog, int which) {
			cancelDownload();
		}
	};

	/**
	 * Cancel button of the price confirmation. Message 3 clears the item and processing, and the
	 * end dialog is shown again if it is hidden and the Activity is alive.
	 */
	public final DialogInterface.OnClickListener purchaseCancelListener = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int arg1) {
			handler.notifyDismiss();
			if (mainDialog != null && !mainDialog.isShowing() && isActive()) {
				mainDialog.show();
			}
		}
	};

	/**
	 * Back-cancel of the price confirmation behaves exactly like its cancel button.
	 */
	public final DialogInterface.OnCancelListener purchaseDismissListener = new DialogInterface.OnCancelListener() {

		public void onCancel(DialogInterface arg0) {
			handler.notifyDismiss();
			if (mainDialog != null && !mainDialog.isShowing() && isActive()) {
				mainDialog.show();
			}
		}
	};

	public final DialogInterface.OnClickListener purchaseConfirmListener = new DialogInterface.OnClickListener() {

		// Under the lock, a coin-payable item without an issue number is treated as failure code
		// -6, ending in the purchase-fail dialog; otherwise reading starts with the current
		// streaming mode.
		public void onClick(DialogInterface dialog, int button) {
			synchronized (EndFunction.this) {
				if (contentsItem.isCoinPayable() && contentsItem.getIssueNumberStringLocked() == null) {
					connectionListener.onConnectionNotify(0, -6, contentsItem.getContentsId(), null, null);
					return;
				}
				startReading(contentsItem, streaming);
			}
		}
	};

	/**
	 * Entry point for the next row and performRead. It shows a loading spinner, waits out a
	 * running authentication, and then either asks the server for the next volume or rewrites the
	 * target id before the prepare task runs.
	 */
	public final View.OnClickListener openClickListener = new View.OnClickListener() {

		public void onClick(View v) {

			// A second tap while a task is in flight does nothing.
			if (processing) {
				return;
			}

			createProgressDialogIfNeeded();
			progressDialog.setMessage(context.getString(R.string.now_loading));

			if (!progressDialog.isShowing() && isActive()) {
				progressDialog.show();
				MGDialogManager.fitWindow(context, progressDialog.getWindow());
			}
			// While authenticating, authRetryReadObserver calls this listener again on the auth
			// result; processing stays false until then.
			if (networkConnection.isAuthenticating()) {
				// 認証完了を待つ
				networkConnection.addObserver(authRetryReadObserver);
				return;
			}
			// The literal id "next" leaves the choice to NextContentTask, which queries with the
			// current contentId.
			if (dlgInfo.contentId.equals("next")) {
				// 次の巻へ
				new NextContentTask(context, purchaseManager, startAction).execute(new String[] { contentId });
				processing = true;
			} else {
				String adjustedContentId = dlgInfo.contentId;
				String postContentId = null;
				// Ids containing both FREE and SHSA become their PAY0 form unless the target is
				// already an unlocked free content, or a shared read is restoring while the
				// current content is the last unlocked free one. Example: with restoring false and
				// "X_SHSA_FREE" not in the downloadable list, "X_SHSA_FREE" becomes "X_SHSA_PAY0".
				if (adjustedContentId.contains("FREE") && adjustedContentId.contains("SHSA")) {
					if ((!restoring || !isLastUnlockedFreeContent(contentId)) && !isUnlockedFreeContent(adjustedContentId)) {
						postContentId = adjustedContentId.replace("FREE", "PAY0");
					} else {
						postContentId = adjustedContentId;
					}
				} else if (adjustedContentId.contains("PAY0") && adjustedContentId.contains("SHSA")) {
					postContentId = adjustedContentId.replace("PAY0", "FREE");
					if (!isUnlockedFreeContent(postContentId)) {
						postContentId = adjustedContentId;
					}
				} else {
					postContentId = adjustedContentId;
				}
				// processing is set only after the task is queued, so the auth-wait path above
				// leaves it false.
				new EndFunctionPrepareTask().execute(new String[] { postContentId });
				processing = true;
			}
		}
	};

	/**
	 * Same guard, spinner and auth wait as openClickListener, but it prepares dlgInfo.sampleId
	 * unchanged.
	 */
	public final View.OnClickListener previewClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			if (processing) {
				return;
			}

			createProgressDialogIfNeeded();
			progressDialog.setMessage(context.getString(R.string.now_loading));

			if (!progressDialog.isShowing() && isActive()) {
				progressDialog.show();
				MGDialogManager.fitWindow(context, progressDialog.getWindow());
			}
			if (networkConnection.isAuthenticating()) {
				// 認証完了を待つ
				networkConnection.addObserver(authRetryPreviewObserver);
				return;
			}
			new EndFunctionPrepareTask().execute(new String[] { dlgInfo.sampleId });
			processing = true;
		}
	};

	/**
	 * One-shot: ignores other notification kinds, removes itself on the first auth result, and
	 * replays the read only when online; offline shows the download error message.
	 */
	public final Observer authRetryReadObserver = new Observer() {

		public void update(Observable observable, Object data) {
			// The cast assumes every notification from this observable is an
			// ObserverNotificationInfo.
			ObserverNotificationInfo noticeInfo = (ObserverNotificationInfo) data;
			if (noticeInfo.type != ObserverNotificationInfo.ObserverType.NETWORK_CONNECTION_OBSERVER) {
				return;
			}
			if (noticeInfo.networkConnectionInfo.notifyType != ObserverNotificationInfo.NetworkConnectionInfo.NotifyType.AUTH_RESULT) {
				return;
			}

			networkConnection.deleteObserver(this);

			if (!MGConnectionManager.isOffline()) {
				openClickListener.onClick(null);
			} else {
				handler.notifyError(context.getString(R.string.contents_downloading_error));
			}
		}
	};

	/**
	 * Same one-shot auth wait as authRetryReadObserver, replaying previewClickListener.
	 */
	public final Observer authRetryPreviewObserver = new Observer() {

		public void update(Observable observable, Object data) {
			ObserverNotificationInfo noticeInfo = (ObserverNotificationInfo) data;
			if (noticeInfo.type != ObserverNotificationInfo.ObserverType.NETWORK_CONNECTION_OBSERVER) {
				return;
			}
			if (noticeInfo.networkConnectionInfo.notifyType != ObserverNotificationInfo.NetworkConnectionInfo.NotifyType.AUTH_RESULT) {
				return;
			}

			networkConnection.deleteObserver(this);

			if (!MGConnectionManager.isOffline()) {
				previewClickListener.onClick(null);
			} else {
				handler.notifyError(context.getString(R.string.contents_downloading_error));
			}
		}
	};

	/**
	 * Same one-shot auth wait, replaying prepareContent with the id saved in pendingContentId;
	 * processing is still false, so the replay is not blocked.
	 */
	public final Observer authRetryPendingObserver = new Observer() {

		public void update(Observable observable, Object data) {
			ObserverNotificationInfo noticeInfo = (ObserverNotificationInfo) data;
			if (noticeInfo.type != ObserverNotificationInfo.ObserverType.NETWORK_CONNECTION_OBSERVER) {
				return;
			}
			if (noticeInfo.networkConnectionInfo.notifyType != ObserverNotificationInfo.NetworkConnectionInfo.NotifyType.AUTH_RESULT) {
				return;
			}

			networkConnection.deleteObserver(this);

			if (!MGConnectionManager.isOffline()) {
				prepareContent(pendingContentId);
			} else {
				handler.notifyError(context.getString(R.string.contents_downloading_error));
			}
		}
	};

	/**
	 * Matches download notifications to contentsItem under the lock, so a notification after the
	 * item was cleared is ignored.
	 */
	public final Observer downloadObserver = new Observer() {

		public void update(Observable observable, Object data) {
			ObserverNotificationInfo.DownloadingInfo dinfo = ((ObserverNotificationInfo) data).downloadingInfo;
			synchronized (EndFunction.this) {
				if (contentsItem != null && contentsItem.contentsId.equals(dinfo.contentId)) {
					// Streaming opens on a finished file with code 0, but only once the download
					// manager reports streaming ready.
					if (streaming && dinfo.notifyType == ObserverNotificationInfo.DownloadingInfo.NotifyType.DOWNLOADINGINFO_DOWNLOAD_FINISH_FILE && dinfo.errorCode == 0) {
						// Earlier finished files are skipped and the observer stays registered for
						// the next one.
						if (!downloadManager.isStreamingReady(contentsItem)) {
							return;
						}
						// The observer removes itself before the open, so later notifications for
						// the same item are not handled again.
						downloadServiceManager.deleteObserver(this);
						handler.requestOpenContent(contentsItem.contentsId);
					} else if (!streaming && dinfo.notifyType == ObserverNotificationInfo.DownloadingInfo.NotifyType.DOWNLOADINGINFO_DOWNLOADED && dinfo.errorCode == 0) {
						downloadServiceManager.deleteObserver(this);
						handler.requestOpenContent(contentsItem.contentsId);
					} else if (dinfo.notifyType == ObserverNotificationInfo.DownloadingInfo.NotifyType.DOWNLOADINGINFO_DOWNLOADED && dinfo.errorCode == -11) {
						downloadServiceManager.deleteObserver(this);
						handler.notifyErrorAndAbort(context.getString(R.string.suspend_download_will_retry_when_upconnoction));
					} else if (dinfo.notifyType == ObserverNotificationInfo.DownloadingInfo.NotifyType.DOWNLOADINGINFO_DOWNLOADED && dinfo.errorCode != 0) {
						downloadServiceManager.deleteObserver(this);
						handler.notifyDownloadError(dinfo.errorCode);
					} else if (dinfo.notifyType == ObserverNotificationInfo.DownloadingInfo.NotifyType.DOWNLOADINGINFO_DOWNLOADING && !streaming && progressDialog.isShowing() && dinfo.progress != 0) {
						progressDialog.setProgress(dinfo.progress);
					}
				}
			}
		}
	};

	/**
	 * Builds the share text from the current content's title (not the next one) plus the store
	 * URL, opens the share chooser with the cover image, and logs the event.
	 */
	public final View.OnClickListener shareClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String url = context.getString(R.string.share_app_store_url);

			// 共有するテキストを作る
			MGOnlineContentsListItem shareContent = MGContentsManager.getOnlineContentsItem(contentId);
			String contentTitle = shareContent.getTitle();
			String text = String.format(context.getString(R.string.end_share_dialog_message_text), contentTitle);
			text = text + "\n" + url;
			Bitmap picture = shareContent.getCoverBitmap();

			showShareDialog(text, url, picture);

			AnalyticsConfig.action.sendEvent("viewer", "read_more", "proceed_to_share", shareContent.getContentsId(), shareContent.getTitle(), null, null);
		}
	};

	/**
	 * Constructed at field init with no Looper argument, so it binds to the Looper of the thread
	 * that creates EndFunction; all UI outcomes pass through its messages.
	 */
	public final EndFunctionHandler handler = new EndFunctionHandler();

	/**
	 * Used by showErrorDialog for volumes: cancelling the error shows the end dialog again.
	 */
	public final DialogInterface.OnCancelListener showDialogOnCancelListener = new DialogInterface.OnCancelListener() {
		public void onCancel(DialogInterface dialog) {
			showDialog();
		}
	};

	/**
	 * Used for episodes, where an error dialog closes without showing the end dialog again.
	 */
	public final DialogInterface.OnCancelListener noopCancelListener = new DialogInterface.OnCancelListener() {
		public void onCancel(DialogInterface dialog) {
		}
	};

	/**
	 * OK on a volume's error dialog shows the end dialog again; download-error message 9 also
	 * calls it directly.
	 */
	public final DialogInterface.OnClickListener showDialogOnClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			showDialog();
		}
	};

	/**
	 * OK on an episode's error dialog does nothing else.
	 */
	public final DialogInterface.OnClickListener noopClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
		}
	};

	// 広告ダイアログのリスナー
	public MGFiveAds.DialogOnClickListener adListener = new MGFiveAds.DialogOnClickListener() {
		@Override
		public void onPositiveClick() {
			// An empty pendingMessage means requestOpenContent deferred nothing, so closing the ad
			// opens nothing.
			if (TextUtils.isEmpty(pendingMessage)) {
				return;
			}
			if (handler == null) {
				return;
			}
			// Clears the item under the lock, as clearContentsItem does, before the deferred open
			// is queued.
			synchronized (EndFunction.this) {
				contentsItem = null;
			}
			Message msg = new Message();
			msg.what = 1;
			msg.obj = pendingMessage;
			// Drops any queued message 1 so only this deferred open runs.
			removePendingMessages(msg.what);
			handler.sendMessage(msg);
		}

		@Override
		public void onNegativeClick() {
			downloadServiceManager.deleteObserver(downloadObserver);
			downloadManager.cancelDownload(pendingMessage);
			processing = false;
			contentsItem = null;
		}
	};

	/**
	 * Stores the managers and builds mainDialog. mainDialog stays null when the series is paused
	 * or no row qualifies; otherwise it is an item list of optional next and share rows plus a
	 * close row. Ads are then set up when the context is an Activity.
	 */
	public EndFunction(Context context, String contentId, boolean isStreaming, boolean ignoreOwnership,
			RequestInterface requestInterface,
			MGDatabaseManager databaseManager,
			MGPurchaseContentsManager purchaseManager,
			MGDownloadServiceManager downloadServiceManager,
			MGFileManager fileManager, MGDownloadManager downloadManager,
			PpvManager ppvManager, CoinManager coinManager, SyncManager syncManager,
			NetworkConnection networkConnect, EndFunctionDlgInfo endFunctionDlgInfo, EnqueteDlgInfo enqueteDlgInfo,
			String startAct) {

		Dialog dialog = null;

		this.context = context;
		this.contentId = contentId;
		this.streaming = isStreaming;
		this.ignoreOwnership = ignoreOwnership;
		this.databaseManager = databaseManager;
		this.purchaseManager = purchaseManager;
		this.downloadManager = downloadManager;
		this.downloadServiceManager = downloadServiceManager;
		this.fileManager = fileManager;
		this.coinManager = coinManager;
		this.ppvManager = ppvManager;
		this.syncManager = syncManager;
		this.networkConnection = networkConnect;
		this.dlgInfo = endFunctionDlgInfo;
		this.enqueteInfo = enqueteDlgInfo;
		this.requestInterface = requestInterface;

		this.startAction = startAct;

		// ダイアログの表示文字列と、リストアイテムの構築
		final List<EndFunctionItem> dialogItems = new ArrayList<EndFunctionItem>();

		List<String> dialogItemLabels = new ArrayList<String>();

		// A paused series needs both conditions: the current content is the last unlocked free
		// one, and the database delivery state is "paused". A confirm dialog then replaces the end
		// dialog and mainDialog stays null.
		boolean isSeriesPaused = isLastUnlockedFreeContent(this.contentId) && "paused".equals(this.databaseManager.getDeliveryState());
		if (isSeriesPaused) {
			MGDialogManager.showTwinButtonDialogWithTitle(this.context,
					this.context.getString(R.string.end_urge_change_series_dialog_title),
					this.context.getString(R.string.end_urge_change_series_dialog_message),
					this.context.getString(R.string.end_urge_change_series_dialog_ok),
					this.context.getString(R.string.end_urge_change_series_dialog_cancel),
					true, new MGDialogManager.TwinBtnAlertDlgListenerWithCancel() {
						@Override
						public void onResult(boolean selectionOk) {
							// OK closes the viewer; cancel, or back through onCancel, passes null
							// to cancelListener if one is set by then.
							if (selectionOk) {
								EndFunction.this.requestInterface.finishViewer(RequestInterface.FinishViewerFromType.OTHER);
								return;
							}
							if (cancelListener != null) {
								cancelListener.onCancel(null);
							}
						}

						@Override
						public void onCancel() {
							onResult(false);
						}
					});
		} else if (dlgInfo.contentId != null && !dlgInfo.contentId.equals("") || (enqueteInfo.enqueteUrl != null || enqueteInfo.mailAddress != null || enqueteInfo.twitterUrl != null)) {
			// 表示するボタンが一つでもあれば初期化
			int counter = 0;
			// The next row needs an id that the contents manager knows.
			if (dlgInfo.contentId != null && !dlgInfo.contentId.equals("")) {
				MGOnlineContentsListItem nextItem = MGContentsManager.getOnlineContentsItem(dlgInfo.contentId);
				if (nextItem != null) {
					// 次のコンテンツが有効だった場合のみ、ボタンを生成する
					if (StoreUtils.isAvailable(nextItem) && !StoreConfig.isExcluded(nextItem) && (!nextItem.isHiddenContent() || nextItem.isCompletedLocked())) {
						String str = this.context.getString(R.string.end_function_read_next_volume);
						dialogItemLabels.add(str);
						dialogItems.add(new EndFunctionItem(counter, EndFunctionItem.ItemType.NEXT, new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								performRead();
							}
						}));
						counter++;
					}
				}
			}

			// 共有後に開くボタンの表示チェック
			boolean shareRead = false;
			// The share row appears only when the current content is the last one opened and the
			// next id is not yet in the downloadable list.
			if (dlgInfo != null && dlgInfo.contentId != null && !dlgInfo.contentId.equals("")) {
				List<String> unlockedIds = this.databaseManager.getCurrentDownloadableContentIds();
				if (unlockedIds != null) {
					if (this.contentId.equals(this.databaseManager.getLastOpenedContentId()) && !unlockedIds.contains(dlgInfo.contentId)) {
						shareRead = true;
					}
				}
			}
			if (shareRead) {
				String str = this.context.getString(R.string.end_function_shared_read_next);
				dialogItemLabels.add(str);
				dialogItems.add(new EndFunctionItem(counter, EndFunctionItem.ItemType.SHARE, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						shareClickListener.onClick(null);
					}
				}));
				counter++;
			}

			// With neither a next nor a share row no dialog is built, even when enquete info
			// exists; mainDialog stays null and showDialog goes straight to cancelListener.
			if (counter > 0) {

				// キャンセルのリスト追加
				String cancelStr = this.context.getString(R.string.end_function_close);
				dialogItemLabels.add(cancelStr);
				// The close row takes the last position, 1 or 2 here, and runs the same path as a
				// back-cancel.
				dialogItems.add(new EndFunctionItem(counter, EndFunctionItem.ItemType.CANCEL, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialogCancelListener.onCancel(null);
					}
				}));

				dialog = new AlertDialog.Builder(this.context)
						.setItems(dialogItemLabels.toArray(new String[0]), new DialogInterface.OnClickListener() {

							// Hands the tapped index to the first row whose position matches.
							public void onClick(DialogInterface dialog, int which) {
								for (EndFunctionItem item : dialogItems) {
									if (item.performClick(which)) {
										return;
									}
								}
							}
						})
						.setOnCancelListener(dialogCancelListener)
						.setOnKeyListener(new DialogInterface.OnKeyListener() {

							public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
								return MGDialogManager.isKeyBlocked(keyCode);
							}
						}).create();
				// Back-key handling, tracking and full screen are set before the first show, as
				// for the enquete dialog.
				MGDialogManager.setBackKeyHandler(dialog);
				MGDialogManager.trackDialog(dialog, this.context);
				WindowUtil.setFullScreen(dialog.getWindow(), true);
			}
		}
		// Assigned once. It is null in the paused and no-row cases, and the methods that show it
		// check for that.
		mainDialog = dialog;

		// 広告ロジック初期化
		if (context instanceof Activity) {
			// The Activity cast is needed by MGFiveAds; other contexts get no ads.
			Activity act = (Activity) context;
			this.ads = new MGFiveAds(act);
			ads.setDialogClickListener(adListener);
			ads.setDialogOnShowListener(new MGFiveAds.DialogOnShowListener() {
				@Override
				public void onShow() {
					// While the ad dialog is on screen, requestOpenContent does not defer opens.
					adDisabled = true;
				}

				@Override
				public void onDismiss() {
					adDisabled = false;
				}
			});
		}
		// Resets ad eligibility for this instance; downloadResultListener may turn it off after
		// the first download start.
		this.adsEnabled = true;
	}

	/**
	 * The event name depends on volume versus episode; the action is purchase, free_bonus_coin_tap
	 * or cancel from the coin lack dialog.
	 */
	public final void trackShortageOfCoin(String action, boolean isVolume, MGOnlineContentsListItem item) {
		String event = isVolume ? "confirm_shortage_of_coin" : "confirm_shortage_of_coin_for_episode";
		AnalyticsConfig.action.sendEvent(event, action, item.getContentsId(), item.getTitle(), null, null);
	}

	/**
	 * True only for an unlocked free id that is also the last opened content in the database.
	 */
	public final boolean isLastUnlockedFreeContent(String contentId) {
		return isUnlockedFreeContent(contentId) && contentId.equals(databaseManager.getLastOpenedContentId());
	}

	/**
	 * Public entry that runs the same guarded preparation as prepareContent.
	 */
	public void requestContent(String contentId) {
		prepareContent(contentId);
	}

	/**
	 * ProgressDialog の新規作成
	 */
	public final void createProgressDialogIfNeeded() {
		// Reuses an existing dialog whatever its style; a new one is a spinner that cannot be
		// cancelled.
		if (progressDialog != null) {
			return;
		}
		progressDialog = MGDialogManager.createProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
	}

	/**
	 * 表示中のアンケートダイアログと閲覧終了ダイアログを閉じる
	 */
	public void dismissDialogs() {
		// 処理中の場合は何もしない
		if (!isIdle()) {
			// While a task runs or an error dialog is shown, the dialogs are left open, so a
			// cancel does not hide them mid-flow.
			return;
		}
		// Each dismissal also requires a live Activity, matching Enquete.dismissDialog's own
		// guard.
		if (enquete != null && enquete.isShowing() && isActive()) {
			enquete.dismissDialog();
		}
		if (mainDialog != null && mainDialog.isShowing() && isActive()) {
			mainDialog.dismiss();
		}
	}

	/**
	 * いずれかのダイアログが表示中かどうかを調べる
	 */
	public boolean isDialogShowing() {
		// With no mainDialog this reports false even if another dialog is showing. Otherwise it
		// checks the end, enquete, purchase, progress and error dialogs in turn and stops at the
		// first visible one.
		if (mainDialog == null) {
			return false;
		}
		boolean visibility = mainDialog.isShowing();
		if (!visibility) {
			if (enquete != null) {
				visibility = enquete.isShowing();
			}
		}
		if (!visibility) {
			if (purchaseDialog != null) {
				visibility = purchaseDialog.isShowing();
			}
		}
		if (!visibility) {
			if (progressDialog != null) {
				visibility = progressDialog.isShowing();
			}
		}
		if (!visibility) {
			if (errorDialog != null) {
				visibility = errorDialog.isShowing();
			}
		}
		return visibility;
	}

	/**
	 * 閲覧終了ダイアログが表示中なら、表示再開要求をセットする
	 */
	public void suspendDialog() {
		// Records that the end dialog was visible so that resumeDialog can show it again.
		if (mainDialog != null && mainDialog.isShowing()) {
			dialogResumePending = true;
		}
	}

	/**
	 * 表示再開要求があれば、閲覧終了ダイアログを表示する
	 */
	public void resumeDialog() {
		// Shows the dialog again only when no other tracked dialog is visible and the Activity is
		// alive, then clears the request.
		if (!isDialogShowing() && isActive() && dialogResumePending) {
			mainDialog.show();
			dialogResumePending = false;
		}
	}

	/**
	 * Same path as tapping the next row.
	 */
	public void performRead() {
		openClickListener.onClick(null);
	}

	/**
	 * Same path as a preview tap, preparing dlgInfo.sampleId.
	 */
	public void performPreview() {
		previewClickListener.onClick(null);
	}

	// 共有後のコンテンツを開く
	public void performSharedRead() {
		// restoring is true only during the synchronous part of onClick, where the FREE rewrite
		// reads it. dlgInfo.contentId is replaced by the id saved in showShareDialog.
		restoring = true;
		dlgInfo.contentId = sharedContentId;
		openClickListener.onClick(null);
		restoring = false;
	}

	public void showDialog() {
		// With no end dialog to show, the host's cancel listener is told right away so the flow
		// still ends.
		if (mainDialog == null) {
			if (cancelListener != null) {
				cancelListener.onCancel(null);
			}
			return;
		}
		if (!isActive()) {
			return;
		}
		mainDialog.show();
		MGDialogManager.fitWindow(context, mainDialog.getWindow());
	}

	/**
	 * Requires an Activity context, like Enquete.dismissDialog().
	 */
	public final boolean isActive() {
		// The cast requires an Activity context; a finishing Activity counts as inactive.
		return !((Activity) context).isFinishing();
	}

	/**
	 * Under the lock, stops watching the download of contentsItem. If the download manager cancels
	 * at once, the cancel message runs. Otherwise cancelled marks the next connection notification
	 * as a cancel, and a non-cancelable spinner replaces the progress, shown from a posted
	 * runnable.
	 */
	public final void cancelDownload() {
		synchronized (this) {
			if (contentsItem == null) {
				return;
			}
			String itemContentId = contentsItem.contentsId;
			downloadServiceManager.deleteObserver(downloadObserver);
			if (downloadManager.cancelDownload(itemContentId)) {
				handler.notifyCanceled();
			} else {
				cancelled = true;
				if (!isActive()) {
					return;
				}
				progressDialog.dismiss();
				progressDialog = MGDialogManager.createProgressDialog(context);
				progressDialog.setMessage(context.getString(R.string.end_function_canceling));
				progressDialog.setCancelable(false);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				// Posting puts the show after the current callback returns, and the Activity is
				// checked again at that time.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!isActive()) {
							return;
						}
						progressDialog.show();
					}
				});
			}
		}
	}

	/**
	 * Picks the volume or episode event name; the action is read_by_coin or cancel.
	 */
	public final void trackReadByCoin(String action, String itemContentId, String title, boolean isVolume) {
		String event = isVolume ? "read_by_coin" : "read_episode_by_coin";
		AnalyticsConfig.action.sendEvent(event, action, itemContentId, title, null, null);
	}

	public void setNextContentId(String nextContentId) {
		if (dlgInfo != null) {
			dlgInfo.contentId = nextContentId;
		}
	}

	/**
	 * Same guard, spinner and auth wait as openClickListener, but for a caller-given id. The id is
	 * kept in pendingContentId so authRetryPendingObserver can replay it.
	 */
	public final void prepareContent(String targetContentId) {
		if (processing) {
			return;
		}
		createProgressDialogIfNeeded();
		progressDialog.setMessage(context.getString(R.string.now_loading));
		if (!progressDialog.isShowing() && isActive()) {
			progressDialog.show();
			MGDialogManager.fitWindow(context, progressDialog.getWindow());
		}
		if (networkConnection.isAuthenticating()) {
			this.pendingContentId = targetContentId;
			networkConnection.addObserver(authRetryPendingObserver);
			return;
		}
		new EndFunctionPrepareTask().execute(new String[] { targetContentId });
		processing = true;
	}

	/**
	 * The cast requires the database to return an ArrayList. The result is true only for ids in
	 * the downloadable list that contain both FREE and SHSA.
	 */
	public final boolean isUnlockedFreeContent(String targetContentId) {
		ArrayList<String> list = (ArrayList<String>) databaseManager.getCurrentDownloadableContentIds();
		return list != null && list.contains(targetContentId) && targetContentId.contains("FREE") && targetContentId.contains("SHSA");
	}

	/**
	 * 実行中でないかどうかを取得する
	 */
	public boolean isIdle() {
		// The enquete check passes because isAvailable returns true. A shown error dialog or a
		// running task makes this false.
		if (enquete != null && !enquete.isAvailable()) {
			return false;
		}
		if (errorDialog != null && errorDialog.isShowing()) {
			return false;
		}
		return !processing;
	}

	/**
	 * ダイアログをキャンセルされたときに呼ばれるリスナーを登録する
	 * @param listener
	 */
	public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
		cancelListener = listener;
	}

	/**
	 * Code -7 and a pending user cancel both count as cancelled. Either one queues the cancel
	 * message and clears the flag.
	 */
	private boolean isCanceledNotify(int notifyCode) {
		boolean canceled = false;
		if (notifyCode == -7 || cancelled) {
			handler.notifyCanceled();
			cancelled = false;
			canceled = true;
		}
		return canceled;
	}

	/**
	 * Web-purchase special items with an order code and a URL_LINK tag leave the viewer for the
	 * web viewer. Otherwise the host is told which content is selected, and
	 * StoreUtils.startDownload runs with connectionListener and downloadResultListener as
	 * callbacks.
	 */
	public final void startReading(MGOnlineContentsListItem item, boolean streaming) {
		if (item != null && item.isSpecial() && item.getOrderCode() != null && item.isWebPurchase()) {
			// 外部ウェブで購入するコンテンツの場合はウェブビューアを開く
			String reminderUrl = item.getFirstTagValue(SLIM_CONFIG.TagGroupType.URL_LINK);
			// Without a URL the web-purchase item falls through to the normal download start.
			if (reminderUrl != null) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if (requestInterface != null) {
					requestInterface.finishViewer(RequestInterface.FinishViewerFromType.OTHER);
				}
				MGWebViewer.open(context, item, databaseManager, reminderUrl);
				return;
			}
		}

		// The host learns the selected id before any download begins.
		requestInterface.notifyContentSelected(item.getContentsId());

		// ダウンロード処理を開始する
		if (!StoreUtils.startDownload(context, item, purchaseManager, databaseManager, syncManager,
				connectionListener, new DownloadPlan(streaming, item.isAvailableAndSpecial(), MGContentsManager.isDownloaded(item.contentsId), true),
				false, false, fileManager, downloadResultListener, false, false, null,
				MGPurchaseContentsManager.PurchaseProcess.PURCHASE_CONTINUATIONS_FROM_VIEWER)) {
			// On a false return only ViewerStarter.isLaunching is reset here; on true the content
			// is opened at once through message 1.
			ViewerStarter.isLaunching = false;
			return;
		}
		handler.requestOpenContent(item.contentsId);
	}

	/**
	 * OK rents the item through startPpvRental; cancel queues message 3 to clear progress and
	 * processing.
	 */
	private void showFinishViewerWarningDialog(final boolean isVolume) {
		MGDialogManager.showTwinButtonDialog(context, context.getString(R.string.finish_viewer_warning_dlg_msg),
				context.getString(R.string.finish_viewer_warning_dlg_finish),
				context.getString(R.string.dialog_cancel),
				new MGDialogManager.TwinBtnAlertDlgListener() {
					@Override
					public void onResult(boolean selectionOk) {
						if (selectionOk) {
							startPpvRental(isVolume);
						} else {
							handler.notifyDismiss();
						}
					}
				});
	}

	/**
	 * Sends contentsItem's getExtraText4 value and id to the rental request; result 0 starts
	 * reading and anything else shows the purchase error dialog.
	 */
	private void startPpvRental(final boolean isVolume) {
		ppvManager.requestRental(null, contentsItem.getExtraText4(), contentsItem.contentsId, new PpvManager.PostPpvRentalRightListener() {
			@Override
			public void onPostPpvRentalRight(int result, PpvRentalRight right) {
				if (result == 0) {
					startReading(contentsItem, streaming);
				} else {
					showPurchaseErrorDialog(result, isVolume);
				}
			}
		});
	}

	/**
	 * The message carries the code "L09" through formatMessageWithCode; OK clears progress through
	 * message 3.
	 */
	private void showConnectErrorDialog() {
		MGDialogManager.showMessageDialog(context,
				MGDialogManager.formatMessageWithCode(context.getString(R.string.connect_error_msg), "L09"),
				context.getResources().getString(R.string.dialog_ok),
				new MGDialogManager.SingleBtnAlertDlgListener() {
					@Override
					public void onConfirm() {
						handler.notifyDismiss();
					}
				});
	}

	/**
	 * Runs on the handler's thread. -28 opens the coin lack dialog (Activity context only), -27
	 * shows the price-change message, and any other code shows the generic failure with the title.
	 * Each path queues message 3.
	 */
	public final void showPurchaseErrorDialog(final int errorCode, final boolean isVolume) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if (errorCode != -28) {
					String message;
					if (errorCode != -27) {
						// The title is read before notifyDismiss, because that call clears
						// contentsItem immediately.
						message = String.format(context.getString(R.string.content_fail_purchase), contentsItem.getTitle());
						handler.notifyDismiss();
					} else {
						message = context.getString(R.string.contents_purchase_error_coin_price_changed);
						handler.notifyDismiss();
					}
					MGDialogManager.showMessageDialog(context, message,
							context.getString(R.string.MGV_DLG_LABEL_OK),
							new MGDialogManager.SingleBtnAlertDlgListenerWithCancel() {
								@Override
								public void onCancel() {
									onConfirm();
								}

								@Override
								public void onConfirm() {
								}
							});
					return;
				}
				// コイン不足
				final MGOnlineContentsListItem item = contentsItem;
				if (context instanceof Activity) {
					MGDialogManager.showCoinLackDialog((Activity) context, new CoinLackDialog.CoinLackDialogClickListener() {
						@Override
						public void onPurchaseSelected() {
							trackShortageOfCoin("purchase", isVolume, item);
							handler.requestCoinPurchase(true);
						}

						@Override
						public void onFreeCoinSelected() {
							trackShortageOfCoin("free_bonus_coin_tap", isVolume, item);
							coinManager.openWall((Activity) context);
						}

						@Override
						public void onCancelled() {
							trackShortageOfCoin("cancel", isVolume, item);
						}
					}, item.isSpecial());
				}
				handler.notifyDismiss();
			}
		});
	}

	/**
	 * Posted, so it may be called from a non-UI callback. The Activity is checked when the
	 * runnable runs, and OK queues message 3.
	 */
	public final void postErrorDialog(final String message, final String errorCode) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!isActive()) {
					return;
				}
				MGDialogManager.showMessageDialog(context, MGDialogManager.formatMessageWithCode(message, errorCode),
						context.getString(R.string.MGV_DLG_LABEL_OK),
						new MGDialogManager.SingleBtnAlertDlgListener() {
							@Override
							public void onConfirm() {
								handler.notifyDismiss();
							}
						});
			}
		});
	}

	/**
	 * 共有先を選択するダイアログ
	 * @param titleStr 共有するテキスト
	 * @param contentUrl 共有するURL
	 * @param image 共有する画像
	 */
	public final void showShareDialog(String titleStr, String contentUrl, Bitmap image) {

		// Builds the share chooser with a custom title view in place of the default title.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		TextView title = new TextView(context);
		title.setText(context.getString(R.string.end_share_dialog_title_text));
		title.setTextColor(context.getResources().getColor(R.color.default_listview_divider));
		title.setPadding(50, 30, 0, 30);
		builder.setCustomTitle(title);
		final String contentsTitle = titleStr;
		final String shareUrl = contentUrl;
		final Bitmap contentsPicture = image;
		// Rows come from R.array.default_share_sns. Indexes 0, 1 and 2 share image with text, the
		// URL and the text alone; any other index only logs a cancel for the current content.
		builder.setItems(R.array.default_share_sns, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				switch (which) {
				case 0:
					ShareUtils.shareWithImage(context, contentsTitle, contentsPicture, 7);
					break;
				case 1:
					ShareUtils.shareUrl(context, shareUrl, 8);
					break;
				case 2:
					ShareUtils.shareText(context, contentsTitle, 9);
					break;
				default:
					MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(contentId);
					if (item == null) {
						return;
					}
					AnalyticsConfig.action.sendEvent("viewer", "read_more_by_share", "cancel", item.getContentsId(), item.getTitle(), null, null);
					break;
				}
			}
		});

		AlertDialog commentDialog = builder.show();
		// Looks up the platform title divider by name; when it exists it is made clear and 1 pixel
		// tall.
		View v = commentDialog.findViewById(commentDialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null));
		if (v != null) {
			v.setBackgroundColor(context.getResources().getColor(R.color.clear));
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();
			layoutParams.height = 1;
			v.setLayoutParams(layoutParams);
		}
		MGDialogManager.setBackKeyHandler(commentDialog);
		MGDialogManager.trackDialog(commentDialog, context);

		// Remembers the next id so performSharedRead can open it later and the prepare task lets
		// it skip the needs-purchase result.
		sharedContentId = dlgInfo.contentId;
	}

	/**
	 * Synchronized on EndFunction. Each notify method calls it before sending, so a burst of the
	 * same notification collapses to the latest one.
	 */
	public final synchronized void removePendingMessages(int what) {
		if (handler.hasMessages(what)) {
			handler.removeMessages(what);
		}
	}

	/**
	 * Applies every outcome on its Looper's thread. The notify and request methods clear
	 * contentsItem, then queue a message whose what picks the branch in handleMessage.
	 */
	final class EndFunctionHandler extends Handler {

		/**
		 * Kept so that a new cancel toast replaces the previous one.
		 */
		public Toast toast = null;

		/**
		 * プログレス・購入確認ダイアログを閉じる
		 */
		public final void dismissProgress() {
			// Every message kind from 1 to 12 reaches this method, directly or through message 3
			// or 5, so each flow ends with processing reset.
			if (progressDialog != null && isActive()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			if (purchaseDialog != null && isActive()) {
				purchaseDialog.dismiss();
				purchaseDialog = null;
			}

			processing = false;
		}

		public final void clearContentsItem() {
			// Takes the same lock as the connection and download callbacks, so they see the item
			// cleared at once.
			synchronized (EndFunction.this) {
				contentsItem = null;
			}
		}

		public void requestOpenContent(String openContentId) {
			// While the ad progress is up and no ad dialog is showing, the open is stored in
			// pendingMessage and the ad's buttons are enabled; adListener's positive click sends
			// it later.
			if (adsEnabled && ads != null && ads.isProgressShowing() && !adDisabled) {
				// 広告を表示し、閉じられた後にコンテンツを開く
				pendingMessage = openContentId;
				ads.updateButtonState(true);
				return;
			}
			clearContentsItem();
			Message msg = new Message();
			msg.what = 1;
			msg.obj = openContentId;
			removePendingMessages(msg.what);
			sendMessage(msg);
		}

		/**
		 * Builds, tracks and shows the error dialog; episodes close it silently, volumes show the
		 * end dialog again on OK or cancel.
		 */
		public final void showErrorDialog(String message) {
			if (!isActive()) {
				return;
			}
			errorDialog = new AlertDialog.Builder(context)
					.setMessage(message)
					.setPositiveButton(R.string.reader_ok, MGContentsManager.isEpisode(contentId) ? noopClickListener : showDialogOnClickListener)
					.setOnCancelListener(MGContentsManager.isEpisode(contentId) ? noopCancelListener : showDialogOnCancelListener)
					.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							return MGDialogManager.isKeyBlocked(keyCode);
						}
					}).create();
			MGDialogManager.setBackKeyHandler(errorDialog);
			MGDialogManager.trackDialog(errorDialog, context);
			WindowUtil.setFullScreen(errorDialog.getWindow(), true);
			errorDialog.show();
		}

		/**
		 * Queues message 8: cancel toast, end dialog shown again, then abort.
		 */
		public void notifyCanceled() {
			clearContentsItem();
			Message msg = new Message();
			msg.what = 8;
			removePendingMessages(msg.what);
			sendMessage(msg);
		}

		/**
		 * Queues message 3, which only closes progress and the purchase dialog and frees
		 * processing.
		 */
		public void notifyDismiss() {
			clearContentsItem();
			Message msg = new Message();
			msg.what = 3;
			removePendingMessages(msg.what);
			sendMessage(msg);
		}

		/**
		 * Queues message 5, which tells the host the purchase was aborted and closes progress.
		 */
		public void notifyAborted() {
			clearContentsItem();
			Message msg = new Message();
			msg.what = 5;
			removePendingMessages(msg.what);
			sendMessage(msg);
		}

		@Override
		public void handleMessage(Message msg) {

			if (msg == null) {
				return;
			}

			try {
				switch (msg.what) {
				// Closes progress and dialogs first, then passes the id with the streaming flag
				// and start position so the host opens it.
				case 1: { // ダイアログを閉じてコンテンツを開く
					dismissProgress();
					dismissDialogs();
					Object obj = msg.obj;
					if (obj != null && obj instanceof String) {
						String openContentId = (String) obj;
						Bundle parameter = new Bundle();
						parameter.putBoolean("IsStreaming", streaming);
						parameter.putInt("START_POS", dlgInfo.startPosition);
						parameter.putString("START_INDEX", dlgInfo.startIndex);
						requestInterface.openContent(openContentId, parameter);
					}
					break;
				}
				// Closes everything and asks the host to finish the viewer; case 4's error
				// listener handles it directly.
				case 2: // ビューアを終了する
					dismissProgress();
					dismissDialogs();
					requestInterface.finishViewer(RequestInterface.FinishViewerFromType.OTHER);
					break;
				case 3: // プログレスを閉じる
					dismissProgress();
					break;
				// If no dialog could be shown (a finishing Activity or a null return), the cancel
				// path runs at once, handles message 2 inline and finishes the viewer.
				case 4: { // コンテンツロードエラーダイアログ
					dismissProgress();

					final MGDialogManager.SingleBtnAlertDlgListenerWithCancel errorListener = new MGDialogManager.SingleBtnAlertDlgListenerWithCancel() {
						@Override
						public void onConfirm() {
							Message finishMsg = new Message();
							finishMsg.what = 2;
							// Handled inline rather than queued.
							handler.handleMessage(finishMsg);
						}

						@Override
						public void onCancel() {
							onConfirm();
						}
					};

					errorDialog = null;

					if (isActive()) {
						errorDialog = MGDialogManager.showMessageDialogWithCancel(context, context.getString(R.string.end_function_error_fail_content_load_confirm), context.getString(R.string.reader_ok), true,
								errorListener);
					}

					if (errorDialog == null) {
						errorListener.onCancel();
					}

					if (errorDialog != null) {
						WindowUtil.setFullScreen(errorDialog.getWindow(), true);
					}
					break;
				}
				case 5: // 中断を通知する
					// The host is told before progress closes.
					requestInterface.onPurchaseAborted();
					dismissProgress();
					break;
				// Shows the error, then queues message 5, so this kind of error also aborts the
				// purchase.
				case 6: { // エラーダイアログを表示して中断する
					Object obj = msg.obj;
					if (obj instanceof String) {
						showErrorDialog((String) obj);
						notifyAborted();
					}
					break;
				}
				// Message 3 is handled inline right after the dialog, so progress closes without
				// the abort callback.
				case 7: { // エラーメッセージ出力用
					Object objMessage = msg.obj;
					if (objMessage instanceof String) {
						showErrorDialog((String) objMessage);
					}
					Message dismissMsg = new Message();
					dismissMsg.what = 3;
					handleMessage(dismissMsg);
					break;
				}
				// The end dialog is shown again before the toast, and only for a live Activity;
				// the abort is queued in every case.
				case 8: // キャンセル処理
					if (toast != null) {
						toast.cancel();
					}
					toast = Toast.makeText(context,
							R.string.user_canceled,
							Toast.LENGTH_SHORT);
					if (isActive()) {
						showDialog();
						toast.show();
					}
					notifyAborted();
					break;
				// arg1 holds the code from notifyDownloadError. If no dialog can be shown, the OK
				// path runs at once and shows the end dialog again.
				case 9: { // ダウンロードエラーダイアログ
					final MGDialogManager.SingleBtnAlertDlgListener listener = new MGDialogManager.SingleBtnAlertDlgListener() {
						@Override
						public void onConfirm() {
							showDialogOnClickListener.onClick(null, 0);
						}
					};

					errorDialog = null;

					if (isActive()) {
						errorDialog = MGDialogManager.showConnectionErrorDialog(context, msg.arg1, listener);
					}
					if (errorDialog == null) {
						listener.onConfirm();
					}

					if (errorDialog != null) {
						WindowUtil.setFullScreen(errorDialog.getWindow(), true);
					}

					notifyAborted();
					break;
				}
				// Purchase failed: queues the abort only; unlike -6 it shows no dialog of its own.
				case 10:
					notifyAborted();
					break;
				case 11:
					// The host refreshes prices before progress closes.
					requestInterface.onCoinPriceChanged();
					dismissProgress();
					break;
				// obj is the Boolean from requestCoinPurchase, false if missing. It starts the
				// coin purchase screen and then aborts the current flow.
				case 12: { // コイン購入画面を開く
					boolean showMessage = false;
					if (msg.obj != null && msg.obj instanceof Boolean) {
						showMessage = ((Boolean) msg.obj).booleanValue();
					}
					Intent startIntent = new Intent();
					startIntent.putExtra("KEY_SHOW_COIN_LACK_MESSAGE", showMessage);
					startIntent.setClass(context, CoinPurchaseActivity.class);
					context.startActivity(startIntent);

					notifyAborted();
					break;
				}
				default:
					break;
				}
			} finally {
				// Any message of this kind queued while it was being handled is dropped, including
				// the inline message 3 of case 7.
				removePendingMessages(msg.what);
			}
		}

		/**
		 * Queues message 7: error dialog, then progress closed, with no abort callback.
		 */
		public void notifyError(String message) {
			clearContentsItem();
			Message msg = new Message();
			msg.what = 7;
			msg.obj = message;
			removePendingMessages(msg.what);
			sendMessage(msg);
		}

		/**
		 * Queues message 10, which only aborts.
		 */
		public void notifyPurchaseFailed() {
			clearContentsItem();
			Message msg = new Message();
			msg.what = 10;
			removePendingMessages(msg.what);
			sendMessage(msg);
		}

		/**
		 * Queues message 6: error dialog followed by an abort.
		 */
		public void notifyErrorAndAbort(String message) {
			clearContentsItem();
			Message msg = new Message();
			msg.what = 6;
			msg.obj = message;
			removePendingMessages(msg.what);
			sendMessage(msg);
		}

		/**
		 * Queues message 12 with whether the coin screen should show the lack message; -28 from
		 * the server passes false, the coin lack dialog passes true.
		 */
		public void requestCoinPurchase(boolean showCoinLackMessage) {
			clearContentsItem();
			Message msg = new Message();
			msg.what = 12;
			msg.obj = showCoinLackMessage;
			removePendingMessages(msg.what);
			sendMessage(msg);
		}

		/**
		 * Queues message 11 for the host's price refresh.
		 */
		public void notifyCoinPriceChanged() {
			clearContentsItem();
			Message msg = new Message();
			msg.what = 11;
			removePendingMessages(msg.what);
			sendMessage(msg);
		}

		/**
		 * ダウンロードエラーのダイアログ表示を要求する
		 * @param errorCode エラー種別
		 */
		public void notifyDownloadError(int errorCode) {
			clearContentsItem();
			Message msg = new Message();
			msg.what = 9;
			msg.arg1 = errorCode;
			removePendingMessages(msg.what);
			sendMessage(msg);
		}
	}

	/**
	 * 次ボリューム取得用AsyncTask
	 */
	private class NextContentTask extends NextContentTaskBase {

		/**
		 * Passes the shared context, purchase manager and start action to the base task.
		 */
		public NextContentTask(Context context, MGPurchaseContentsManager purchaseContentsManager, String startAction) {
			super(context, purchaseContentsManager, startAction);
		}

		@Override
		public void onPostExecute(Long result) {
			// 0 prepares the returned id with processing still set; 1 shows the to-be-continued
			// message and any other value the load error, and message 7 then clears processing.
			if (result.intValue() == 0) {
				new EndFunctionPrepareTask().execute(new String[] { nextContentId });
			} else if (result.intValue() == 1) {
				handler.notifyError(context.getString(R.string.end_function_tobecontinued));
			} else {
				handler.notifyError(context.getString(R.string.end_function_error_fail_content_load));
			}
		}
	}

	public static class NextContentTaskBase extends AsyncTask<String, Void, Long> {
		public String nextContentId = null;
		public final Context context;
		public final MGPurchaseContentsManager purchaseManager;

		public NextContentTaskBase(Context context, MGPurchaseContentsManager purchaseManager, String startAction) {
			this.context = context;
			this.purchaseManager = purchaseManager;
		}

		@Override
		public Long doInBackground(String... params) {
			// Anything that is not a confirmed next id or a -1 server code returns -1.
			Long error = -1L;
			if (params.length == 0) {
				return error;
			}
			String currentContentId = params[0];
			// The network request runs on the background thread.
			MGConnectionManager.MGResponse response = MGConnectionManager.request(currentContentId);
			if (response != null && response.body != null) {
				// A zero result code with a body gives the next id as text; a server code of -1 is
				// mapped to 1, which the subclass shows as the to-be-continued message.
				int resultCode = MGConnectionManager.getErrorCode(response.resultCode);
				if (resultCode == 0) {
					// The body is decoded with the platform default charset; an id that fails the
					// availability filter counts as an error.
					String responseContentId = new String(response.body);
					if (findAvailableContent(responseContentId) == null) {
						return error;
					}
					nextContentId = responseContentId;
					return 0L;
				}
				if (resultCode == -1) {
					return 1L;
				}
			}
			return error;
		}

		/**
		 * Same availability filter as the end dialog's next row: known, available, not excluded,
		 * and either not hidden or completed.
		 */
		public MGOnlineContentsListItem findAvailableContent(String targetContentId) {
			MGOnlineContentsListItem item = purchaseManager.findContentsItem(targetContentId);
			if (item != null && StoreUtils.isAvailable(item) && !StoreConfig.isExcluded(item) && (!item.isHiddenContent() || item.isCompletedLocked())) {
				return item;
			}
			return null;
		}
	}

	/**
	 * 処理前チェックを行うAsyncTask
	 */
	class EndFunctionPrepareTask extends AsyncTask<String, Long, Long> {

		/** タスク開始時に指定されたコンテンツ情報 */
		public MGOnlineContentsListItem item = null;

		/** 閲覧終了確認ダイアログで続行が選択されたかどうか */
		public boolean isPurchaseRetry = false;

		/**
		 * @param params 一番目の引数は対象コンテンツのID
		 */
		@Override
		public Long doInBackground(String... params) {
			// Results: -1 unusable, 0 purchased and downloaded, 2 still needs a purchase or
			// rental, 1 otherwise. onPostExecute branches on these.
			Long error = -1L;
			if (params.length == 0) {
				return error;
			}
			String downloadItemContentsId = params[0];

			MGOnlineContentsListItem tmpItem = purchaseManager.findContentsItem(downloadItemContentsId);
			// Unknown, unavailable, excluded, or hidden-but-not-completed items fail at once.
			if (tmpItem == null || !StoreUtils.isAvailable(tmpItem) || StoreConfig.isExcluded(tmpItem) || (tmpItem.isHiddenContent() && !tmpItem.isCompletedLocked())) {
				return error;
			}

			String downloadItemId = tmpItem.contentsId;
			// The found item must carry exactly the requested id.
			if (downloadItemId == null || !downloadItemContentsId.equals(downloadItemId)) {
				return error;
			}

			// Purchased and downloaded items open with no further checks.
			if (tmpItem.isPurchasedAndDownloadedLocked()) {
				item = tmpItem;
				return 0L;
			}

			// Result 2 needs three things: the item is not completed, it is either not a web
			// purchase or an episode, and it is not the id saved by showShareDialog. Otherwise the
			// result is 1, which also uses up sharedContentId.
			if (!tmpItem.isCompletedLocked() && (!tmpItem.isWebPurchase() || MGContentsManager.isEpisode(downloadItemContentsId)) && !downloadItemContentsId.equals(sharedContentId)) {
				if (!tmpItem.isCompletedLocked()) {
					item = tmpItem;
					return 2L;
				}
				return error;
			}
			item = tmpItem;
			sharedContentId = null;
			return 1L;
		}

		@Override
		public void onPostExecute(final Long result) {
			// Publishes item as contentsItem under the lock, then branches on the result. The
			// finish warning is offered once: OK sets isPurchaseRetry and runs this method again
			// with the same result, so the second pass skips the warning.
			synchronized (EndFunction.this) {
				contentsItem = item;

				final boolean needFinishWarning;
				// The warning depends on the current content, not on the target item.
				if (!isPurchaseRetry && needsFinishWarning(contentId)) {
					needFinishWarning = true;
				} else {
					needFinishWarning = false;
				}

				MGDialogManager.TwinBtnAlertDlgListener twinBtnAlertDlgListener = new MGDialogManager.TwinBtnAlertDlgListener() {
					@Override
					public void onResult(boolean bOk) {
						if (bOk) {
							isPurchaseRetry = true;
							onPostExecute(result);
						} else {
							handler.notifyDismiss();
						}
					}
				};

				// Results 0 and 1, in either streaming mode, start reading, after the warning when
				// it is needed.
				if (result.intValue() == 0) {
					if (needFinishWarning) {
						showFinishWarningDialog(twinBtnAlertDlgListener);
						return;
					}
					startReading(item, streaming);
					return;
				}
				if (result.intValue() == 1 && streaming) {
					if (needFinishWarning) {
						showFinishWarningDialog(twinBtnAlertDlgListener);
						return;
					}
					startReading(item, streaming);
					return;
				}
				if (result.intValue() == 1 && !streaming) {
					if (needFinishWarning) {
						showFinishWarningDialog(twinBtnAlertDlgListener);
						return;
					}
					startReading(item, streaming);
					return;
				}
				// Result 2: offline ends at once, episodes go to the rental check priced by their
				// order code, and volumes go through the coin or price confirmation paths.
				if (result.intValue() == 2) {
					if (MGConnectionManager.isOffline()) {
						handler.notifyError(context.getString(R.string.contents_downloading_error));
						return;
					}
					if (MGContentsManager.isEpisode(item.getContentsId())) {
						// For episodes the warning is only offered for web-purchase items; others
						// go straight to the rental check.
						if (needFinishWarning && item.isWebPurchase()) {
							showFinishWarningDialog(twinBtnAlertDlgListener);
							return;
						}
						checkRentalAndStart(Integer.valueOf(item.getOrderCode()).intValue(), false, item);
						return;
					}
					if (needFinishWarning) {
						showFinishWarningDialog(twinBtnAlertDlgListener);
						return;
					}
					if (item.isCoinPayable()) {
						// Unlocked free target: when the current content is an episode with an
						// order code other than "0", the leave-viewer warning comes first and its
						// OK rents contentsItem; otherwise reading starts.
						if (isUnlockedFreeContent(item.getContentsId())) {
							MGOnlineContentsListItem currentItem = MGContentsManager.getOnlineContentsItem(contentId);
							if (currentItem == null) {
								return;
							}
							String rentalPrice = currentItem.getOrderCode();
							if (MGContentsManager.isEpisode(contentId) && rentalPrice != null && !rentalPrice.equals("0")) {
								showFinishViewerWarningDialog(false);
							} else {
								startReading(contentsItem, streaming);
							}
							return;
						}
						if (item.getIssueNumberStringLocked() == null) {
							// A missing issue number takes the same -6 failure path as the price
							// confirmation.
							connectionListener.onConnectionNotify(0, -6, contentsItem.getContentsId(), null, null);
							return;
						}
						// The issue number, read as an int, is passed as the price, with isVolume
						// true.
						checkRentalAndStart(Integer.valueOf(item.getIssueNumberStringLocked()).intValue(), true, item);
					} else {
						String answer;
						// Price label: a getVolumeLocked() value of 0 uses the JPY format of
						// getCodeFormatted; otherwise the code is divided by 100 for the USD
						// format, e.g. "499" is shown as 4.99.
						if (item.getVolumeLocked() == 0) {
							answer = String.format(context.getString(R.string.MGV_BOOKLIST_LABEL_FORMAT_PRICE_JPY), item.getCodeFormatted());
						} else {
							float price = Integer.valueOf(item.getCodeLocked()).intValue() / 100.0F;
							answer = String.format(context.getString(R.string.MGV_BOOKLIST_LABEL_FORMAT_PRICE_USD), StringUtils.formatPrice(price));
						}
						// Non-coin items get a price confirmation. OK goes to
						// purchaseConfirmListener; cancel and back show the end dialog again.
						purchaseDialog = new AlertDialog.Builder(context)
								.setTitle(R.string.end_function_purchase_confirmation)
								.setMessage(String.format(context.getString(R.string.end_function_purchase_confirmation_message), item.getTitle(), answer))
								.setPositiveButton(R.string.reader_ok, purchaseConfirmListener)
								.setNegativeButton(R.string.reader_cancel, purchaseCancelListener)
								.setOnCancelListener(purchaseDismissListener)
								.setOnKeyListener(new DialogInterface.OnKeyListener() {

									public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
										return MGDialogManager.isKeyBlocked(keyCode);
									}
								})
								.create();
						MGDialogManager.setBackKeyHandler(purchaseDialog);
						MGDialogManager.trackDialog(purchaseDialog, context);
						WindowUtil.setFullScreen(purchaseDialog.getWindow(), true);
						// The dialog is built and tracked even on a finishing Activity, but it is
						// shown only on a live one.
						if (isActive()) {
							purchaseDialog.show();
						}
					}
					return;
				}
				// Result -1 ends in the load error message, which also clears processing.
				handler.notifyError(context.getString(R.string.end_function_error_fail_content_load));
			}
		}

		/**
		 * True only when the current item is special, has an order code and is not a web purchase,
		 * and ownership is not being ignored.
		 */
		public final boolean needsFinishWarning(String idxContentId) {
			if (ignoreOwnership) {
				return false;
			}
			MGOnlineContentsListItem idxItem = MGContentsManager.getOnlineContentsItem(idxContentId);
			if (idxItem == null) {
				return false;
			}
			return idxItem.isSpecial() && idxItem.getOrderCode() != null && !idxItem.isWebPurchase();
		}

		/**
		 * Shows the finish warning with the caller's listener; OK runs the caller's retry.
		 */
		public final void showFinishWarningDialog(MGDialogManager.TwinBtnAlertDlgListener listener) {
			String message = context.getString(R.string.finish_viewer_warning_dlg_msg);
			String finishLabel = context.getString(R.string.finish_viewer_warning_dlg_finish);
			String cancelLabel = context.getString(R.string.dialog_cancel);
			MGDialogManager.showTwinButtonDialog(context, message, finishLabel, cancelLabel, listener);
		}

		/**
		 * A free episode (price 0, not a volume) needs a connection, resets ad hiding, updates the
		 * ad flag and goes to confirmation. Otherwise the stored rental right decides: none (-1)
		 * leads to the coin dialogs, offline reuses a local unexpired right, and online asks the
		 * server.
		 */
		public final void checkRentalAndStart(int price, final boolean isVolume, final MGOnlineContentsListItem targetItem) {
			if (!isVolume && price == 0) {
				if (MGConnectionManager.isOffline()) {
					showConnectErrorDialog();
					return;
				}
				ViewerUtil.resetHideAdvertisement(databaseManager);
				MGFiveAds.updateShowFlag(databaseManager, targetItem);
				startWithConfirmation(targetItem, isVolume);
				return;
			}
			int rentalRightId = databaseManager.getRentalRightId(targetItem.getContentsId());
			if (rentalRightId == -1) {
				requestShowBillingConfirmMessageIfHasEnoughCoins(isVolume);
				return;
			}
			if (MGConnectionManager.isOffline()) {
				// Offline, only purchased and downloaded items can use the stored right.
				if (!targetItem.isPurchasedAndDownloadedLocked()) {
					showConnectErrorDialog();
					return;
				}
				PpvRentalRight right = databaseManager.getRentalRight(targetItem.getContentsId());
				Date expireDate = right.getRentalStopDate();
				// Date.compareTo returns 1 only when the current Tokyo time is after the stop
				// date; a right with no stop date never expires here.
				if (expireDate != null && DateUtils.nowInTokyo().compareTo(expireDate) == 1) {
					showRentalFinishedDialog(targetItem.getContentsId(), targetItem.getTitle(), isVolume);
					return;
				}
				Date startDate = right.getRentalStartDate();
				// A missing start date falls back to the current time.
				Date rentalStartDate = startDate == null ? new Date() : startDate;
				purchaseManager.rentContent(targetItem, rentalStartDate);
				startWithConfirmation(targetItem, isVolume);
				return;
			}
			// Online, any result other than 0 is treated as a finished rental, which also deletes
			// the downloaded copy.
			ppvManager.getPpvRentalRight(rentalRightId, new PpvManager.GetPpvRentalRightListener() {
				@Override
				public void onGetPpvRentalRight(int resultCode, List<PpvRentalRight> rights) {
					if (resultCode == 0) {
						startWithConfirmation(targetItem, isVolume);
					} else {
						showRentalFinishedDialog(targetItem.getContentsId(), targetItem.getTitle(), isVolume);
					}
				}
			});
		}

		/**
		 * Deletes the downloaded copy before telling the user, then offers the coin purchase again
		 * once OK is tapped.
		 */
		public final void showRentalFinishedDialog(String targetContentId, String title, final boolean isVolume) {
			ViewerUtil.deleteDownloadContentsAndClear(purchaseManager, targetContentId);
			String message = String.format(context.getString(R.string.content_rental_finished), title);
			MGDialogManager.showMessageDialog(context, message, context.getString(R.string.MGV_DLG_LABEL_OK),
					new MGDialogManager.SingleBtnAlertDlgListener() {
						@Override
						public void onConfirm() {
							requestShowBillingConfirmMessageIfHasEnoughCoins(isVolume);
						}
					});
		}

		/**
		 * Fills contentsItem from the task's item if it was cleared. A non-zero or missing order
		 * code, while the current content is not an unlocked free one, first asks to leave the
		 * viewer; otherwise the item is stored and reading starts. Example: order code "0" skips
		 * the warning.
		 */
		public final void startWithConfirmation(MGOnlineContentsListItem targetItem, boolean isVolume) {
			if (targetItem == null) {
				return;
			}
			if (contentsItem == null) {
				contentsItem = item;
			}
			String rentalPrice = targetItem.getOrderCode();
			if (rentalPrice == null || !rentalPrice.equals("0")) {
				if (!isUnlockedFreeContent(contentId)) {
					showFinishViewerWarningDialog(isVolume);
					return;
				}
			}
			databaseManager.storeOnlineContentsListItem(contentsItem);
			startReading(contentsItem, streaming);
		}

		public final void requestShowBillingConfirmMessageIfHasEnoughCoins(final boolean isVolume) {
			// Content read on the web (a link content) fetches its work's link contents first and only then shows the series
			// dialog. Any failure just closes the progress.
			if (item.isWebPurchase()) {
				if (contentsItem == null) {
					contentsItem = item;
				}
				purchaseManager.getLinkContents(contentsItem.getExtraText4(), new MGPurchaseContentsManager.GetLinkContentListener() {
					@Override
					public void onGetLinkContent(CoinManager.CoinManagerResponse response, List<String> linkContentIds) {
						if (response != null && response.getResult() == CoinManager.CoinManagerResult.RESULT_OK) {
							requestCoinInfoForSeries(isVolume);
						} else {
							handler.notifyDismiss();
						}
					}
				});
				return;
			}
			// Only RESULT_OK with error code 0 shows a dialog: volumes get the volume dialog,
			// episodes the series dialog. A null response or null info only logs.
			coinManager.getCoinInfo(new CoinManager.GetCoinInfoListener() {
				@Override
				public void onGetCoinInfo(CoinManager.CoinManagerResponse response, CoinInfo info) {
					if (response != null && info != null) {
						if (response.getResult() == CoinManager.CoinManagerResult.RESULT_OK && response.getErrorCode() == 0) {
							if (isVolume) {
								showVolumePurchaseDialog(info);
								return;
							}
							showSeriesPurchaseDialog(info, isVolume);
						}
						return;
					}
					Log.e("PUBLIS", "EndFunctionPrepareTask::requestShowBillingConfirmMessageIfHasEnoughCoins onGetCoinInfo null");
				}
			});
		}

		/**
		 * Fetches coin info and passes it to consumePpv for contentsItem; any failure queues
		 * message 3.
		 */
		private void requestCoinInfoForRental(final boolean isVolume) {
			coinManager.getCoinInfo(new CoinManager.GetCoinInfoListener() {
				@Override
				public void onGetCoinInfo(CoinManager.CoinManagerResponse response, CoinInfo info) {
					if (response != null && info != null && response.getResult() == CoinManager.CoinManagerResult.RESULT_OK) {
						consumePpv(isVolume, contentsItem.contentsId, info, isVolume);
						return;
					}
					handler.notifyDismiss();
				}
			});
		}

		/**
		 * Fetches coin info for the series dialog; any failure queues message 3.
		 */
		private void requestCoinInfoForSeries(final boolean isVolume) {
			coinManager.getCoinInfo(new CoinManager.GetCoinInfoListener() {
				@Override
				public void onGetCoinInfo(CoinManager.CoinManagerResponse response, CoinInfo info) {
					if (response != null && info != null && response.getResult() == CoinManager.CoinManagerResult.RESULT_OK) {
						showSeriesPurchaseDialog(info, isVolume);
						return;
					}
					handler.notifyDismiss();
				}
			});
		}

		/**
		 * Issue number 0 builds a free read dialog without the balance; other values show the
		 * formatted issue number and the coin count. Positive logs the event and reads the task's
		 * item.
		 */
		public final void showVolumePurchaseDialog(CoinInfo info) {
			int coinCount = info.getCoinCount();
			CoinConsumptionDialog.DialogOnClickListener clickListener = new CoinConsumptionDialog.DialogOnClickListener() {
				@Override
				public void onPositive() {
					trackReadByCoin("read_by_coin", item.getContentsId(), item.getTitle(), true);
					startReading(item, streaming);
				}

				@Override
				public void onNegative() {
					trackReadByCoin("cancel", item.getContentsId(), item.getTitle(), true);
					handler.notifyDismiss();
				}
			};
			Resources res = context.getResources();
			CoinConsumptionDialog dialog;
			if (Integer.valueOf(item.getIssueNumberStringLocked()).intValue() == 0) {
				CoinConsumptionDialog.Builder builder = new CoinConsumptionDialog.Builder((Activity) context)
						.setDialogTitle(String.format(res.getString(R.string.coin_dialog_volume_purchase_title_free), item.getTitle()))
						.setNegativeButtonText(res.getString(R.string.coin_dialog_cancel_button))
						.setPositiveButtonText(res.getString(R.string.coin_dialog_read_button))
						.setListener(clickListener).setEpisodeFlag(false);
				dialog = MGDialogManager.showCoinConsumptionDialog(builder);
			} else {
				CoinConsumptionDialog.Builder builder = new CoinConsumptionDialog.Builder((Activity) context)
						.setDialogTitle(String.format(res.getString(R.string.coin_dialog_volume_purchase_title), item.getIssueNumberFormatted(), item.getTitle()))
						.setOwnCoinText(res.getString(R.string.coin_dialog_own_text))
						.setOwnCoinValue(StringUtils.formatNumber(coinCount))
						.setNegativeButtonText(res.getString(R.string.coin_dialog_cancel_button))
						.setPositiveButtonText(res.getString(R.string.coin_dialog_purchase_button))
						.setListener(clickListener).setEpisodeFlag(false);
				dialog = MGDialogManager.showCoinConsumptionDialog(builder);
			}
			dialog.setPositiveEnabled(true);
		}

		public final void showSeriesPurchaseDialog(CoinInfo info, final boolean isVolume) {
			CoinConsumptionDialog.DialogOnClickListener clickListener = new CoinConsumptionDialog.DialogOnClickListener() {
				@Override
				public void onPositive() {
					trackReadByCoin("read_by_coin", item.getContentsId(), item.getTitle(), false);
					MGOnlineContentsListItem currentItem = MGContentsManager.getOnlineContentsItem(contentId);
					if (currentItem == null) {
						return;
					}
					// A current content read on the web (link content) consumes coins through consumePpv.
					// Otherwise it requests a plain PPV rental.
					if (currentItem.isWebPurchase()) {
						requestCoinInfoForRental(isVolume);
					} else {
						startPpvRental(isVolume);
					}
				}

				@Override
				public void onNegative() {
					trackReadByCoin("cancel", item.getContentsId(), item.getTitle(), false);
					handler.notifyDismiss();
				}
			};
			// タイトルの[]内をサブタイトルとして切り出す
			String title = item.getTitle();
			// Example: "[12]Title" gives the subtitle "12" and the title "Title". Without both
			// brackets the whole title stays and subTitle is null.
			int leftIndex = title.indexOf("[");
			int rightIndex = title.indexOf("]");
			String subTitle;
			if (leftIndex >= 0 && rightIndex >= 0) {
				subTitle = title.substring(leftIndex + 1, rightIndex);
				title = title.substring(rightIndex + 1);
			} else {
				subTitle = null;
			}

			Resources res = context.getResources();
			// This title variant asks to finish the viewer when needsFinishWarning holds for the
			// current content.
			String dialogTitle = needsFinishWarning(contentId)
					? String.format(res.getString(R.string.coin_dialog_series_purchase_title_with_finish_confirm), item.getSeriesName())
					: String.format(res.getString(R.string.coin_dialog_series_purchase_title), item.getSeriesName());
			CoinConsumptionDialog.Builder builder = new CoinConsumptionDialog.Builder((Activity) context)
					.setEpisodeNumber(subTitle).setSubtitle(title).setDialogTitle(dialogTitle)
					.setOwnCoinText(res.getString(R.string.coin_dialog_own_text))
					.setOwnCoinValue(info.getDisplayBalance())
					.setNegativeButtonText(res.getString(R.string.coin_dialog_cancel_button))
					.setPositiveButtonText(res.getString(R.string.coin_dialog_read_button))
					.setListener(clickListener);
			CoinConsumptionDialog dialog = MGDialogManager.showCoinConsumptionDialog(builder);
			dialog.setContentsItem(item);
			dialog.setPositiveEnabled(true);
			// Kept on EndFunction after the dialog is shown.
			coinInfo = info;
		}

		/**
		 * Rents targetContentId with contentsItem's getExtraText4 value. Result 0 reads
		 * contentsItem; any other result shows the purchase error with isVolumeRental.
		 */
		public final void consumePpv(boolean isVolume, String targetContentId, final CoinInfo info, final boolean isVolumeRental) {
			PpvManager.PostPpvRentalRightListener ppvResultListener = new PpvManager.PostPpvRentalRightListener() {
				@Override
				public void onPostPpvRentalRight(int result, PpvRentalRight right) {
					if (result == 0) {
						startReading(contentsItem, streaming);
					} else {
						showPurchaseErrorDialog(result, isVolumeRental);
					}
				}
			};
			// Volumes and episodes send the same rental request.
			if (isVolume) {
				ppvManager.requestRental(null, contentsItem.getExtraText4(), targetContentId, ppvResultListener);
			} else {
				ppvManager.requestRental(null, contentsItem.getExtraText4(), targetContentId, ppvResultListener);
			}
		}
	}
}
