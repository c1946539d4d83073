/*
 * Runnable that passes a result and response to the listener saved on the manager for sync
 * results, then clears that listener so one stored listener is notified only once; if no listener
 * is stored, it does nothing.
 */
package com.talbeza.android.sh_onepiece.common;

/*
 * MGPurchaseContentsManager
 * 内部のアクセスレベルがpublicのインナークラスをこのファイルに定義する。
 */
public class MGPurchaseContentsManager$21 implements Runnable {

	public MGPurchaseContentsManager$21(MGPurchaseContentsManager owner, MGPurchaseContentsManager.ContentsManagerContentsSyncResultListener.Result result, MGConnectionManager.MGResponse response) {
		this.owner = owner;
		this.result = result;
		this.response = response;
	}

	public final MGPurchaseContentsManager owner;
	public final MGPurchaseContentsManager.ContentsManagerContentsSyncResultListener.Result result;
	public final MGConnectionManager.MGResponse response;

	@Override
	public void run() {
		if( MGPurchaseContentsManager.getSyncResultListener(owner) != null ) {
			MGPurchaseContentsManager.getSyncResultListener(owner).onSyncResult( result, response );
			// Because the listener is cleared after the call, a second run on the same manager
			// finds null and notifies nobody.
			MGPurchaseContentsManager.setSyncResultListener( owner, (MGPurchaseContentsManager.ContentsManagerContentsSyncResultListener) null );
		}
	}
}
