/*
 * Menu action that toggles the stored bookshelf sync interval preference between 300 and 10
 * seconds and applies the new value to CONTENT sync.
 */
package com.talbeza.android.sh_onepiece.bookshelf;

import android.widget.Toast;

import com.talbeza.android.sh_onepiece.sync.SyncConfig;

public class ShelfActivity$26 implements MenuData.OnActionListener {
public final ShelfActivity activity;
public ShelfActivity$26(ShelfActivity paramShelfActivity) {
	activity = paramShelfActivity;
}
@Override
public boolean onAction() {
    int newInterval;
    String option = ShelfActivity.getDatabaseManager(activity).getPreference("BOOK_SHELF_SYNC_INTERVAL");
    // A missing preference or the value 300 gives 10; any other stored value, such as 10, gives
    // 300.
    if (option != null && option.equals("300") == false) {
        newInterval = 300;
    } else {
        newInterval = 10;
    }
    ShelfActivity.getDatabaseManager(activity).putPreference("BOOK_SHELF_SYNC_INTERVAL", Integer.toString(newInterval));
    Toast.makeText(activity, newInterval + "秒に切り替えました", Toast.LENGTH_SHORT).show();
    ShelfActivity.getSyncManager(activity).setInterval(SyncConfig.SyncType.CONTENT, newInterval);
    ShelfState.setSyncPaused(false);
	// Unlike the other menu actions here, this one returns false.
	return false;
}
}
