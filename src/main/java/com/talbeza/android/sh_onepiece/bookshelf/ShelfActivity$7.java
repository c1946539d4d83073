/*
 * Sort menu item click that selects the tapped option, refreshes the shelf, swaps back to the main
 * view and then disables auto sync.
 */
package com.talbeza.android.sh_onepiece.bookshelf;

import android.view.View;
import android.widget.AdapterView;

public class ShelfActivity$7 implements AdapterView.OnItemClickListener {
public final ShelfActivity activity;
public ShelfActivity$7(ShelfActivity paramShelfActivity) {
	activity = paramShelfActivity;
}
@Override
public void onItemClick(AdapterView<?> paramAdapterView, View paramView,int paramInt, long paramLong) {
	// Unlike the function menu, select's result is not checked, so every tap refreshes.
	ShelfActivity.getSortMenuView(activity).select(paramInt);
	ShelfActivity.refreshShelf(activity, true, false, true);
	activity.setContentView(ShelfActivity.getMainView(activity));
	ShelfActivity.disableAutoSync(activity);
}
}
