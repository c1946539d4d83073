/*
 * Contents list operation that releases each item still pending. It clears the pending flag and
 * recomputes the item's status; if a buy record exists, it notifies that record's listener with an
 * error code and then removes the record.
 */
package com.talbeza.android.sh_onepiece.common;

import java.util.List;

/*
 * MGPurchaseContentsManager
 * 内部のアクセスレベルがpublicのインナークラスをこのファイルに定義する。
 */
public class MGPurchaseContentsManager$22$2 implements MGContentsManager.ContentsListOperationRunner {

	public MGPurchaseContentsManager$22$2(MGPurchaseContentsManager$22 parent, int requestCode){
		this.parent = parent;
		this.requestCode = requestCode;
	}

	public final MGPurchaseContentsManager$22 parent;
	public final int requestCode;

	@Override
	public int operate(List<MGOnlineContentsListItem> contentsList) {
		for (MGOnlineContentsListItem l : contentsList) {
			if(!l.isPendingLocked())  continue;
			l.setPending(false);// 待機状態をリセット
			l.refreshStatus();// ステータスを再計算
			MGPurchaseContentsManager.BuyContentsInfo buyContents = MGPurchaseContentsManager.getBuyContentsInfo(parent.outer, l.contentsId);
			if(buyContents == null) continue;
			if (buyContents.notifyListener != null) {
				// Request codes 107 and 113 map to -100 and any other code maps to -101; for
				// example, requestCode 6 gives -101.
				int requestCodeToErrorCode = (requestCode != 107 && requestCode != 113) ? -101 : -100;
				buyContents.notifyListener
						.onConnectionNotify(0, requestCodeToErrorCode,
								l.contentsId, /*extraData*/null, /*response*/null);
			}
			parent.outer.removeBuyContentsInfo(l.contentsId);
		}
		// The return value is 0 no matter how many items were released.
		return 0;
	}
}
