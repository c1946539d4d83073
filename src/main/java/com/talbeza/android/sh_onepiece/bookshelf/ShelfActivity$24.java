/*
 * Menu action that schedules a CONTENT sync request on the activity's handler and returns to shelf
 * mode 0 at once.
 */
package com.talbeza.android.sh_onepiece.bookshelf;

import com.talbeza.android.sh_onepiece.PBApplication;
import com.talbeza.android.sh_onepiece.sync.SyncConfig;

public class ShelfActivity$24 implements MenuData.OnActionListener {
public final ShelfActivity activity;
public ShelfActivity$24(ShelfActivity paramShelfActivity) {
	activity = paramShelfActivity;
}
@Override
public boolean onAction() {
	// The delay is 2000 ms, and the application's sync manager is looked up only when the runnable
	// runs.
	ShelfActivity.getHandler(activity).postDelayed(new Runnable() {
        @Override
        public void run() {
            PBApplication app = (PBApplication)activity.getApplication();
            app.getSyncManager().requestSync(SyncConfig.SyncType.CONTENT, false);
        }
    }, 2000);

    ShelfActivity.setShelfMode(activity, 0); return true;
}
}
