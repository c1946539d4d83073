/*
 * Runnable that shows the coin consumption confirmation dialog for one content and wires up its
 * buttons. It checks the item again and refuses when a dialog is already stored on the manager.
 * Otherwise it builds the dialog with the title and owned coin count, stores it on the manager,
 * and enables the purchase button only after a 500 ms delay. The positive button starts the
 * purchase and the negative button reports failure; both send an analytics event, then dismiss and
 * clear the stored dialog so a later run can show a new one.
 */
package com.talbeza.android.sh_onepiece.common;

import android.content.res.Resources;

import com.talbeza.android.sh_onepiece.R;
import com.talbeza.android.sh_onepiece.analytics.AnalyticsConfig;
import com.talbeza.android.sh_onepiece.store.view.CoinConsumptionDialog;
import com.talbeza.android.sh_onepiece.util.StringUtils;
import com.talbeza.android.sh_onepiece.viewer.common.ViewerUtil;

/*
 * MGPurchaseContentsManager
 * 内部のアクセスレベルがpublicのインナークラスをこのファイルに定義する。
 */
public class MGPurchaseContentsManager$23$2 implements Runnable {

	public MGPurchaseContentsManager$23$2( final PurchaseNotifyListener outer, String contentsId, final int coinAmount ) {
		this.outer = outer;
		this.contentsId = contentsId;
		this.coinAmount = coinAmount;
	}

	public final PurchaseNotifyListener outer;
	public final String contentsId;
	public final int coinAmount;

	@Override
	public void run() {
		final MGOnlineContentsListItem item = MGContentsManager.getOnlineContentsItem(contentsId);
		// The item is read again when this runnable executes; if it is missing, the buy record is
		// dropped and -1 is reported.
		if ((item == null) || (item.getIssueNumberStringLocked() == null)) {
			MGPurchaseContentsManager.BuyContentsInfo buyInfo = MGPurchaseContentsManager
					.getBuyContentsInfo(outer.manager, contentsId);
			outer.manager.removeBuyContentsInfo(contentsId);
			if (buyInfo != null && buyInfo.notifyListener != null)
				buyInfo.notifyListener.onConnectionNotify(0,
						-1, contentsId, null, null);
			return;
		}
		// Only one dialog can be stored per manager; a second request is reported as a failure
		// instead of opening another dialog.
		if (MGPurchaseContentsManager.getCoinConsumptionDialog(outer.manager) != null) {
			PurchaseNotifyListener.notifyFailure(outer, contentsId, item);
			return;
		}
		CoinConsumptionDialog.DialogOnClickListener listener = new CoinConsumptionDialog.DialogOnClickListener() {
			@Override
			public void onPositive() {
				// 購入実行
				outer.startBuyContent(contentsId);

				// The content's rights type picks the event action name; the label is read_by_coin
				// here and cancel on the negative path.
				String defaultAction = ViewerUtil.isFreeOrPayRights(contentsId) ? "read_episode_by_coin" : "read_by_coin";
				AnalyticsConfig.action.sendEvent(defaultAction,
						"read_by_coin", item.getExtraText4(),
						item.getTitle(), null, null);

				// The stored dialog may already be null, so the check avoids calling dismiss on
				// null.
				if (MGPurchaseContentsManager.getCoinConsumptionDialog(outer.manager) == null) {
					return;
				}
				MGPurchaseContentsManager.getCoinConsumptionDialog(outer.manager).dismiss();
				MGPurchaseContentsManager.setCoinConsumptionDialog(outer.manager, (CoinConsumptionDialog) null);
			}

			@Override
			public void onNegative() {
				// 購入失敗
				PurchaseNotifyListener.notifyFailure(outer, contentsId, item);

				String defaultAction = ViewerUtil.isFreeOrPayRights(contentsId) ? "read_episode_by_coin" : "read_by_coin";
				AnalyticsConfig.action.sendEvent(defaultAction,
						"cancel", item.getExtraText4(),
						item.getTitle(), null, null);

				if (MGPurchaseContentsManager.getCoinConsumptionDialog(outer.manager) == null) {
					return;
				}
				MGPurchaseContentsManager.getCoinConsumptionDialog(outer.manager).dismiss();
				MGPurchaseContentsManager.setCoinConsumptionDialog(outer.manager, (CoinConsumptionDialog) null);
			}
		};
		Resources resources = outer.manager.context.getResources();
		CoinConsumptionDialog.Builder builder = new CoinConsumptionDialog.Builder(MGPurchaseContentsManager.getActivity(outer.manager))
				.setDialogTitle(String.format(resources.getString(R.string.coin_dialog_volume_purchase_title),
						item.getSeriesName(), item.getTitle()))
				.setOwnCoinText(resources.getString(R.string.coin_dialog_own_text))
				.setOwnCoinValue(StringUtils.formatNumber(coinAmount))
				.setNegativeButtonText(resources.getString(R.string.coin_dialog_cancel_button))
				.setPositiveButtonText(resources.getString(R.string.coin_dialog_purchase_button))
				.setEpisodeFlag(false)
				.setListener(listener);

		MGPurchaseContentsManager.getActivity(outer.manager);
		// The dialog is stored on the manager before the delayed task runs, because that task
		// looks it up through the manager.
		MGPurchaseContentsManager.setCoinConsumptionDialog(outer.manager, MGDialogManager.showCoinConsumptionDialog(builder));
		// 購入ボタンを遅延して有効化
		MGPurchaseContentsManager.getHandler(outer.manager).postDelayed( new Runnable()  {
			@Override
			public void run() {
				CoinConsumptionDialog dialog = MGPurchaseContentsManager.getCoinConsumptionDialog(outer.manager);
				if (dialog != null) {
					dialog.setPositiveEnabled(true);
				}
			}
		}, 500L );
	}
}
