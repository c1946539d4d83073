/*
 * Background task that processes a batch of purchased data on a worker thread, then calls the
 * observer's onRestoreResultCode with the result's request code once processing is finished.
 */
package com.talbeza.android.sh_onepiece.common;

import android.os.AsyncTask;

import com.talbeza.android.sh_onepiece.inapp_billing.BillingPurchaseResult;

/*
 * MGPurchaseContentsManager
 * 内部のアクセスレベルがpublicのインナークラスをこのファイルに定義する。
 */
public class MGPurchaseContentsManager$22$1 extends AsyncTask<Void, Void, Void> {

	public MGPurchaseContentsManager$22$1(MGPurchaseContentsManager$22 parent, BillingPurchaseResult result) {
		this.parent = parent;
		this.result = result;
	}

	public final MGPurchaseContentsManager$22 parent;
	public final BillingPurchaseResult result;

	@Override
	public Void doInBackground(Void... params) {
		// The lowest priority keeps the bulk processing from competing with the UI thread.
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

		MGPurchaseContentsManager$22.callProcessPurchasedData(parent, result);

		return null;
	}

	@Override
	public void onPostExecute(Void nothing) {
		// This runs on the UI thread only after doInBackground returns, so every entry is already
		// processed when the restore step runs.
		MGPurchaseContentsManager$22.callOnRestoreResultCode(parent, result.requestCode);
	}
}
