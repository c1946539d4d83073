/*
 * Debug menu action that builds a ContentsInfoSync, starts it with the activity's and
 * application's managers, then calls execute. The done toast and the return to shelf mode 0 follow
 * execute directly, with no callback or result check, and the action returns true.
 */
package com.talbeza.android.sh_onepiece.bookshelf;

import android.widget.Toast;

import com.talbeza.android.sh_onepiece.PBApplication;
import com.talbeza.android.sh_onepiece.common.SLIM_CONFIG;
import com.talbeza.android.sh_onepiece.sync.contents.contentsinfo.ContentsInfoSync;

//ContentsInfoのテスト実行
public class ShelfActivity$23 implements MenuData.OnActionListener {
public final ShelfActivity activity;
public ShelfActivity$23(ShelfActivity paramShelfActivity) {
	activity = paramShelfActivity;
}
@Override
public boolean onAction() {
	PBApplication app = (PBApplication)activity.getApplication();
	ContentsInfoSync sync = new ContentsInfoSync();
	sync.startSync(ShelfActivity.getFileManager(activity), ShelfActivity.getPurchaseManager(activity), ShelfActivity.getDatabaseManager(activity), app.getAccountManager(), app.getContentsManager(), app.getServerInfo(), app.getDeviceInfo(), ShelfActivity.getSyncManager(activity), app.getSyncClient(), SLIM_CONFIG.appId, "2.2.1");
	sync.execute();
	
	Toast.makeText(activity, "完了しました", Toast.LENGTH_SHORT).show();
	ShelfActivity.setShelfMode(activity, 0);
	return true;
}
}
