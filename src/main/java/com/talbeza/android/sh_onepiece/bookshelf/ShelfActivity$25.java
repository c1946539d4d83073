/*
 * Menu action that, after a 2000 ms delay on the activity's handler, asks the application's sync
 * manager for a MAIN_SHELF sync; shelf mode 0 is set right away.
 */
package com.talbeza.android.sh_onepiece.bookshelf;

import com.talbeza.android.sh_onepiece.PBApplication;
import com.talbeza.android.sh_onepiece.sync.SyncConfig;

public class ShelfActivity$25 implements MenuData.OnActionListener {
public final ShelfActivity activity;
public ShelfActivity$25(ShelfActivity paramShelfActivity) {
	activity = paramShelfActivity;
}
@Override
public boolean onAction() {
	ShelfActivity.getHandler(activity).postDelayed(new Runnable() {
		@Override
		public void run() {
			PBApplication app = (PBApplication)activity.getApplication();
			// false is passed as the second argument, as in the CONTENT request.
			app.getSyncManager().requestSync(SyncConfig.SyncType.MAIN_SHELF, false);
		}
	}, 2000);

	ShelfActivity.setShelfMode(activity, 0); return true;
}
}
