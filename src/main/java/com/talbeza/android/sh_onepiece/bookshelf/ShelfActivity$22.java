/*
 * Debug menu action that runs two chained bookshelf sync tests and reports progress in toasts. A
 * BookShelfSync gets the activity's and application's managers through startSync, then
 * runFunctionTest is called. When that reports done, the shelf is refreshed and runTotalTest is
 * started from the UI thread, and its result is shown in a toast. Shelf mode 0 is set right after
 * the runFunctionTest call, not inside any callback.
 */
package com.talbeza.android.sh_onepiece.bookshelf;

import android.widget.Toast;

import com.talbeza.android.sh_onepiece.PBApplication;
import com.talbeza.android.sh_onepiece.common.MGAccountManager;
import com.talbeza.android.sh_onepiece.common.MGConnectionManager;
import com.talbeza.android.sh_onepiece.common.SLIM_CONFIG;
import com.talbeza.android.sh_onepiece.sync.contents.SyncTargetContents;
import com.talbeza.android.sh_onepiece.sync.contents.bookshelf.BookShelfSync;

//BookShelf関連のテスト用
public class ShelfActivity$22 implements MenuData.OnActionListener {
public final ShelfActivity activity;
public ShelfActivity$22(ShelfActivity paramShelfActivity) {
	activity = paramShelfActivity;
}
@Override
public boolean onAction() {
	Toast.makeText(activity, "ファンクションテストを開始します", Toast.LENGTH_LONG).show();

	PBApplication app = (PBApplication)activity.getApplication();
	final MGAccountManager accountManager = app.getAccountManager();
	
	final BookShelfSync sync = new BookShelfSync();
	
	// startSync is called on the same sync object that both tests use afterwards.
	sync.startSync(
			ShelfActivity.getFileManager(activity),
			ShelfActivity.getPurchaseManager(activity),
			ShelfActivity.getDatabaseManager(activity),
			accountManager,
			ShelfActivity.getNetworkConnection(activity), 
			app.getServerInfo(),
			app.getDeviceInfo(),
			ShelfActivity.getSyncManager(activity),
			app.getSyncClient(),
			SLIM_CONFIG.appId, "2.2.1");
	
	sync.runFunctionTest(new BookShelfSync.SyncFunctionTestListener() {
		
		@Override
		public void onTestDone(final boolean resultOfFunctionTest) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The refresh comes before the finishing check, so it runs even when the
					// activity is closing; only the next test is skipped then.
					ShelfActivity.refreshShelf(activity, true, false, true);
					if (activity.isFinishing()) {
						return;
					}
					Toast.makeText(activity, "ファンクションテストが完了しました。\n総合テストを開始します。pushおよびpullを実行します。", Toast.LENGTH_LONG).show();
							
					sync.runTotalTest(new SyncTargetContents.SyncListener() {
				
						@Override
						public void onSyncDone(SyncTargetContents.SyncListener aListener, final SyncTargetContents.SyncListener.Result aResult, final MGConnectionManager.MGResponse aResponse) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Checked again, since the activity may finish while the total
									// test runs.
									if (activity.isFinishing()) {
										return;
									}
									StringBuilder message = new StringBuilder();
									message.append("総合テストが完了しました");
									message.append(" ret=").append(aResult);
									// Only a network failure appends the response's result code
									// and HTTP status.
									if (aResult == SyncTargetContents.SyncListener.Result.RESULT_NG_WITH_NETWORK) {
										message.append(" code=").append(aResponse.resultCode);
										message.append(" httpResCode=").append(aResponse.statusCode);
									}
									Toast.makeText(activity, message.toString(), Toast.LENGTH_LONG).show();
								}
							});
						}
					});
				}
			});
		}
	});
	
	ShelfActivity.setShelfMode(activity, 0); return true;
}
}
