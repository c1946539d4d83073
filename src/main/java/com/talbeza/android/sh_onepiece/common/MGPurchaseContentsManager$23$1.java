/*
 * Coin info callback for a coin purchase. It reads the clicked item again and computes the coin
 * cost of that item or of the whole multi-checkout list. It then either reports an error through
 * PurchaseNotifyListener.postResult or posts the confirmation step to the manager's handler with
 * the current coin count.
 */
package com.talbeza.android.sh_onepiece.common;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/*
 * MGPurchaseContentsManager
 * 内部のアクセスレベルがpublicのインナークラスをこのファイルに定義する。
 */
public class MGPurchaseContentsManager$23$1 implements CoinManager.GetCoinInfoListener {

	public MGPurchaseContentsManager$23$1( PurchaseNotifyListener outer, String contentsId ) {
		this.outer = outer;
		this.contentsId = contentsId;
	}

	public final PurchaseNotifyListener outer;
	public final String contentsId;

	@Override
	public void onGetCoinInfo(CoinManager.CoinManagerResponse coinManagerResponse, CoinInfo coinInfo) {
		final	MGOnlineContentsListItem clickedContentsItem = MGContentsManager.getOnlineContentsItem(contentsId);
		// A missing item, or one without an issue number string, cannot be priced, so its buy
		// record is dropped and the record's listener gets -1.
		if ((clickedContentsItem == null) || (clickedContentsItem.getIssueNumberStringLocked() == null)) {
			MGPurchaseContentsManager.BuyContentsInfo buyInfo = MGPurchaseContentsManager.getBuyContentsInfo(outer.manager, contentsId);
			outer.manager.removeBuyContentsInfo(contentsId);
			if (buyInfo != null && buyInfo.notifyListener != null)
				buyInfo.notifyListener.onConnectionNotify(0,
						-1, contentsId, null, null);
			return;
		}
		// A failed response reports its own error code; a null response or null coin info reports
		// -1.
		if (coinManagerResponse != null && coinInfo != null) {
			if (coinManagerResponse.getResult() != CoinManager.CoinManagerResult.RESULT_OK) {
				List<MGLightContentsListItem> clickedItems = new ArrayList<MGLightContentsListItem>();
				clickedItems.add(new MGLightContentsListItem(clickedContentsItem));
				PurchaseNotifyListener.postResult(outer, coinManagerResponse.getErrorCode(), contentsId, clickedItems);
				return;
			}
		} else {
			Log.e("PUBLIS","MGPurchaseContentsManager:requestShowBillingConfirmMessageIfHasEnoughCoins onGetCoinInfo null");
			List<MGLightContentsListItem> clickedItems = new ArrayList<MGLightContentsListItem>();
			clickedItems.add(new MGLightContentsListItem(clickedContentsItem));
			PurchaseNotifyListener.postResult(outer, -1, contentsId, clickedItems);
			return;
		}

		// コインがある場合の処理
		final int coin = coinInfo.getCoinCount();

		int purchaseCoinCount = 0;
		List<String> targetIdSet = MGPurchaseContentsManager.getMultiCheckoutContentIds(outer.manager);
		// The cost is the issue number string read as an integer. With a multi-checkout list it is
		// the sum over the listed ids, skipping ids with no item; for example, "30" and "50" give
		// 80. A non-numeric string throws NumberFormatException.
		if (targetIdSet == null) {
			purchaseCoinCount = Integer.valueOf(clickedContentsItem.getIssueNumberStringLocked()).intValue();
		}
		else {
			for (String targetId : (List<String>) MGPurchaseContentsManager.getMultiCheckoutContentIds(outer.manager)) {
				MGOnlineContentsListItem item = MGContentsManager
						.getOnlineContentsItem(targetId);
				if (item == null) {
					continue;
				}
				purchaseCoinCount += Integer.valueOf(item.getIssueNumberStringLocked())
						.intValue();
			}
		}

		// Limited coins count only for special items. A special item costing 80 with 100 limited
		// coins passes whatever the total coin count is. A non-special item costing 80 with only
		// 50 coins gets -28.
		boolean notEnoughCoin = !clickedContentsItem.isSpecial() || coinInfo.getLimitedCoinCount() < purchaseCoinCount;
		if (notEnoughCoin) {
			if (coin < purchaseCoinCount) {
				List<MGLightContentsListItem> itemList = new ArrayList<MGLightContentsListItem>();
				itemList.add(new MGLightContentsListItem(clickedContentsItem));
				PurchaseNotifyListener.postResult(outer, -28, contentsId, itemList);
				return;
			}
		}

		// The confirmation dialog is built in a runnable posted to the manager's handler rather
		// than inside this callback.
		MGPurchaseContentsManager.getHandler(outer.manager).post( new MGPurchaseContentsManager$23$2(outer, contentsId, coin) );
	}
}
