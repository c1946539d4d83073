/*
 * Observer that turns billing purchase results into contents status changes, buyer notifications,
 * downloads and analytics events. update dispatches on the request code. An empty result either
 * finishes the restore step or is matched to a single outstanding buy. Codes 6 and 12 are
 * processed on an AsyncTask, and other codes are processed inline. Each purchased entry is mapped
 * to a billing result and passed to checkBillingResultAndDoCheckOrder, which finds the item, may
 * drop its buy record, and acts on the result. onRestoreResultCode then releases pending items
 * and, once the restore preference is set, requests a contents sync or defers it.
 */
package com.talbeza.android.sh_onepiece.common;

import com.talbeza.android.util.LogOutline;

import android.util.Log;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.analytics.AnalyticsConfig;
import com.talbeza.android.sh_onepiece.inapp_billing.BillingConsts;
import com.talbeza.android.sh_onepiece.inapp_billing.BillingPurchaseResult;
import com.talbeza.android.sh_onepiece.sync.SyncConfig;

import java.util.Date;
import java.util.Observable;
import java.util.Observer;

/*
 * MGPurchaseContentsManager
 * 内部のアクセスレベルがpublicのインナークラスをこのファイルに定義する。
 */
public class MGPurchaseContentsManager$22  implements Observer {

	public MGPurchaseContentsManager$22( MGPurchaseContentsManager outer ) {
		this.outer = outer;
	}

	public final MGPurchaseContentsManager outer;

	/**
	 * Static bridge that lets the background task call the instance method on the observer it
	 * holds.
	 */
	public static void callProcessPurchasedData(MGPurchaseContentsManager$22 observer, BillingPurchaseResult result) {
		observer.processPurchasedData(result);
	}

	public final void processPurchasedData(BillingPurchaseResult result) {
		// Entries are handled in list order; a null entry is logged with its index and skipped,
		// and an entry without a contentsId is skipped without logging.
		for (int count = 0; count < result.purchasedDataList.size(); count++) {
			BillingPurchaseResult.PurchasedData data = result.purchasedDataList.get(count);
			if (data == null) {
				LogOutline.logWithIndex("MGPurchaseContentsManager:mObserver received purchased_data == null cnt = ", count, "PUBLIS");
				continue;
			}
			if (data.contentsId == null) continue;
			BillingConsts.PurchaseState[] states = BillingConsts.PurchaseState.values();
			// purchaseState is used as an index into the PurchaseState values; any value outside 0
			// to length-1, such as -1, is treated as CANCELED.
			MGPurchaseContentsManager.BILLING_RESULT checkedResult = MGPurchaseContentsManager.toBillingResult(outer, result, (data.purchaseState >= 0 && data.purchaseState < states.length) ? states[data.purchaseState] : BillingConsts.PurchaseState.CANCELED);
			checkBillingResultAndDoCheckOrder(checkedResult, result, data.contentsId, data.promotionId);
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		// A data object of any other type throws ClassCastException here.
		final BillingPurchaseResult result = (BillingPurchaseResult) data;
		// An empty or missing list takes one of three paths: codes 6 and 12 go straight to
		// onRestoreResultCode; codes 107 and 113 first report an error to any outstanding buys;
		// any other code is handled only when exactly one buy is outstanding.
		if ((result.purchasedDataList == null) || (result.purchasedDataList.size() == 0)) {
			if ((result.requestCode != 6) && (result.requestCode != 12)) {
				if ((result.requestCode == 107) || (result.requestCode == 113)) {
					// The billing error is sent only when some buy is waiting; the message may be
					// null, for example when resultCode is 1000.
					if ((MGPurchaseContentsManager.getBuyContentsMap(outer) != null) && (!MGPurchaseContentsManager.getBuyContentsMap(outer)
							.isEmpty())) {
						String error_message = getErrorMessage(result);
						MGPurchaseContentsManager.notifyBillingError(outer, error_message, -100, null, null);
					}
					onRestoreResultCode(result.requestCode);
					return;
				}
				// With exactly one buy in progress, the empty result is given to that buy's
				// contents id and mapped with no purchase state; with several buys nothing is
				// done.
				boolean requestResultByIntent = MGPurchaseContentsManager.getBuyContentsMap(outer).size() == 1;
				if (requestResultByIntent) {
					final BillingPurchaseResult purchaseResultOfCancel = result;
					MGPurchaseContentsManager.BILLING_RESULT checkedResultOfCancel = MGPurchaseContentsManager.toBillingResult(outer, purchaseResultOfCancel, null);
					String contentsIdOfCancel = (String) MGPurchaseContentsManager.getBuyContentsMap(outer).keySet().iterator().next();
					checkBillingResultAndDoCheckOrder(checkedResultOfCancel, /*purchaseResult*/purchaseResultOfCancel, contentsIdOfCancel, null);
				}
				return;
			}
			onRestoreResultCode(result.requestCode);
			return;
		}
		int requestCode = result.requestCode;
		if ( (requestCode == 6)
				|| (requestCode == 12)) {
			// For codes 6 and 12, processing runs on a background task, and onRestoreResultCode is
			// called from its onPostExecute rather than here.
			new MGPurchaseContentsManager$22$1(this, result).execute((Void) null);
		} else {
			processPurchasedData(result);
			// After inline processing, codes 107 and 113 finish through onRestoreResultCode; other
			// codes end here.
			requestCode = result.requestCode;
			if ((requestCode == 107
					|| requestCode == 113)) {
				onRestoreResultCode(result.requestCode);
			}
		}
	}

	/**
	 * Static bridge called from the background task's onPostExecute.
	 */
	public static void callOnRestoreResultCode(MGPurchaseContentsManager$22 observer, int requestCode) {
		observer.onRestoreResultCode(requestCode);
	}

	public final void onRestoreResultCode(int requestCode) {
		// For codes 6 and 12, the preference is written as "true" only when the manager still
		// reports that restore transactions are needed.
		if(requestCode == 6 || requestCode == 12) {
			if(outer.shouldRestoreTransactions()) {
				// 保存
				MGPurchaseContentsManager.getAppDataStore(outer).putPreference("APPDATA_KEY_ALREADY_RUN_RESTORE_TRANSACTIONS", Boolean.TRUE.toString());
			}
		}
		// Each call releases the items still pending, and their buyers get an error code derived
		// from requestCode.
		MGPurchaseContentsManager$22$2 runner = new  MGPurchaseContentsManager$22$2(MGPurchaseContentsManager$22.this, requestCode);
		outer.runContentsListOperation( runner );

		// No sync is requested until the preference holds "true"; Boolean.valueOf returns false
		// for a missing (null) value.
		final boolean isRestoreTransaction = Boolean.valueOf(MGPurchaseContentsManager.getAppDataStore(outer).getPreference("APPDATA_KEY_ALREADY_RUN_RESTORE_TRANSACTIONS"));
		if(!isRestoreTransaction) {
			return;
		}
		// If a sync is already running, the request is deferred through the pending flag instead
		// of starting a second one.
		if (!outer.isSyncing()) {
			MGPurchaseContentsManager.getSyncManager(outer).requestSync(SyncConfig.SyncType.CONTENTSLIST_CONTENTS_LIST_ITEM, true);
		} else {
			MGPurchaseContentsManager.setSyncPending(outer, true);
		}
	}

	/**
	 * Finds the item a billing result belongs to and acts on it; it returns early when the item is
	 * missing or already billed, but a refund is still processed for an item that is already
	 * billed.
	 */
	public final void checkBillingResultAndDoCheckOrder(MGPurchaseContentsManager.BILLING_RESULT checkedResult, final BillingPurchaseResult purchaseResult, String contentsIdByReceipt, final String promotionId) {
		String contentsId = null;
		// With no receipt contents id, and for results other than the two restore-transaction
		// results, the id comes from the buy map only when the map holds exactly one entry; for
		// example, two outstanding buys are logged and ignored.
		if ( (contentsIdByReceipt == null) && (checkedResult != MGPurchaseContentsManager.BILLING_RESULT.RESULT_OK_RESTORE_TRANSACTION) && (checkedResult != MGPurchaseContentsManager.BILLING_RESULT.RESULT_NG_RESTORE_TRANSACTION)) {
			boolean requestResultByIntent = MGPurchaseContentsManager.getBuyContentsMap(outer).size() == 1;
			if (!requestResultByIntent) {
				Log.e("PUBLIS", LogOutline.newBuilder("MGPurchaseContentsManager:## checkBillingResultAndDoCheckOrder size != 1 size=")
						.append(MGPurchaseContentsManager.getBuyContentsMap(outer).size()).toString());
				return;
			}
			contentsId = (String) MGPurchaseContentsManager.getBuyContentsMap(outer).keySet().iterator().next();
		} else {
			contentsId = contentsIdByReceipt;
		}
		final MGOnlineContentsListItem onlineContentsListItem = MGContentsManager.getOnlineContentsItem(contentsId);

		if ((onlineContentsListItem == null) || ((onlineContentsListItem.isBillingCompleted()) && (checkedResult != MGPurchaseContentsManager.BILLING_RESULT.RESULT_REFUNDED))) {
			LogOutline.logWithBuilder(LogOutline.newBuilder("MGPurchaseContentsManager:checkBillingResultAndDoCheckOrder item == null or isBillingAlreadyReplyed == true, cid="),
					onlineContentsListItem == null ? null : onlineContentsListItem.contentsId, "PUBLIS");
			return;
		}

		final MGPurchaseContentsManager.BuyContentsInfo buyInfo = MGPurchaseContentsManager.getBuyContentsInfo(outer, onlineContentsListItem.contentsId);
		final MGTaskManager.ConnectionNotifyListener buyListener = (buyInfo != null) ? buyInfo.notifyListener : null;

		// The buy record is kept for RESULT_DO_RESTORE_TRANSACTION, RESULT_REFUNDED and
		// RESULT_IGNORE and removed for all other results; buyInfo and buyListener were read first
		// so they stay usable below.
		if ((checkedResult != MGPurchaseContentsManager.BILLING_RESULT.RESULT_DO_RESTORE_TRANSACTION) && (checkedResult != MGPurchaseContentsManager.BILLING_RESULT.RESULT_REFUNDED) && (checkedResult != MGPurchaseContentsManager.BILLING_RESULT.RESULT_IGNORE)) {
			outer.removeBuyContentsInfo(onlineContentsListItem.contentsId);
		}
		int resultCode;
		// The branches test the enum ordinal, so reordering the BILLING_RESULT constants changes
		// which branch runs.
		switch (checkedResult.ordinal()) {
			case 0:
				// With a buy record, the item is marked billed and a download starts, unless a
				// check-order listener exists and returns true. Without a buy record, an item that
				// is not completed only moves to purchased-and-not-downloaded with the current
				// date.
				if (buyInfo != null) {
					onlineContentsListItem.setBillingCompleted(true);
					MGPurchaseContentsManager.OnCheckOrderNotifyListener checkOrderListener = buyInfo.checkOrderListener;
					if (checkOrderListener == null || (!checkOrderListener.onCheckOrder(0, MGPurchaseContentsManager.OnCheckOrderNotifyListener.CheckOrderType.BILLING, null)) ) {
						MGPurchaseContentsManager.getDownloadManager(outer).startDownload(onlineContentsListItem.contentsId, false, buyListener, new DownloadPlan(buyInfo.downloadPlanType, onlineContentsListItem.isAvailableAndSpecial(), buyInfo.resumeDownload, false), true);
					}
				}
				else {
					if(!onlineContentsListItem.isCompletedLocked())
					{
						Date date = new Date();
						outer.updateLastUpdateDate(onlineContentsListItem.contentsId, date);
						onlineContentsListItem.setStatusLocked(ContentsListStatus.ContentsStatus.PURCHASED_AND_NODOWNLOADED);
					}
				}
				// The price is parsed from the item's code string; "300" gives 300.0, while null
				// or a non-number leaves 0.
				double price = 0;
				if(onlineContentsListItem.getCodeLocked() != null) {
					try {
						price = Double.parseDouble(onlineContentsListItem.getCodeLocked());
					} catch(NumberFormatException exception) {
						exception.printStackTrace();
					}
				}
				// The purchase process defaults to NORMAL; a buy record's value replaces it unless
				// that value is null or NONE.
				MGPurchaseContentsManager.PurchaseProcess purchaseProcess = MGPurchaseContentsManager.PurchaseProcess.NORMAL;
				if (buyInfo != null) {
					if(buyInfo.purchaseProcess != null
							&& buyInfo.purchaseProcess != MGPurchaseContentsManager.PurchaseProcess.NONE)
					{
						purchaseProcess = buyInfo.purchaseProcess;
					}
				}

				String currency = null;
				// Volume 0 maps to JPY and 1 maps to USD; any other value sends a null currency.
				if (onlineContentsListItem.getVolumeLocked() == 0) {
					currency = "JPY";
				} else if (onlineContentsListItem.getVolumeLocked() == 1) {
					currency = "USD";
				}
				AnalyticsConfig.action.sendPurchase(onlineContentsListItem.contentsId, onlineContentsListItem.getTitle(), onlineContentsListItem.getContentsType().toString(), price, 1,
						purchaseProcess.toString(), promotionId, price, currency);
				break;
			case 1:
				// This branch marks an item that is not completed as purchased, keeps its existing
				// last update date, then reports -101 to the buyer.
				if(!onlineContentsListItem.isCompletedLocked()) {
					outer.updateLastUpdateDate(onlineContentsListItem.contentsId, onlineContentsListItem.getLastUpdateDateLocked());
					onlineContentsListItem.setStatusLocked(ContentsListStatus.ContentsStatus.PURCHASED_AND_NODOWNLOADED);
				}
				MGPurchaseContentsManager.notifyPurchaseResult(outer, -101, onlineContentsListItem, null, buyListener);
				break;
			case 3:
				// When there is an error message, the status is refreshed and a billing error is
				// reported; without one, control falls through to the shared result notification.
				String errorMsg = getErrorMessage(purchaseResult);
				if(errorMsg != null) {
					onlineContentsListItem.refreshStatus();
					MGPurchaseContentsManager.notifyBillingError(outer, errorMsg, -100, onlineContentsListItem, buyListener);
					return;
				}
				// エラーメッセージがなければ通常の結果通知へ
			case 2:
			case 5:
				// RESULT_CANCEL reports -101; any other result reaching here reports -100.
				resultCode = checkedResult != MGPurchaseContentsManager.BILLING_RESULT.RESULT_CANCEL ? -100
						: -101;
				MGPurchaseContentsManager.notifyPurchaseResult(outer, resultCode, onlineContentsListItem,
						null, buyListener);
				break;
			case 8:
				// For a completed item, status filter 67 decides between starting a redownload and
				// reporting -26; an item that is not completed only has its status recomputed.
				if(onlineContentsListItem.isCompletedLocked())
				{
					if (onlineContentsListItem.matchesStatusFilterLocked(67))
					{
						MGPurchaseContentsManager.startRedownload(outer, onlineContentsListItem, buyListener);
					}
					else
					{
						MGPurchaseContentsManager.notifyPurchaseResult(outer, -26, onlineContentsListItem, null, buyListener);
					}
				}
				else
				{
					onlineContentsListItem.refreshStatus();
				}
				break;
			default:
				// Ordinals without a branch, such as 4, 6 and 7, are only logged.
				LogOutline.logWithValue("MGPurchaseContentsManager:checkBillingResultAndDoCheckOrder default checkedResult=", checkedResult, "PUBLIS");
				break;
		}
	}

	public final String getErrorMessage(BillingPurchaseResult result) {
		// resultCode 1000 gives no message; otherwise the text depends on the request code, and
		// codes other than 107, 109 and 113 give null.
		if (result.resultCode == 1000) {
			return null;
		}
		int requestCode = result.requestCode;
		switch (requestCode) {
			case 107:
				return outer.context.getString(R.string.billing_failed_restore_transaction);
			case 109:
				return outer.context.getString(R.string.billing_not_add_purchase_history);
			case 113:
				return outer.context.getString(R.string.billing_failed_reject_restore_transaction);
			default:
				return null;
		}
	}

}
